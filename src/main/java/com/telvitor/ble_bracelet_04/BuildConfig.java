package com.telvitor.ble_bracelet_04;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
