package com.jalralin.collagemaker.store.bean;

/**
 * A store title in one language, with the price shown in that language.
 */
public class LocalizedText {
    public String text;
    public String price;
}
