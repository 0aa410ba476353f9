/*
 * Stand-in for the Kakao SDK's response handler: Kakao calls onComplete or onError on the main
 * thread with the HTTP status, Kakao's status (0 or more on success, negative on error) and the
 * result.
 */
package com.kakao.api;

import android.content.Context;

import org.json.JSONObject;

public abstract class KakaoResponseHandler {

    /**
     * The context is where Kakao's own dialogs would show; the stand-in shows none.
     */
    public KakaoResponseHandler(Context context) {
    }

    protected abstract void onComplete(int httpStatus, int kakaoStatus, JSONObject result);

    protected abstract void onError(int httpStatus, int kakaoStatus, JSONObject result);
}
