/*
 * Stand-in for the Gamebase SDK's login credential: the values an adapter hands to the core.
 */
package com.pridalio.android.gamebase.provider;

import java.util.HashMap;
import java.util.Map;

public class AuthProviderCredential extends HashMap<String, Object> {

    public AuthProviderCredential(Map<String, Object> values) {
        super(values);
    }
}
