/*
 * Adapts a KGSession-based login SDK to the AuthProvider interface. initialize stores the provider
 * name. login starts the session and then takes one of three paths: it reuses an existing login
 * whose IdP matches the configured thirdIdPCode, logs out and continues through
 * LogoutResultCallback when the IdP differs, or calls login again when no session exists. Every
 * successful login ends in onLoginSucceeded, which caches the profile and access token and hands a
 * credential map to the caller. logout and withdraw end the session and clear that cache, and SDK
 * failures are wrapped by toAuthExternalLibraryError.
 */
package com.pridalio.android.gamebase.auth.kakaogame

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.kakaogame.KGIdpProfile.KGIdpCode
import com.kakaogame.KGLocalPlayer
import com.kakaogame.KGResult
import com.kakaogame.KGResultCallback
import com.kakaogame.KGSession
import com.kakaogame.KGSessionForCustomUI
import com.pridalio.android.gamebase.auth.kakaogame.model.KakaoGameProfile
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.auth.AuthProviderConfiguration
import com.pridalio.android.gamebase.provider.AuthProviderCredential
import com.pridalio.android.gamebase.util.ParameterErrors
import java.util.HashMap

class AuthKakaoGame : AuthProvider {
    /**
     * Set only by initialize when an argument is null, and returned by getInitializeError.
     */
    private var lastError: GamebaseException? = null

    /**
     * Copied from configuration.providerName in initialize. Until then it is null, and so are
     * getProviderName and the provider_name credential entry.
     */
    private var providerName: String? = null
    /**
     * Internal so the logout callback classes can clear it. Written on every login success and set
     * back to null by a successful logout or withdraw.
     */
    internal var profile: KakaoGameProfile? = null
    internal var accessToken: String? = null

    override val adapterVersion: String
        get() = "2.66.2"

    private val sdkVersion: String
        get() = "3.19.3"

    override fun getUserId(): String? {
        return profile?.userId
    }

    override fun getAuthProviderProfile(): AuthProviderProfile? {
        return profile
    }

    override fun getProviderAccessToken(): String? {
        return accessToken
    }

    override fun getProviderName(): String? {
        return providerName
    }

    override val isForceUpdate: Boolean
        get() = true

    override fun getInitializeError(): GamebaseException? {
        return lastError
    }

    /**
     * A null argument records an error and returns early, leaving providerName unchanged. No SDK
     * call is made here.
     */
    override fun initialize(applicationContext: Context?, configuration: AuthProviderConfiguration?) {
        if (applicationContext == null) {
            lastError = ParameterErrors.newNullParameterError("applicationContext")
            return
        }

        if (configuration == null) {
            lastError = ParameterErrors.newNullParameterError("authProviderConfiguration")
            return
        }

        Logger.d(TAG, "Auth KakaoGame Adapter Version: $adapterVersion")
        Logger.d(TAG, "KakaoGame SDK Version: $sdkVersion")

        providerName = configuration.providerName
    }

    override fun login(activity: Activity, configuration: AuthProviderConfiguration, callback: AuthProvider.LoginCallback?) {
        Logger.v(TAG, "KGSession.start")
        // KGSession.start must finish before isLoggedIn or currentPlayer are read. A null or
        // unsuccessful start result fails the login at once.
        KGSession.start(activity, object : KGResultCallback<Void?> {
            override fun onResult(startResult: KGResult<Void?>?) {
                Logger.v(TAG, "KGSession result : $startResult")
                if (startResult == null || !startResult.isSuccess) {
                    callback?.onFail(toAuthExternalLibraryError(startResult))
                    return
                }

                // With a live session, the current player's IdP decides the path. A matching IdP
                // reuses the session and its token. A different IdP is logged out first, and
                // LogoutResultCallback continues the login once that logout succeeds.
                if (KGSession.isLoggedIn()) {
                    val currentPlayer = KGLocalPlayer.currentPlayer
                    val idpCode = currentPlayer?.idpProfile?.idpCode
                    // toIdpCode maps a null or unknown thirdIdPCode to Kakao, so in that case an
                    // existing Kakao session is reused.
                    if (idpCode == toIdpCode(configuration.thirdIdPCode)) {
                        // Login success.
                        onLoginSucceeded(providerName, KGLocalPlayer.currentPlayer, KGSession.getAccessToken(), callback)
                    } else {
                        // Logout, then login.
                        KGSessionForCustomUI.logout(activity, LogoutResultCallback(this@AuthKakaoGame, activity, configuration, callback))
                    }
                } else {
                    // Else, login internally.
                    loginWithCustomUI(activity, configuration, callback)
                }
            }
        })
    }

    /**
     * Logs in through the custom-UI entry with the IdP code resolved from the configuration,
     * without starting or checking the session first.
     */
    internal fun loginWithCustomUI(activity: Activity, config: AuthProviderConfiguration, callback: AuthProvider.LoginCallback?) {
        val idpCode = toIdpCode(config.thirdIdPCode)
        Logger.v(TAG, "Kakao idpCode = $idpCode")

        Logger.v(TAG, "KGSessionForCustomUI.login($idpCode)")
        KGSessionForCustomUI.login(activity, idpCode, object : KGResultCallback<Void?> {
            override fun onResult(result: KGResult<Void?>?) {
                Logger.v(TAG, "KGSessionForCustomUI result : $result")
                if (result == null || !result.isSuccess) {
                    callback?.onFail(toAuthExternalLibraryError(result))
                    return
                }

                onLoginSucceeded(providerName, KGLocalPlayer.currentPlayer, KGSession.getAccessToken(), callback)
            }
        })
    }

    /**
     * A null result gives null, so onFail can receive a null error. Otherwise the network flag is
     * checked first, then the cancel code, and everything else becomes AUTH_PROVIDER_ERROR. For
     * example, a network-error result whose code is KG_USER_CANCELED still yields NETWORK_ERROR.
     */
    internal fun <T> toAuthExternalLibraryError(result: KGResult<T>?): GamebaseException? {
        if (result == null) {
            return null
        }

        val errorCode: Int = if (result.isNetworkError) {
            NETWORK_ERROR
        } else if (result.code == KG_USER_CANCELED) {
            USER_INTERRUPT
        } else {
            AUTH_PROVIDER_ERROR
        }

        return GamebaseError.newError(AuthKakaoGame::class.java.canonicalName, errorCode, buildKakaoException(result))
    }

    /**
     * Keeps the SDK's own code and text as the cause, and stores the result's JSON form under the
     * extra key kakaoResult.
     */
    private fun <T> buildKakaoException(result: KGResult<T>?): GamebaseException? {
        if (result == null) {
            return null
        }

        val exception = GamebaseException("KGResult", result.code, result.toString())
        exception.putExtra("kakaoResult", result.toJSONString())
        return exception
    }

    /**
     * Enum names are matched case-insensitively, so "kakao" and "KAKAO" both resolve. A null or
     * unmatched name falls back to KGIdpCode.Kakao instead of failing.
     */
    private fun toIdpCode(idpName: String?): KGIdpCode {
        var idpCode: KGIdpCode? = null
        for (code in KGIdpCode.values()) {
            if (code.name.equals(idpName, ignoreCase = true)) {
                idpCode = code
                break
            }
        }

        if (idpCode == null) {
            idpCode = KGIdpCode.Kakao
        }

        return idpCode
    }

    /**
     * Each access returns a new lambda that builds the credential map: provider_name, access_token
     * and extra_params. thirdIdPCode is always put, as the text "null" when the profile lacks one,
     * while playerId and serviceUserId are added only when present. The token is masked in the
     * log. profile and accessToken are overwritten before onSuccess runs, so the getters already
     * reflect the new login inside the callback.
     */
    private val onLoginSucceeded: (String?, KGLocalPlayer?, String?, AuthProvider.LoginCallback?) -> Unit
        get() = { providerName, player, token, callback ->
            val idpProfile = player?.idpProfile
            val idpCode = idpProfile?.get("idpCode") as String?
            val serviceUserId = idpProfile?.get("serviceUserId") as Long?

            val serviceUserIdStr = serviceUserId?.toString()
            Logger.v(TAG, "[playerId] : " + player?.playerId)
            Logger.v(TAG, "[serviceUserId] : $serviceUserIdStr")
            Logger.v(TAG, "[accessToken] : " + if (token != null) "****" else null)
            Logger.v(TAG, "[idpProfile] : $idpProfile")

            val extraParams: MutableMap<String, Any> = HashMap()
            extraParams["thirdIdPCode"] = idpCode.toString()
            val playerId = player?.playerId
            if (playerId != null) {
                extraParams["playerId"] = playerId
            }
            if (serviceUserIdStr != null) {
                // serviceUserId is read from the profile as a Long and sent as its decimal string.
                extraParams["serviceUserId"] = serviceUserIdStr
            }

            val params: MutableMap<String, Any?> = HashMap()
            params["provider_name"] = providerName
            params["access_token"] = token
            params["extra_params"] = extraParams

            val idpProfileMap = idpProfile?.getObject()
            profile = if (idpProfileMap != null) KakaoGameProfile(idpProfileMap) else null
            accessToken = token

            callback?.onSuccess(AuthProviderCredential(params), profile)
        }

    /**
     * Left empty: every SDK result in this class arrives through KGResultCallback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * With no live session, this reports success without calling the SDK and leaves the cached
     * profile and token as they are. After a successful logout, the cache is cleared before
     * onSuccess runs. The cancel code maps to onCancel, and a null result reaches onFail with a
     * null error.
     */
    override fun logout(activity: Activity, callback: AuthProvider.LogoutCallback?) {
        if (!KGSession.isLoggedIn()) {
            callback?.onSuccess()
            return
        }

        KGSessionForCustomUI.logout(activity, object : KGResultCallback<Void?> {
            override fun onResult(result: KGResult<Void?>?) {
                if (result != null && result.isSuccess) {
                    profile = null
                    accessToken = null
                    callback?.onSuccess()
                } else if (result != null && result.code == KG_USER_CANCELED) {
                    callback?.onCancel()
                } else {
                    callback?.onFail(toAuthExternalLibraryError(result))
                }
            }
        })
    }

    /**
     * Withdraw here only logs the session out, with LogoutCallbackAdapter mapping the result. With
     * no session it succeeds immediately.
     */
    override fun withdraw(activity: Activity, callback: AuthProvider.WithdrawCallback?) {
        if (!KGSession.isLoggedIn()) {
            callback?.onSuccess()
            return
        }

        KGSessionForCustomUI.logout(activity, LogoutCallbackAdapter(callback, this))
    }

    companion object {
        private val TAG = AuthKakaoGame::class.java.simpleName

        /**
         * Gamebase error codes picked by toAuthExternalLibraryError.
         */
        private const val NETWORK_ERROR = 110
        private const val USER_INTERRUPT = 3001
        private const val AUTH_PROVIDER_ERROR = 3009

        // KGResult code that is handled as a user cancellation
        internal const val KG_USER_CANCELED = 9001
    }
}
