/*
 * Stand-in for the Gamebase SDK's argument checks.
 */
package com.pridalio.android.gamebase.precondition;

public final class Preconditions {

    private Preconditions() {
    }

    public static void checkNotNullOrEmpty(String value, String name) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(name + " is null or empty.");
        }
    }

    public static void checkNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " is null.");
        }
    }
}
