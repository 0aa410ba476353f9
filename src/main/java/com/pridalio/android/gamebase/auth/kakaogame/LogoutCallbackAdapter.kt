/*
 * Maps the logout that withdraw performs onto a WithdrawCallback. Success clears the shared
 * profile and token, the cancel code becomes onCancel, and other or null results become onFail.
 */
package com.pridalio.android.gamebase.auth.kakaogame

import com.kakaogame.KGResult
import com.kakaogame.KGResultCallback
import com.pridalio.android.gamebase.base.auth.AuthProvider

class LogoutCallbackAdapter(private val callback: AuthProvider.WithdrawCallback?, private val game: AuthKakaoGame) : KGResultCallback<Void?> {

    override fun onResult(result: KGResult<Void?>?) {
        if (result != null && result.isSuccess) {
            // onSuccess runs before the cached fields are cleared, so getters called inside it
            // still return the old values.
            callback?.onSuccess()
            game.profile = null
            game.accessToken = null
        } else if (result != null && result.code == AuthKakaoGame.KG_USER_CANCELED) {
            callback?.onCancel()
        } else {
            callback?.onFail(game.toAuthExternalLibraryError(result))
        }
    }
}
