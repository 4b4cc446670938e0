/*
 * A callback for asking a component to refresh its UI, together with a list-update constant.
 */
package com.zalvono.androidclient.tdtuku.common;

/**
 * 更新UI的接口定义
 */
public interface UIinterface {

    public final static int UPDATELIST = 0;

    public void updateUI();

}
