/*
 * Holds a flavor-to-version map filled from the update JSON. Lookups go through getVersion, which
 * also copes with a missing map.
 */
package com.velneria.accountbook.model;

import java.util.Map;

/**
 * The update file: the newest version of each flavor ("Google", "beta", …), keyed by flavor.
 */
public class AppUpdate {
    private Map<String, AppVersion> versions;

    /** Null when the file names no version for the flavor. */
    public AppVersion getVersion(String flavor) {
        return versions == null ? null : versions.get(flavor);
    }
}
