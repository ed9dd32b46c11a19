/*
 * Builds asset URIs by joining a base URL for the page set, a folder or filename prefix chosen by
 * asset type, and the asset name. The base depends on a config flag; otherwise it is the
 * configured siteIpo value followed by "brands/" and the page-set UUID.
 */
package com.meltatia.web

import com.meltatia.model.enums.AssetType
import com.meltatia.config.CoreConfig

object BrandedAssetManager {

  /** Returns a complete URI to an asset based on its name.
   */
  def assetUri( name:String, pageSetUuid:String, assetType:AssetType ) : String = {
    val base = getBrandedUrlBase( pageSetUuid )
    // For IMAGE_BUTTON and name "ok.png" this gives base + "images/button_ok.png"; any unmatched
    // type gets an empty prefix.
    val folder = (
        for {
          folder <- assetType match {
            case AssetType.IMAGE => Some("images/")
            case AssetType.IMAGE_BUTTON => Some("images/button_")
            case AssetType.IMAGE_BACKGROUND => Some("images/bg_")
            case AssetType.OTHER => Some("")
            case _ => None
        }
      } yield( folder )
    ) getOrElse("")

    base + folder + name

  }

  private def localUrlBase( pageSetUuid:String ) : String = "%s/brands/%s/".format( CoreConfig.siteIpo, pageSetUuid )

  private def remoteUrlBase( pageSetUuid:String ) : String = {
    throw new UnsupportedOperationException("not implemented yet")
  }

  private def cdnEnabledForBrandedContent : Boolean = CoreConfig.cdnEnabledForBrandedContent

  private def getBrandedUrlBase( pageSetUuid:String ) : String = {
    if( cdnEnabledForBrandedContent ) remoteUrlBase( pageSetUuid )
    else localUrlBase( pageSetUuid )
  }
}
