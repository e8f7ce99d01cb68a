/*
 * Holds a version name and a URL string; neither is parsed or compared here, so ordering versions
 * needs separate code.
 */
package com.jalveren.yqdmj.model;

public final class VersionInfo {
    private String versionName;

    private String versionUrl;

    public final String getVersionName() {
        return this.versionName;
    }

    public final void setVersionName(String str) {
        this.versionName = str;
    }

    public final String getVersionUrl() {
        return this.versionUrl;
    }

    public final void setVersionUrl(String str) {
        this.versionUrl = str;
    }
}
