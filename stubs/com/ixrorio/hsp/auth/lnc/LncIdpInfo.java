/*
 * Stand-in for the HSP SDK's launching data of one IdP: the app's id and secret at that IdP.
 */
package com.ixrorio.hsp.auth.lnc;

public class LncIdpInfo {

    private final String id;
    private final String secret;

    public LncIdpInfo(String id, String secret) {
        this.id = id;
        this.secret = secret;
    }

    public String getId() {
        return id;
    }

    public String getSecret() {
        return secret;
    }
}
