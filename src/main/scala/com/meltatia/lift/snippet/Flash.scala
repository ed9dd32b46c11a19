package com.meltatia.lift.snippet

import xml.{Node, NodeSeq}
import com.meltatia.web.notice.{Notice, Notices}

object Flash {

  def notices(): NodeSeq = {
    val html = Notices.getNotices map( render _ )
    if( html.isEmpty ) {
      NodeSeq.Empty
    } else {
      <div class="notices">
        { html }
      </div>
    }
  }
  
  private def render( notice: Notice ): Node = {
    <div class={notice.htmlClass.getOrElse("")}>
      { notice.text }
    </div>
  }

}
