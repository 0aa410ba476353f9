/*
 * Stand-in for the KakaoGame SDK's login with the game's own UI (a sign-in service, not rebuilt):
 * a successful login makes a new player of the chosen IdP with a new access token; a successful
 * logout ends the session. Answers arrive on the UI thread.
 */
package com.kakaogame;

import android.app.Activity;

import java.util.UUID;

public class KGSessionForCustomUI {

    public static void login(final Activity activity, final KGIdpProfile.KGIdpCode idpCode, final KGResultCallback<Void> callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KGResult<Void> result = KGResult.forActivity(activity);
                if (result.isSuccess()) {
                    String idpUserId = idpCode.name().toLowerCase() + "-" + UUID.randomUUID();
                    long serviceUserId = UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
                    KGSession.player = new KGLocalPlayer(UUID.randomUUID().toString(), new KGIdpProfile(idpCode, idpUserId, serviceUserId));
                    KGSession.accessToken = UUID.randomUUID().toString();
                }
                callback.onResult(result);
            }
        });
    }

    public static void logout(final Activity activity, final KGResultCallback<Void> callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KGResult<Void> result = KGResult.forActivity(activity);
                if (result.isSuccess()) {
                    KGSession.player = null;
                    KGSession.accessToken = null;
                }
                callback.onResult(result);
            }
        });
    }
}
