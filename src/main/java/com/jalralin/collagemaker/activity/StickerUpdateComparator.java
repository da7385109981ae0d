package com.jalralin.collagemaker.activity;

/**
 * Orders store items as BannerSortComparator does.
 */
final class StickerUpdateComparator extends BannerSortComparator {
    StickerUpdateComparator(MainActivity activity) {
        super(activity);
    }
}
