/*
 * Stand-in for the KakaoGame SDK's IdP profile: the IdP a player logged in with and the ids it gave.
 */
package com.kakaogame;

import java.util.LinkedHashMap;
import java.util.Map;

public class KGIdpProfile {

    public enum KGIdpCode {
        Kakao, Google, Apple
    }

    private final KGIdpCode idpCode;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    KGIdpProfile(KGIdpCode idpCode, String idpUserId, long serviceUserId) {
        this.idpCode = idpCode;
        values.put("idpCode", idpCode.name());
        values.put("idpUserId", idpUserId);
        values.put("serviceUserId", serviceUserId);
    }

    public KGIdpCode getIdpCode() {
        return idpCode;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public Map<String, Object> getObject() {
        return new LinkedHashMap<String, Object>(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
