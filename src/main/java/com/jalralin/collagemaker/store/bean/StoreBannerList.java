package com.jalralin.collagemaker.store.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The seasonal banners; loaded once they were read.
 */
public class StoreBannerList {
    public boolean loaded;
    public List<BannerBean> banners = new ArrayList<>();
}
