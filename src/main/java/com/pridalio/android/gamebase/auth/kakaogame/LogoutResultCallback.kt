/*
 * Continues a login after the session was logged out for having a different IdP. On success it
 * calls login again on the same AuthKakaoGame with the original activity, configuration and
 * callback. The cancel code ends the login as cancelled, and any other result fails through the
 * adapter's error mapping.
 */
package com.pridalio.android.gamebase.auth.kakaogame

import android.app.Activity
import android.content.Intent
import com.kakaogame.KGResult
import com.kakaogame.KGResultCallback
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.auth.AuthProviderConfiguration

class LogoutResultCallback(
    private val game: AuthKakaoGame,
    private val activity: Activity,
    private val config: AuthProviderConfiguration,
    private val callback: AuthProvider.LoginCallback?
) : KGResultCallback<Void?> {

    override fun onResult(logoutResult: KGResult<Void?>?) {
        if (logoutResult != null && logoutResult.isSuccess) {
            game.loginWithCustomUI(activity, config, callback)
        } else if (logoutResult != null && logoutResult.code == AuthKakaoGame.KG_USER_CANCELED) {
            // Cancellation here passes an Intent carrying the raw result JSON under kakaoResult.
            val data = Intent()
            data.putExtra("kakaoResult", logoutResult.toJSONString())
            callback?.onCancel(data)
        } else {
            callback?.onFail(game.toAuthExternalLibraryError(logoutResult))
        }
    }
}
