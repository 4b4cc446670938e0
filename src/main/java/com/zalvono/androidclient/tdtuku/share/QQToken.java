/*
 * Carries a QQ access token, its expiry and open id for same-package code.
 */
package com.zalvono.androidclient.tdtuku.share;

public class QQToken {
    String token;
    String expires;
    String openId;

    public QQToken(String token, String expires, String openId) {
        this.token = token;
        this.openId = openId;
        this.expires = expires;
    }
}
