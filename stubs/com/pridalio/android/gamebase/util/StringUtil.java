/*
 * Stand-in for the Gamebase SDK's string helper.
 */
package com.pridalio.android.gamebase.util;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
