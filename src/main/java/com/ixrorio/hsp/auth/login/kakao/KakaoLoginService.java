/*
 * Plugs Kakao in as the platform's login provider. initialize must run first: it builds the shared
 * Kakao client, checks that KakaoLoginActivity is declared, keeps the token pair in
 * SharedPreferences through a listener, and registers one service instance. login picks one of
 * three paths: OAuth data captured earlier, a replay of a stored activity result through appLogin,
 * or silos login. logout, withdrawAccount and getIdpData post a Kakao call to the UI thread and
 * block the caller on a MutexLock until the callback unlocks it. The inherited lock and
 * isLoginProcessing flag link waitLoginResult with handleSuccess and handleError.
 */
package com.ixrorio.hsp.auth.login.kakao;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPLoginProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.auth.lnc.LncIdpInfo;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.auth.login.kakao.view.KakaoWelcomeView;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.MutexLock;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 카카오 회원 서비스
 */
public final class KakaoLoginService extends LoginService {
	private static final String PREF_ACCESS_TOKEN = "access_token";
	private static final String PREF_REFRESH_TOKEN = "refresh_token";
	/**
	 * Name of the private SharedPreferences file that holds the two token keys above; the token
	 * listener writes it and getAccessToken reads it.
	 */
	private static final String PREF_KEY = "hsp.kakao.auth.pref.key";

	private static final String TAG = "KakaoLoginService";

	/**
	 * Set only in initialize and used by every other method, so calls made before initialize find
	 * it null.
	 */
	private static Kakao kakao;

	private static String channelId;
	private static String clientSecret;
	/**
	 * Stores an onActivityResult call that came in while no login was in progress; appLogin
	 * replays it instead of opening KakaoLoginActivity, and login and handleError clear it.
	 */
	private static ActivityResult activityResult;
	/**
	 * Replaced on each appLogin run on the UI thread; static onActivityResult forwards results to
	 * whichever handler is current.
	 */
	private static KakaoResponseHandler responseHandler;

	/**
	 * Set from user_id by the last successful getIdpData; optString makes it "" when that key is
	 * absent.
	 */
	private String userId = "";

	private KakaoLoginService() {

	}

	/**
	 * Initialize
	 * 
	 * @param context
	 */
	public static void initialize(Context context) {
		LncIdpInfo idpInfo = LncInfoManager.getIdpInfo("kakao");
		channelId = idpInfo.getId();
		clientSecret = idpInfo.getSecret();

		String clientRedirectUri = new StringBuilder("kakao").append(channelId)
				.append("://exec").toString();

		try {
			kakao = new Kakao(context, channelId, clientSecret, clientRedirectUri);
		} catch (Exception e) {
			Log.e(TAG, "Kakao Instance initialization failed", e);
			// Rethrown unchecked, so initialize stops before any token setup or registration.
			throw new RuntimeException(e);
		}
		// Only a debug level of "NONE", compared without case, selects release logging; any other
		// value selects debug.
		if ("NONE".equalsIgnoreCase(HSPCore.getInstance().getConfiguration().getDebugLevel())) {
			kakao.setLogLevel(Kakao.LogLevel.Release);
		} else {
			kakao.setLogLevel(Kakao.LogLevel.Debug);
		}

		// Login Activity 체크
		String componentName = KakaoLoginActivity.class.getName();
		Log.d(TAG, "Check activity : " + componentName);
		try {
			// getActivityInfo throws NameNotFoundException when the activity is missing from the
			// manifest, which turns into a RuntimeException here.
			context.getPackageManager().getActivityInfo(new ComponentName(context, componentName),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e1) {
			throw new RuntimeException("Not found Activity : " + componentName);
		}
		final SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		Kakao.KakaoTokenListener tokenListener = new Kakao.KakaoTokenListener() {

			@Override
			public void onSetTokens(String accessToken, String refreshToken) {
				Log.d(TAG, "onSetTokens: hasAccessToken=" + !TextUtils.isEmpty(accessToken) + ",hasRefreshToken="
						+ !TextUtils.isEmpty(refreshToken));
				// When either token is empty, both keys are removed, so the file never keeps half
				// a pair.
				if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken)) {
					pref.edit().remove(PREF_ACCESS_TOKEN).remove(PREF_REFRESH_TOKEN).commit();
				} else {
					pref.edit().putString(PREF_ACCESS_TOKEN, accessToken).putString(PREF_REFRESH_TOKEN, refreshToken)
							.commit();
				}
			}
		};
		kakao.setTokenListener(tokenListener);

		// Both values are null when nothing was saved, so the client starts with no tokens.
		String accessToken = pref.getString(PREF_ACCESS_TOKEN, null);
		String refreshToken = pref.getString(PREF_REFRESH_TOKEN, null);
		kakao.setTokens(accessToken, refreshToken);

		viewInitialize();
		// The configuration is taken from ResourceUtil's context, not from the context passed to
		// initialize.
		HSPConfiguration.getInstance(ResourceUtil.getContext()).setShowNickNm(true);

		// 로그인 등록
		setLoginService(new KakaoLoginService());
	}

	/**
	 * Returns "" instead of null when no token is stored; getIdpData uses it for ACCESS_TOKEN.
	 */
	private static String getAccessToken() {
		SharedPreferences pref = ResourceUtil.getContext().getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		return pref.getString(PREF_ACCESS_TOKEN, "");
	}

	private static void viewInitialize() {
		// Both "auth.welcome" and "auth.login" open KakaoWelcomeView, with the top bar and gnb
		// hidden.
		HSPUiFactory.registerUiUri("auth.welcome", KakaoWelcomeView.class.getName(),
				"_topbarShow=false&_gnbShow=false");
		HSPUiFactory.registerUiUri("auth.login", KakaoWelcomeView.class.getName(),
				"_topbarShow=false&_gnbShow=false");
	}

	public static Kakao getKakaoInstance() {
		return kakao;
	}

	/**
	 * Returns synchronously. Captured OAuth data comes first, then a pending activity result, then
	 * silos login.
	 */
	@Override
	public HSPResult login(Activity activity, boolean manualLogin) {
		Log.i(TAG, "login: " + manualLogin);
		// Cleared before a path is chosen; only appLogin sets it again, and it does so later on
		// the UI thread.
		isLoginProcessing = false;
		HSPResult result;
		// sOAuthData is used once and then cleared. A failed manual login then retries through
		// silos login, while a failed automatic login returns the failure.
		if (sOAuthData != null) { 
			result = HSPSilosService.loginByOAuth("kakao", sOAuthData);
			sOAuthData = null;
			if (!result.isSuccess() && manualLogin) {
				result = HSPSilosService.silosLogin(activity, manualLogin);
			}
		} else if (activityResult != null) {
			// Blocks with no timeout until the receiver given to appLogin stores the HSPResult and
			// unlocks.
			final MutexLock resultLoginLock = MutexLock.createLock();
			appLogin(activity, HSPAuthType.LOGIN, new HSPResHandler() {
				@Override
				public void onReceive(Object obj, HSPResult hspResult, byte[] data) {
					resultLoginLock.setData("HSPResult", hspResult);
					resultLoginLock.unlock();
				}
			});
			resultLoginLock.lock();
			result = (HSPResult) resultLoginLock.getData("HSPResult");

			// Cleared so the next login does not replay the same result.
			activityResult = null;
		} else {
			result = HSPSilosService.silosLogin(activity, manualLogin);
		}
		return result;
	}

	/**
	 * Runs kakao.logout on the UI thread and waits on the lock with a timeout of 5000 for either
	 * callback to store the Kakao status.
	 */
	@Override
	public HSPResult logout() {
		Log.d(TAG, "logout()");
		KakaoWelcomeView.resetCheckBoxItems();

		final MutexLock waitLock = MutexLock.createLock();
		UiThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				kakao.logout(new KakaoResponseHandler(ResourceUtil.getContext()) {
					@Override
					public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
						Log.d(TAG, "logout onComplete: kakaoStatus=" + kakaoStatus + ",result=" + result);
						waitLock.setData("status", kakaoStatus);
						waitLock.unlock();
					}

					@Override
					public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
						Log.d(TAG, "logout onError: kakaoStatus=" + kakaoStatus + ",result=" + result);
						waitLock.setData("status", kakaoStatus);
						waitLock.unlock();
					}
				});
			}
		});
		waitLock.lock(5000);

		HSPResult hspResult;
		Object obj = waitLock.getData("status");
		// If no status was stored before the wait ended, obj is null and code 4098 is returned. A
		// status of 0 or more is success. A negative status becomes the code as it is, so -500
		// stays -500 here, unlike in handleError.
		if (obj instanceof Integer) {
			int status = (Integer) obj;

			if (status >= 0) {
				// success
				hspResult = HSPResult.getSuccessResult("LOGINSERVICE");
			} else {
				// error
				hspResult = HSPResult.getResult("LOGINSERVICE", status);
			}
		} else {
			hspResult = HSPResult.getResult("LOGINSERVICE", 4098);
		}

		return hspResult;
	}

	/**
	 * Uses the same wait and status mapping as logout, but calls kakao.unregister; a missing
	 * status likewise yields 4098.
	 */
	@Override
	public HSPResult withdrawAccount() {
		Log.d(TAG, "withdrawAccount()");
		KakaoWelcomeView.resetCheckBoxItems();

		final MutexLock waitLock = MutexLock.createLock();
		UiThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				kakao.unregister(new KakaoResponseHandler(ResourceUtil.getContext()) {
					@Override
					public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
						Log.d(TAG, "unregister onComplete: kakaoStatus=" + kakaoStatus + ",result=" + result);
						waitLock.setData("status", kakaoStatus);
						waitLock.unlock();
					}

					@Override
					public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
						Log.d(TAG, "unregister onError: kakaoStatus=" + kakaoStatus + ",result=" + result);
						waitLock.setData("status", kakaoStatus);
						waitLock.unlock();
					}
				});
			}
		});
		waitLock.lock(5000);

		HSPResult hspResult;
		Object obj = waitLock.getData("status");
		if (obj instanceof Integer) {
			int status = (Integer) obj;

			if (status >= 0) {
				// success
				hspResult = HSPResult.getSuccessResult("LOGINSERVICE");
			} else {
				// error
				hspResult = HSPResult.getResult("LOGINSERVICE", status);
			}
		} else {
			hspResult = HSPResult.getResult("LOGINSERVICE", 4098);
		}

		return hspResult;
	}

	/**
	 * Blocks with no timeout until localUser calls back, then returns the map whichever callback
	 * filled it.
	 */
	@Override
	public IdpData getIdpData() {
		Log.d(TAG, "getIdpData");
		final MutexLock waitLock = MutexLock.createLock();
		final IdpData idpData = new IdpData();
		UiThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				kakao.localUser(new KakaoResponseHandler(ResourceUtil.getContext()) {
					@Override
					protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
						Log.d(TAG, "onComplete:" + kakaoStatus + " : " + result);

						userId = result.optString("user_id");

						// CLIENT_ID and ACCESS_TOKEN go in before the response keys are copied, so
						// a response key with either name would overwrite them.
						idpData.setResultCode(kakaoStatus);
						idpData.putIdpDataMap("CLIENT_ID", channelId);
						idpData.putIdpDataMap("ACCESS_TOKEN", getAccessToken());

						Iterator<String> keyIterator = result.keys();
						String key;
						while (keyIterator.hasNext()) {
							key = keyIterator.next();
							idpData.putIdpDataMap(key, result.optString(key));
							Log.d(TAG, "KAKAO KEY => " + key + " : VALUE => " + result.optString(key));
						}

						// When a profile handler is registered, it receives nickname and
						// profile_image_url and may change them; whatever the profile holds
						// afterwards is written back into the map.
						HSPCore.HSPSetLoginProfileCB cb = HSPCore.getInstance().getLoginProfileHandler();
						if (cb != null) {
							HSPLoginProfile profile = new HSPLoginProfile();
							profile.setNickname((String) idpData.getIdpDataMap().get("nickname"));
							profile.setProfileImageUrl((String) idpData.getIdpDataMap().get("profile_image_url"));
							cb.onChange(profile);

							idpData.putIdpDataMap("nickname", profile.getNickname());
							idpData.putIdpDataMap("profile_image_url", profile.getProfileImageUrl());
						}

						waitLock.unlock();
					}

					@Override
					protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
						Log.d(TAG, "onError:" + kakaoStatus + " : " + result);
						idpData.setResultCode(kakaoStatus);

						// An error may arrive without a body; in that case only the result code is
						// set.
						if (result != null) {
							Iterator<String> keyIterator = result.keys();
							String key;
							while (keyIterator.hasNext()) {
								key = keyIterator.next();
								idpData.putIdpDataMap(key, result.optString(key));
							}
						}
						waitLock.unlock();
					}
				});
			}
		});
		waitLock.lock();

		return idpData;
	}

	@Override
	public void waitLoginResult() {
		Log.i(TAG, "waitLoginResult IN");
		synchronized (lock) {
			if (isLoginProcessing) {
				try {
					Log.d(TAG, "waitLoginResult wait IN");
					lock.wait(20000L);
					Log.d(TAG, "waitLoginResult wait OUT");
				} catch (InterruptedException e) {
					Log.e(TAG, e.toString());
				}
				this.isLoginProcessing = false;
			}
		}
		Log.i(TAG, "waitLoginResult OUT");
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public void appLogin(final Activity activity, HSPAuthType authType, final HSPResHandler receiver) {
		Log.d(TAG, "appLogin: " + activityResult);
		if (activity == null) {
			throw new IllegalArgumentException("Activity is null");
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Set inside the posted Runnable, so until it runs, waitLoginResult sees no login
				// in progress and returns at once.
				isLoginProcessing = true;
				responseHandler = new KakaoResponseHandler(activity) {
					@Override
					public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
						Log.d(TAG, "appLogin onComplete:" + kakaoStatus);
						try {
							// getString and getLong throw JSONException when a key is missing,
							// which routes to handleError with the Kakao status.
							String accessToken = result.getString("access_token");
							String refreshToken = result.getString("refresh_token");
							long expiresIn = result.getLong("expires_in");

							// Kept in the inherited sOAuthData so that handleSuccess, and the
							// first branch of login, can sign in to the server with it.
							sOAuthData = OAuthData.createOAuth2Data(accessToken, refreshToken, expiresIn);
							KakaoLoginActivity.requestDestroy();
							handleSuccess(receiver);
						} catch (JSONException e) {
							Log.e(TAG, e.toString(), e);
							handleError(receiver, kakaoStatus);
						}
					}

					@Override
					public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
						Log.d(TAG, "appLogin onError:" + kakaoStatus + " : " + result);
						KakaoLoginActivity.requestDestroy();
						handleError(receiver, kakaoStatus);
					}
				};

				// With no stored result, KakaoLoginActivity starts the Kakao flow, and its result
				// comes back through static onActivityResult.
				if (activityResult == null) {
					Intent intent = new Intent(activity, KakaoLoginActivity.class);
					activity.startActivity(intent);
				} else {
					kakao.onActivityResult(activityResult.requestCode, activityResult.resultCode, activityResult.data,
							activity, responseHandler);
				}
			}
		});
	}

	/**
	 * While a login is in progress, the result goes straight to the current responseHandler.
	 * Otherwise it is stored for a later appLogin to replay, and KakaoLoginActivity is asked to
	 * close.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult: " + requestCode);
		LoginService loginService = getLoginService();
		if (loginService != null && loginService.isLoginProcessing()) {
			kakao.onActivityResult(requestCode, resultCode, data, ResourceUtil.getActivity(), responseHandler);
		} else {
			activityResult = new ActivityResult();
			activityResult.requestCode = requestCode;
			activityResult.resultCode = resultCode;
			activityResult.data = data;

			KakaoLoginActivity.requestDestroy();
		}
	}

	/**
	 * Gives classes in this package the handler from the latest appLogin.
	 */
	static KakaoResponseHandler getResponseHandler() {
		return responseHandler;
	}

	/**
	 * 인증 성공 처리
	 * 
	 * @param receiver
	 */
	private void handleSuccess(final HSPResHandler receiver) {
		HSPThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				HSPResult hspResult = HSPResult.getSuccessResult("LOGINSERVICE");
				synchronized (lock) {
					if (isLoginProcessing) {
						if (sOAuthData != null) {
							hspResult = HSPSilosService.loginByOAuth("kakao", sOAuthData);
						} else {
							hspResult = HSPResult.getResult("LOGINSERVICE", 61698);
						}

						if (!hspResult.isSuccess()) {
							handleError(receiver, hspResult.getCode());
							return;
						} else {
							isLoginProcessing = false;
							lock.notifyAll();
							Log.d(TAG, "notify to waitLoginResult");
						}
					}
				}

				// If no login was in progress, a plain success result is delivered together with
				// whatever sOAuthData holds.
				HandlerDelegator.delegateEventHolder(receiver, sOAuthData, hspResult);
			}
		});
	}

	/**
	 * 인증 실패 처리
	 * 
	 * @param receiver
	 * @param status
	 */
	private void handleError(final HSPResHandler receiver, int status) {
		Log.i(TAG, "handleError() : " + status);
		synchronized (lock) {
			isLoginProcessing = false;
			sOAuthData = null;
			activityResult = null;
			lock.notifyAll();
			Log.d(TAG, "notify to waitLoginResult");
		}
		if (status == -500) {
			/*
			 * 카카오톡 로그인 화면에서 취소를 누를 경우 별도의 결과 코드를 리턴하도록 한다.
			 */
			HandlerDelegator.delegateEventHolder(receiver, null,
					HSPResult.getResult("LOGINSERVICE", 16389));
		} else {
			// Every status except -500 passes through unchanged, including server codes from
			// loginByOAuth that handleSuccess sends here.
			HandlerDelegator.delegateEventHolder(receiver, null,
					HSPResult.getResult("LOGINSERVICE", status));
		}
	}

	/**
	 * Holds the three arguments of an onActivityResult call so that appLogin can later pass them
	 * to kakao.onActivityResult.
	 */
	private static class ActivityResult {
		int requestCode;
		int resultCode;
		Intent data;
	}
}
