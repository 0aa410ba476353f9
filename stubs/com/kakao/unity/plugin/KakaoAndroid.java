/*
 * Stand-in for the Kakao Unity plug-in's Android side: it runs a request from Unity on an activity
 * and answers through the registered bridge, with the request and the activity that ran it.
 */
package com.kakao.unity.plugin;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class KakaoAndroid {

    public static KakaoAndroidInterface plugin;

    private static final KakaoAndroid instance = new KakaoAndroid();

    public static KakaoAndroid getInstance() {
        return instance;
    }

    public void execute(Activity activity, String param) {
        JSONObject result = new JSONObject();
        try {
            result.put("request", param);
            result.put("activity", activity == null ? null : activity.getClass().getName());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        plugin.sendMessage("KakaoAndroid", "OnExecute", result.toString());
    }
}
