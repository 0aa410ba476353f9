/*
 * Stand-in for the Gamebase plug-in host's helpers: log tag, domains, log prefixes and the error
 * reply that goes back to the engine.
 */
package com.pridalio.android.gamebase.plugin.common;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

public final class GamebasePluginUtil {

    public static final String tag = "GamebasePlugin";

    private GamebasePluginUtil() {
    }

    public static String makeDomain(String className) {
        return "com.pridalio.android.gamebase.plugin." + className;
    }

    public static String makePrefix(String className) {
        return "[" + className + "] ";
    }

    public static String makeMessage(String prefix, String message) {
        return prefix + message;
    }

    /**
     * A reply with no data whose error is the JSON of a GamebaseException made from the arguments.
     */
    public static NativeMessage makeErrorMessage(String scheme, int handle, int code, String domain, Exception exception) {
        GamebaseException error = new GamebaseException(domain, code, exception.toString(), exception);
        return new NativeMessage(scheme, handle, null, error.toJsonString(), null);
    }
}
