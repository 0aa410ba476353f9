/*
 * Stand-in for the HSP SDK's UI address: a registered view's name, its class and the parameters a
 * caller sets.
 */
package com.ixrorio.hsp.ui;

import java.util.LinkedHashMap;
import java.util.Map;

public class HSPUiUri {

    private final String name;
    private final String className;
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    HSPUiUri(String name, String className) {
        this.name = name;
        this.className = className;
    }

    HSPUiUri(HSPUiUri uri) {
        this.name = uri.name;
        this.className = uri.className;
        this.parameters.putAll(uri.parameters);
    }

    public String getName() {
        return name;
    }

    String getClassName() {
        return className;
    }

    public void setParameter(String key, String value) {
        parameters.put(key, value);
    }
}
