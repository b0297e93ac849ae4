package com.milevo.mobill.api.core;

import java.io.Serializable;

/**
 * An item to purchase. Serializable so that it can travel to IAPActivity as an intent extra.
 */
public interface INEItem extends Serializable {

    public long getItemId();

    public String getCurrency();

    public float getPrice();

}
