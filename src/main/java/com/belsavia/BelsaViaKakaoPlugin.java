/*
 * Bridges the Kakao Unity plugin to Unity through one shared instance. That instance registers
 * itself as KakaoAndroid.plugin, relays Kakao messages to Unity via UnitySendMessage, and passes
 * extension requests to KakaoAndroid with its stored Activity.
 */
package com.belsavia;

import android.app.Activity;

import com.kakao.unity.plugin.KakaoAndroid;
import com.kakao.unity.plugin.KakaoAndroidInterface;
import com.unity3d.player.UnityPlayer;

public class BelsaViaKakaoPlugin implements KakaoAndroidInterface {

    public static BelsaViaKakaoPlugin instance;

    private Activity activity;

    public static BelsaViaKakaoPlugin getInstance() {
        if (instance == null) {
            instance = new BelsaViaKakaoPlugin();
        }

        return instance;
    }

    /**
     * Clearing instance forces getInstance to build a fresh plugin, which re-registers with
     * KakaoAndroid; this is the only place activity is set.
     */
    public static BelsaViaKakaoPlugin CreateInstance(Activity activity) {
        instance = null;

        if (getInstance() != null) {
            getInstance().activity = activity;
        }

        return getInstance();
    }

    public BelsaViaKakaoPlugin() {
        if (instance == null) {
            instance = this;
        }

        KakaoAndroid.plugin = this;
    }

    @Override
    public void sendMessage(String gameObject, String method, String message) {
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }

    @Override
    public void kakaoUnityExtension(String param) {
        KakaoAndroid.getInstance().execute(activity, param);
    }
}
