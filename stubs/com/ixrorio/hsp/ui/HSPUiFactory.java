/*
 * Stand-in for the HSP SDK's registry of views by name.
 */
package com.ixrorio.hsp.ui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HSPUiFactory {

    private static final Map<String, HSPUiUri> sUris = new ConcurrentHashMap<String, HSPUiUri>();

    private HSPUiFactory() {
    }

    /**
     * params, such as "_topbarShow=false", style HSP's frame, which the stand-in does not draw.
     */
    public static void registerUiUri(String name, String className, String params) {
        sUris.put(name, new HSPUiUri(name, className));
    }

    /**
     * A copy that the caller may change, or null for a name that is not registered.
     */
    public static HSPUiUri getUiUri(String name) {
        HSPUiUri uri = sUris.get(name);
        return uri == null ? null : new HSPUiUri(uri);
    }
}
