/*
 * Kinds of asset: three image variants plus a catch-all OTHER.
 */
package com.meltatia.model.enums;

public enum AssetType {
    IMAGE,
    IMAGE_BUTTON,
    IMAGE_BACKGROUND,
    OTHER
}
