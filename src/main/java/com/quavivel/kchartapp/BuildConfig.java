package com.quavivel.kchartapp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
