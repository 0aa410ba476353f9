package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;

/**
 * Hands a request's result to its handler on the calling thread.
 */
public final class HandlerDelegator {

    private HandlerDelegator() {
    }

    /**
     * A null handler means nobody waits for the result, so it is dropped.
     */
    public static void delegateEventHolder(HSPResHandler handler, Object obj, HSPResult hspResult) {
        if (handler == null) {
            return;
        }
        handler.onReceive(obj, hspResult, null);
    }
}
