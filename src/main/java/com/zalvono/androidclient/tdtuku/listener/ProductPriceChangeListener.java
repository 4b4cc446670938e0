/*
 * Single no-argument callback that signals a price change without passing values.
 */
package com.zalvono.androidclient.tdtuku.listener;

public interface ProductPriceChangeListener {
    public void priceChange();
}
