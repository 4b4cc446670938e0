package com.zalvono.androidclient.tdtuku;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
