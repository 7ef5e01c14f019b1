/*
 * Static slot set by SPHelper.init; it stays null until then.
 */
package com.lihb.spcontentprovider;

import android.content.Context;

/**
 * The application context that SPHelper was initialised with.
 */
public final class ContextHolder {
    private ContextHolder() {
    }

    public static Context context;
}
