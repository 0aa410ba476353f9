/*
 * Stand-in for the Gamebase SDK's identity-provider profile type; the adapters' profiles are one.
 */
package com.pridalio.android.gamebase.base.auth;

public interface AuthProviderProfile {
}
