/*
 * Stand-in for the HSP SDK's login service base: the registered service of the game's IdP, its
 * login state and OAuth data, and the requests HSP makes of it.
 */
package com.ixrorio.hsp.auth.login;

import android.app.Activity;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.core.HSPResHandler;

import java.util.HashMap;
import java.util.Map;

public abstract class LoginService {

    public enum HSPAuthType {
        LOGIN
    }

    /**
     * What an IdP says about the logged-in user: its result code and values.
     */
    public static class IdpData {
        private int resultCode;
        private final Map<String, Object> idpDataMap = new HashMap<String, Object>();

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }

        public int getResultCode() {
            return resultCode;
        }

        public void putIdpDataMap(String key, Object value) {
            idpDataMap.put(key, value);
        }

        public Map<String, Object> getIdpDataMap() {
            return idpDataMap;
        }
    }

    private static volatile LoginService sLoginService;

    /**
     * Tokens of a finished IdP login that the next login hands to HSP's server.
     */
    protected static OAuthData sOAuthData;

    protected final Object lock = new Object();
    protected volatile boolean isLoginProcessing = false;

    public static LoginService getLoginService() {
        return sLoginService;
    }

    protected static void setLoginService(LoginService loginService) {
        sLoginService = loginService;
    }

    public boolean isLoginProcessing() {
        return isLoginProcessing;
    }

    public void appLogin(Activity activity, HSPResHandler receiver) {
        appLogin(activity, HSPAuthType.LOGIN, receiver);
    }

    public abstract void appLogin(Activity activity, HSPAuthType authType, HSPResHandler receiver);

    public abstract HSPResult login(Activity activity, boolean manualLogin);

    public abstract HSPResult logout();

    public abstract HSPResult withdrawAccount();

    public abstract IdpData getIdpData();

    public abstract void waitLoginResult();

    public abstract String getUserId();
}
