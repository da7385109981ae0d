package com.jalralin.collagemaker.store.bean;

/**
 * A sticker pack. Type 0 is the home list's placeholder row; type 2 packs open mode 32. unlockType
 * 0 is free, 1 is unlocked by a rewarded video, anything else is bought at its price.
 */
public class StickerBean extends StoreBean {
    public String name;
    public int type;
    public boolean visible;
    public int unlockType;
    public int priceType;
    public BannerBean banner;
}
