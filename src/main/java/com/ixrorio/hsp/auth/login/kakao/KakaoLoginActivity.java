package com.ixrorio.hsp.auth.login.kakao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Runs Kakao's login for KakaoLoginService.appLogin and hands Kakao's activity result back to the
 * service. The service finishes it through requestDestroy once Kakao has answered.
 */
public class KakaoLoginActivity extends Activity {

	private static KakaoLoginActivity sInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sInstance = this;

		KakaoLoginService.getKakaoInstance().login(this, KakaoLoginService.getResponseHandler());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		KakaoLoginService.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		if (sInstance == this) {
			sInstance = null;
		}
		super.onDestroy();
	}

	/**
	 * Finishes the running instance; without one it does nothing.
	 */
	public static void requestDestroy() {
		KakaoLoginActivity activity = sInstance;
		if (activity != null) {
			activity.finish();
		}
	}
}
