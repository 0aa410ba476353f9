/*
 * Stand-in for the Kakao SDK's response handler: Kakao calls onComplete or onError on the main
 * thread with the HTTP status, Kakao's status (0 or more on success, negative on error) and the
 * result.
 */
package com.kakao.api;

import android.content.Context;

import org.json.JSONObject;

public abstract class KakaoResponseHandler {

    protected final Context context;

    public KakaoResponseHandler(Context context) {
        this.context = context;
    }

    protected abstract void onComplete(int httpStatus, int kakaoStatus, JSONObject result);

    protected abstract void onError(int httpStatus, int kakaoStatus, JSONObject result);
}
