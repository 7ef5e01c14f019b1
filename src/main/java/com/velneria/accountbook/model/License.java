/*
 * Holds one library entry of the licence report: its project, developers, link and licences. It
 * has getters alone, so its values come only from whatever fills the fields directly.
 */
package com.velneria.accountbook.model;

import java.util.List;

/** A library the app uses, as the licence report asset lists it. */
public class License {
    private String project;
    private List<String> developers;
    private String url;
    /**
     * Each licence prints as its name, through LicenseBean.toString.
     */
    private List<LicenseBean> licenses;

    public String getProject() {
        return project;
    }

    public List<String> getDevelopers() {
        return developers;
    }

    public String getUrl() {
        return url;
    }

    public List<LicenseBean> getLicenses() {
        return licenses;
    }
}
