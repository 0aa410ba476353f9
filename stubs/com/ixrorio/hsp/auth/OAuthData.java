/*
 * Stand-in for the HSP SDK's OAuth data: the tokens an IdP issued.
 */
package com.ixrorio.hsp.auth;

public class OAuthData {

    private final String accessToken;
    private final String refreshToken;
    private final long expiresIn;

    private OAuthData(String accessToken, String refreshToken, long expiresIn) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
    }

    public static OAuthData createOAuth2Data(String accessToken, String refreshToken, long expiresIn) {
        return new OAuthData(accessToken, refreshToken, expiresIn);
    }

    public String getAccessToken() {
        return accessToken;
    }
}
