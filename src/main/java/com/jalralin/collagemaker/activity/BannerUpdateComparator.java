package com.jalralin.collagemaker.activity;

/**
 * Orders store items as BannerSortComparator does.
 */
final class BannerUpdateComparator extends BannerSortComparator {
    BannerUpdateComparator(MainActivity activity) {
        super(activity);
    }
}
