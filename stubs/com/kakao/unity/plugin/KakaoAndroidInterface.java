/*
 * Stand-in for the Kakao Unity plug-in's bridge interface, which the game's plug-in implements.
 */
package com.kakao.unity.plugin;

public interface KakaoAndroidInterface {
    void sendMessage(String gameObject, String method, String message);

    void kakaoUnityExtension(String param);
}
