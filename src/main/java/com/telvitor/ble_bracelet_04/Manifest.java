/*
 * Holds the app's JPUSH_MESSAGE permission name as a string constant.
 */
package com.telvitor.ble_bracelet_04;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.telvitor.ble_bracelet_04.permission.JPUSH_MESSAGE";
    }
}
