/*
 * Stand-in for the Gamebase plug-in host's dispatcher: plug-ins register a handler per scheme, and
 * the engine entry hands each engine message to the handler of its scheme.
 */
package com.pridalio.android.gamebase.plugin.communicator;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DelegateManager {

    private static final String TAG = "DelegateManager";
    private static final Map<String, AsyncDelegate> asyncDelegates = new ConcurrentHashMap<String, AsyncDelegate>();

    private DelegateManager() {
    }

    public interface AsyncDelegate {
        void onAsyncEvent(String message, GamebaseListener listener);
    }

    /**
     * A later handler for the same scheme replaces the earlier one.
     */
    public static void addAsyncDelegate(String scheme, AsyncDelegate delegate) {
        asyncDelegates.put(scheme, delegate);
    }

    /**
     * Returns false, and calls nothing, when no handler is registered for the scheme.
     */
    public static boolean callAsyncDelegate(String scheme, String message, GamebaseListener listener) {
        AsyncDelegate delegate = asyncDelegates.get(scheme);
        if (delegate == null) {
            Logger.w(TAG, "No delegate for " + scheme);
            return false;
        }
        delegate.onAsyncEvent(message, listener);
        return true;
    }
}
