/*
 * Stand-in for the Gamebase SDK's error factory: the success code and errors that wrap a cause.
 */
package com.pridalio.android.gamebase.base;

public final class GamebaseError {

    public static final int SUCCESS = 0;

    private GamebaseError() {
    }

    /**
     * The new error takes the cause's message; the cause stays reachable through getCause.
     */
    public static GamebaseException newError(String domain, int code, GamebaseException cause) {
        return new GamebaseException(domain, code, cause == null ? null : cause.getMessage(), cause);
    }
}
