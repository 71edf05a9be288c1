/*
 * Holds a version code and the URL string that goes with it; both are plain fields with accessors,
 * 0 and null until set.
 */
package com.telvitor.ble_bracelet_04.info;

public class VersionInfo {
    private int version_code;
    private String version_url;

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getVersion_url() {
        return version_url;
    }

    public void setVersion_url(String version_url) {
        this.version_url = version_url;
    }
}
