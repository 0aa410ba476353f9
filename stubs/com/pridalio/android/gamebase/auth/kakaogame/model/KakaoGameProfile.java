/*
 * Stand-in for the Gamebase SDK's KakaoGame profile, built from KakaoGame's IdP profile values.
 */
package com.pridalio.android.gamebase.auth.kakaogame.model;

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

import java.util.Map;

public class KakaoGameProfile implements AuthProviderProfile {

    private final Map<String, Object> values;

    public KakaoGameProfile(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * The IdP's own id of the user.
     */
    public String getUserId() {
        Object idpUserId = values.get("idpUserId");
        return idpUserId == null ? null : idpUserId.toString();
    }
}
