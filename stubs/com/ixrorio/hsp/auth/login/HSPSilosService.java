/*
 * Stand-in for HSP's login server (a sign-in service, not rebuilt): an IdP's OAuth tokens log the
 * user in, and a later login without tokens succeeds while that HSP session lasts.
 */
package com.ixrorio.hsp.auth.login;

import android.app.Activity;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.OAuthData;

public final class HSPSilosService {

    public static final int INVALID_OAUTH_DATA = 0x00010001;
    public static final int NOT_LOGGED_IN = 0x00010002;

    private static volatile String sLoggedInIdp;

    private HSPSilosService() {
    }

    public static HSPResult loginByOAuth(String idp, OAuthData oAuthData) {
        if (oAuthData == null || oAuthData.getAccessToken() == null || oAuthData.getAccessToken().isEmpty()) {
            return HSPResult.getResult("SILOS", INVALID_OAUTH_DATA);
        }
        sLoggedInIdp = idp;
        return HSPResult.getSuccessResult("SILOS");
    }

    public static HSPResult silosLogin(Activity activity, boolean manualLogin) {
        return sLoggedInIdp != null ? HSPResult.getSuccessResult("SILOS") : HSPResult.getResult("SILOS", NOT_LOGGED_IN);
    }
}
