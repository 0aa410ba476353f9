/*
 * Stand-in for the KakaoGame SDK's Unity activity, on which the game activity is built.
 */
package com.kakaogame;

import com.unity3d.player.UnityPlayerActivity;

public class KGUnityPlayerActivity extends UnityPlayerActivity {
}
