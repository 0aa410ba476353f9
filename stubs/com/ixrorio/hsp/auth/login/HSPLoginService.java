/*
 * Stand-in for the HSP SDK's login state: whether the last login came from the welcome screen.
 */
package com.ixrorio.hsp.auth.login;

public final class HSPLoginService {

    private static volatile boolean sWelcomeLogin = false;

    private HSPLoginService() {
    }

    public static void setWelcomeLogin(boolean welcomeLogin) {
        sWelcomeLogin = welcomeLogin;
    }

    public static boolean isWelcomeLogin() {
        return sWelcomeLogin;
    }
}
