/*
 * Stand-in for the HSP SDK's UI address: a registered view's name, its class and its parameters.
 */
package com.ixrorio.hsp.ui;

import java.util.LinkedHashMap;
import java.util.Map;

public class HSPUiUri {

    private final String name;
    private final String className;
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    /**
     * params is a query such as "_topbarShow=false&_gnbShow=false".
     */
    HSPUiUri(String name, String className, String params) {
        this.name = name;
        this.className = className;
        if (params != null && !params.isEmpty()) {
            for (String param : params.split("&")) {
                String[] pair = param.split("=", 2);
                parameters.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
        }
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
