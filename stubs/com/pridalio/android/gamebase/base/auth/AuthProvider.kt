/*
 * Stand-in for the Gamebase SDK's identity-provider interface, which the core calls on each
 * adapter (here AuthKakaoGame): initialize, login, logout, withdraw and what they leave behind.
 */
package com.pridalio.android.gamebase.base.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.auth.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.provider.AuthProviderCredential

interface AuthProvider {

    val adapterVersion: String

    val isForceUpdate: Boolean

    fun getUserId(): String?

    fun getAuthProviderProfile(): AuthProviderProfile?

    fun getProviderAccessToken(): String?

    fun getProviderName(): String?

    fun getInitializeError(): GamebaseException?

    fun initialize(applicationContext: Context?, configuration: AuthProviderConfiguration?)

    fun login(activity: Activity, configuration: AuthProviderConfiguration, callback: LoginCallback?)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun logout(activity: Activity, callback: LogoutCallback?)

    fun withdraw(activity: Activity, callback: WithdrawCallback?)

    interface LoginCallback {
        fun onSuccess(credential: AuthProviderCredential, profile: AuthProviderProfile?)

        fun onFail(exception: GamebaseException?)

        fun onCancel()

        fun onCancel(data: Intent)
    }

    interface LogoutCallback {
        fun onSuccess()

        fun onCancel()

        fun onFail(exception: GamebaseException?)
    }

    interface WithdrawCallback {
        fun onSuccess()

        fun onCancel()

        fun onFail(exception: GamebaseException?)
    }
}
