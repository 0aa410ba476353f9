/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.zenviren.belsavia.friendspoputilplugin;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class BelsaViaUtilPlugin {
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void CopyUserNumber(final String kakaoID) {
		// A null or empty ID returns at once and leaves the clipboard untouched.
		if(kakaoID == null || kakaoID.isEmpty()) {
			return;
		}
		
		// The clipboard is reached through whatever activity Unity currently holds.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager 
				clipboardManager = (ClipboardManager)UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				if(clipboardManager != null){
					final ClipData idClip
					= ClipData.newPlainText("ID", kakaoID);
					clipboardManager.setPrimaryClip(idClip);
				}
			}
		});
	}
}
