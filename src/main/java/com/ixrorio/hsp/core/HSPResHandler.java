package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;

/**
 * Receives the result of an asynchronous HSP request, with the object the request produced (null
 * when there is none) and raw data (null when there is none).
 */
public interface HSPResHandler {
    void onReceive(Object obj, HSPResult hspResult, byte[] data);
}
