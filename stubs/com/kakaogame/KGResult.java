/*
 * Stand-in for the KakaoGame SDK's result: a code and a description. The stand-in's session calls
 * answer with one of the codes below, taken from the state of the device and the activity.
 */
package com.kakaogame;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class KGResult<T> {

    public static final int SUCCESS = 200;
    public static final int NETWORK_FAILURE = 1001;
    public static final int INVALID_STATE = 4000;
    public static final int USER_CANCELED = 9001;

    private final int code;
    private final String description;

    KGResult(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * No connected network fails with NETWORK_FAILURE; anything else succeeds.
     */
    static <T> KGResult<T> forNetwork(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return new KGResult<T>(NETWORK_FAILURE, "No network is connected.");
        }
        return new KGResult<T>(SUCCESS, "Success");
    }

    /**
     * As forNetwork; then a destroyed activity, which cannot show the SDK's screens, fails with
     * INVALID_STATE, and a finishing one, which the user is leaving, with USER_CANCELED.
     */
    static <T> KGResult<T> forActivity(Activity activity) {
        KGResult<T> network = forNetwork(activity);
        if (!network.isSuccess()) {
            return network;
        }
        if (activity.isDestroyed()) {
            return new KGResult<T>(INVALID_STATE, "The activity is destroyed.");
        }
        if (activity.isFinishing()) {
            return new KGResult<T>(USER_CANCELED, "The user left the activity.");
        }
        return new KGResult<T>(SUCCESS, "Success");
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public boolean isNetworkError() {
        return code == NETWORK_FAILURE;
    }

    public String toJSONString() {
        try {
            return new JSONObject().put("code", code).put("description", description).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "KGResult" + toJSONString();
    }
}
