package com.jalralin.collagemaker.store.bean;

import com.jalralin.baseutils.geometry.ImageSize;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A store banner. A seasonal banner shows the image at url (width x height) and opens the editor
 * named by type; a sticker's banner shows the image named by imageKey, of the given size.
 */
public class BannerBean extends StoreBean {
    public String type;
    public String url;
    public int width;
    public int height;
    public String imageKey;
    public ImageSize size;
    public String textColor;
    /**
     * Titles by language code, in the order the server lists them.
     */
    public Map<String, LocalizedText> titles = new LinkedHashMap<>();
}
