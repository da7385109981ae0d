package com.jalralin.collagemaker.store.bean;

/**
 * An item of the store's lists; lists show their items by ascending order.
 */
public class StoreBean {
    public int order;
}
