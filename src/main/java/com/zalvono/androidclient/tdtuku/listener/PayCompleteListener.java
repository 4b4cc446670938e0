/*
 * Holds a single order number, set in the constructor and only read afterwards.
 */
package com.zalvono.androidclient.tdtuku.listener;

public class PayCompleteListener {

    private String orderNo;
    public PayCompleteListener(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
