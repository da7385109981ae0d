package com.jalralin.collagemaker.activity;

/**
 * Orders store items as BannerSortComparator does.
 */
final class StickerSortComparator extends BannerSortComparator {
    StickerSortComparator(MainActivity activity) {
        super(activity);
    }
}
