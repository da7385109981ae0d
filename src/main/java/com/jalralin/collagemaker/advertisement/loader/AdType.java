package com.jalralin.collagemaker.advertisement.loader;

public enum AdType {
    /**
     * The rewarded video that unlocks a sticker.
     */
    AD_TYPE_PHOTO_UNLOCK_STICKERS
}
