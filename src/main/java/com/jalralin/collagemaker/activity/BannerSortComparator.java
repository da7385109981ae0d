package com.jalralin.collagemaker.activity;

import com.jalralin.collagemaker.store.bean.StoreBean;

import java.util.Comparator;

/**
 * Orders store items by their order field, lowest first.
 */
class BannerSortComparator implements Comparator<StoreBean> {
    BannerSortComparator(MainActivity activity) {
    }

    @Override
    public int compare(StoreBean a, StoreBean b) {
        return Integer.compare(a.order, b.order);
    }
}
