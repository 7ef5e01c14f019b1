/*
 * Read-only holder for one release's fields, filled from the update JSON. It has no setters or
 * constructor, so each field keeps its Java default (0, null or false) unless the parser sets it.
 */
package com.velneria.accountbook.model;

/**
 * A released version: code, name, change log (lines joined by a literal \n), download url, and
 * whether the update is forced.
 */
public class AppVersion {
    private int versionCode;
    private String versionName;
    private String updateLog;
    private String apkUrl;
    private boolean force;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public boolean getForce() {
        return force;
    }
}
