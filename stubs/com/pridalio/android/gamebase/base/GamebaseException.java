/*
 * Stand-in for the Gamebase SDK's result type: a domain, a code, a message, extra values and an
 * optional cause, written out as JSON by toJsonString.
 */
package com.pridalio.android.gamebase.base;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class GamebaseException extends Exception {

    private final String domain;
    private final int code;
    private final Map<String, Object> extras = new LinkedHashMap<String, Object>();

    public GamebaseException(String domain, int code, String message) {
        this(domain, code, message, null);
    }

    public GamebaseException(String domain, int code, String message, Throwable cause) {
        super(message, cause);
        this.domain = domain;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    /**
     * {"domain", "code", "message", "extras", and "error" for a GamebaseException cause}.
     */
    public String toJsonString() {
        return toJSONObject().toString();
    }

    private JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("domain", domain);
            json.put("code", code);
            json.put("message", getMessage());
            json.put("extras", new JSONObject(extras));
            if (getCause() instanceof GamebaseException) {
                json.put("error", ((GamebaseException) getCause()).toJSONObject());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
