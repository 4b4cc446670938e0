/*
 * Single callback, payment, that takes no arguments and returns nothing.
 */
package com.zalvono.androidclient.tdtuku.listener;

public interface PaymentListener {
    void payment();
}
