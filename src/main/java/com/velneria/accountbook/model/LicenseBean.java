/*
 * One licence of a library, read with Gson; the JSON key license_url fills licenseUrl.
 */
package com.velneria.accountbook.model;

import com.google.gson.annotations.SerializedName;

/** One licence of a library: its name and where to read it. */
public class LicenseBean {
    private String license;
    @SerializedName("license_url")
    private String licenseUrl;

    public String getLicenseUrl() {
        return licenseUrl;
    }

    /**
     * Returns just the licence name, so the bean can be shown wherever text is wanted.
     */
    @Override
    public String toString() {
        return license;
    }
}
