/*
 * Stand-in for the Kakao SDK (a sign-in service, not rebuilt). login opens Kakao's login screen for
 * a result; onActivityResult turns that result into tokens (RESULT_OK) or an error, -500 when the
 * user cancelled or the error code the screen returned. The user's id follows from the access
 * token. Answers arrive on the main thread.
 */
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Kakao {

    public enum LogLevel {
        Release, Debug
    }

    public interface KakaoTokenListener {
        void onSetTokens(String accessToken, String refreshToken);
    }

    public static final int LOGIN_REQUEST_CODE = 0x4B4B;
    public static final int STATUS_CANCELED = -500;
    public static final int STATUS_NOT_LOGGED_IN = -401;
    private static final long TOKEN_LIFETIME_SECONDS = 12 * 60 * 60;

    private final String clientId;
    private final String redirectUri;
    private final Handler mainHandler;
    private LogLevel logLevel = LogLevel.Release;
    private KakaoTokenListener tokenListener;
    private String accessToken;
    private String refreshToken;

    public Kakao(Context context, String clientId, String clientSecret, String redirectUri) {
        if (clientId == null || clientId.isEmpty()) {
            throw new IllegalArgumentException("clientId is empty");
        }
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.mainHandler = new Handler(context.getMainLooper());
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setTokenListener(KakaoTokenListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    public void setTokens(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public void login(Activity activity, KakaoResponseHandler handler) {
        Uri uri = Uri.parse(redirectUri).buildUpon().appendQueryParameter("client_id", clientId).build();
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), LOGIN_REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity, KakaoResponseHandler handler) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            int status = data == null ? STATUS_CANCELED : data.getIntExtra("error_code", STATUS_CANCELED);
            answer(handler, false, 400, status, json("error_code", status));
            return;
        }
        // The tokens are random UUIDs made on the device with no server call, unlike Kakao, whose
        // login tokens come from its server.
        issueTokens(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        answer(handler, true, 200, 0, json("access_token", accessToken, "refresh_token", refreshToken,
                "expires_in", TOKEN_LIFETIME_SECONDS));
    }

    public void logout(KakaoResponseHandler handler) {
        if (accessToken == null) {
            answer(handler, false, 401, STATUS_NOT_LOGGED_IN, json("error_code", STATUS_NOT_LOGGED_IN));
            return;
        }
        issueTokens(null, null);
        answer(handler, true, 200, 0, new JSONObject());
    }

    public void unregister(KakaoResponseHandler handler) {
        if (accessToken == null) {
            answer(handler, false, 401, STATUS_NOT_LOGGED_IN, json("error_code", STATUS_NOT_LOGGED_IN));
            return;
        }
        String userId = userId();
        issueTokens(null, null);
        answer(handler, true, 200, 0, json("user_id", userId));
    }

    public void localUser(KakaoResponseHandler handler) {
        if (accessToken == null) {
            answer(handler, false, 401, STATUS_NOT_LOGGED_IN, json("error_code", STATUS_NOT_LOGGED_IN));
            return;
        }
        String userId = userId();
        // The nickname and picture address are built from the id, not taken from the account's
        // Kakao profile.
        answer(handler, true, 200, 0, json("user_id", userId, "nickname", "kakao-" + userId,
                "profile_image_url", "https://profile.example/" + userId + ".png"));
    }

    private void issueTokens(String accessToken, String refreshToken) {
        setTokens(accessToken, refreshToken);
        if (tokenListener != null) {
            tokenListener.onSetTokens(accessToken, refreshToken);
        }
    }

    private String userId() {
        // The id is the access token's hash code read as unsigned, so a hash of -1 gives
        // 4294967295. Each login makes a new token and so a new id, unlike Kakao, where a user
        // keeps one id across logins.
        return Long.toString(accessToken.hashCode() & 0xFFFFFFFFL);
    }

    private void answer(final KakaoResponseHandler handler, final boolean success, final int httpStatus,
                        final int kakaoStatus, final JSONObject result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    handler.onComplete(httpStatus, kakaoStatus, result);
                } else {
                    handler.onError(httpStatus, kakaoStatus, result);
                }
            }
        });
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
