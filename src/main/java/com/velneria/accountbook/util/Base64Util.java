/*
 * Encodes text as UTF-8 bytes in Base64. NO_WRAP keeps the result on one line with no trailing
 * newline.
 */
package com.velneria.accountbook.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of UTF-8 text on one line (as an Authorization header needs it).
 */
public final class Base64Util {
    private Base64Util() {
    }

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
