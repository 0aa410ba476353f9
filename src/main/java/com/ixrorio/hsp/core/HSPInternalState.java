package com.ixrorio.hsp.core;

/**
 * Whether an HSP screen holds the SDK's internal state while it is in the foreground.
 */
public final class HSPInternalState {

    private static volatile boolean sLocked = false;

    private HSPInternalState() {
    }

    public static boolean isLock() {
        return sLocked;
    }

    public static void lock() {
        sLocked = true;
    }

    public static void unlock() {
        sLocked = false;
    }
}
