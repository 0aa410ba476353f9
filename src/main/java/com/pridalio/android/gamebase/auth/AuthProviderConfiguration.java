/*
 * Keeps one identity provider's configuration in a single mutable string-keyed map. The
 * constructor stores the sdk, idp and remote-settings maps whole, each under its own key, and
 * putValue, setAdditionalInfo and the setters add or replace entries later. Getters reach into
 * those nested maps each time they are called and return null, false or an empty map when a
 * section is absent or is not a Map. The idp section's "additional" JSON text is parsed on every
 * read and can be merged with the user's additional info in either precedence order. Login web
 * view colors are rewritten from RRGGBB or RRGGBBAA to #AARRGGBB.
 */
package com.pridalio.android.gamebase.auth;

import com.pridalio.android.gamebase.util.StringUtil;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.language.LocalizedStringContainer;
import com.pridalio.android.gamebase.precondition.Preconditions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 인증 서비스 제공자(IdP) 설정<br />
 * 각종 인증 과정과 데이터 송수신에 필요한 정보를 관리합니다.<br />
 */
public final class AuthProviderConfiguration {
    /**
     * The keys that follow are used at two levels. USER_ADDITIONAL_INFO, the LAUNCHING_ keys, SDK,
     * the THIRD_ keys and TOKEN_KIND are top-level keys of values. APP_NAME, the two language
     * codes, ZONE_TYPE, IS_DEBUG_MODE, GUEST_ACCESS_TOKEN, IS_SANDBOX, GBID_CLIENT_ID and
     * GAMEBASE_LOGIN_URL are looked up inside the map stored under SDK.
     */
    public static final String LIBRARY_NAME = "GAMEBASE";

    /** 유저의 추가 정보 */
    public static final String USER_ADDITIONAL_INFO = "user.additionalInfo";

    /** 런칭에 포함되어있는 IdP 정보 */
    public static final String LAUNCHING_APP_IDP = "launching.app.idP";

    /** 런칭에 포함되어있는 tcgbClient.remoteSettings 정보 */
    public static final String LAUNCHING_TCGB_REMOTE_SETTINGS = "launching.tcgbClient.remoteSettings";

    /** 그 외에 설정 - SDK 설정 */
    public static final String SDK = "sdk";

    /** 그 외에 설정 - 앱 이름 설정 */
    public static final String APP_NAME = "appName";

    /** 그 외에 설정 - DeviceLanguageCode */
    public static final String DEVICE_LANGUAGE_CODE = "deviceLanguageCode";

    /** 그 외에 설정 - DisplayLanguageCode */
    public static final String DISPLAY_LANGUAGE_CODE = "displayLanguageCode";

    /** 그 외에 설정 - ZoneType */
    public static final String ZONE_TYPE = "zoneType";

    /** 그 외에 설정 - 디버그 */
    public static final String IS_DEBUG_MODE = "isDebugMode";

    /** 그 외에 설정 - 게스트 액세스 토큰 */
    public static final String GUEST_ACCESS_TOKEN = "guestAccessToken";

    /** 그 외에 설정 - 샌드박스 */
    public static final String IS_SANDBOX = "isSandbox";

    /** 그 외에 설정 - GBID ClientID */
    public static final String GBID_CLIENT_ID = "gbidClientId";

    /** 그 외에 설정 - 로그인 URL */
    public static final String GAMEBASE_LOGIN_URL = "gamebaseLoginUrl";

    /** 그 외에 설정 - 3rd idp code */
    public static final String THIRD_IDP_CODE = "thirdIdPCode";

    /** 그 외에 설정 - 3rd authProvider */
    public static final String THIRD_AUTH_PROVIDER = "thirdAuthProvider";

    /** 그 외에 설정 - 3rd authProviderConfiguration */
    public static final String THIRD_AUTH_PROVIDER_CONFIGURATION = "thirdAuthProviderConfiguration";

    /** 그 외에 설정 - 토큰 종류 */
    public static final String TOKEN_KIND = "tokenKind";

    /** 필드 데이터 컨테이너 */
    private final Map<String, Object> values;

    /** 인증 제공자 이름 */
    private final String providerName;

    /**
     * 인증 서비스 제공자(IdP) 설정 인스턴스를 생성합니다.<br />
     *
     * @param providerName 서비스 인증 제공자 이름
     * @param sdk 게임베이스 운영에 필요한 설정
     * @param idp 인증 서비스 제공자 설정
     * @param remoteSettings 원격 설정 정보
     */
    public AuthProviderConfiguration(final String providerName, final Map<String, Object> sdk, final Map<String, Object> idp,
                              final Map<String, Object> remoteSettings) {
        values = new HashMap<String, Object>();
        // The provider-name check runs before any section is stored, so a rejected name leaves no
        // partially filled instance behind.
        Preconditions.checkNotNullOrEmpty(providerName, "providerName");

        this.providerName = providerName;

        // Each setter ignores null, so a section passed as null is simply absent. The getters that
        // read that section then return null, false or an empty map instead of failing.
        setSdk(sdk);
        setIdP(idp);
        setRemoteSettings(remoteSettings);
    }

    /**
     * 등록된 설정 목록을 가져옵니다.<br />
     *
     * @return 등록되어있는 설정 목록
     */
    public Map<String, Object> getValues() {
        // This is the field itself, not a copy, so a caller's changes to it are seen by every
        // getter.
        return values;
    }

    /**
     * 사용자의 추가 정보를 가져옵니다.<br />
     *
     * @return 추가 정보
     */
    public Map<String, Object> getAdditionalInfo() {
        // Unchecked cast: if putValue stored something other than a Map under this key, this line
        // throws ClassCastException.
        return (Map<String, Object>) values.get(USER_ADDITIONAL_INFO);
    }

    /**
     * 클라이언트 연동 정보를 가져옵니다.<br />
     *
     * @return 클라이언트 연동 정보
     */
    public Map<String, Object> getIdP() {
        return (Map<String, Object>) values.get(LAUNCHING_APP_IDP);
    }

    /**
     * 클라이언트 Id를 가져옵니다.<br />
     *
     * @return 클라이언트 Id. 해당 값이 없을 경우 null
     */
    public String getClientId() {
        // Returns null when the idp section is missing or is not a Map. The clientId entry is cast
        // to String, so a non-string value there would throw.
        if (values.get(LAUNCHING_APP_IDP) == null || !(values.get(LAUNCHING_APP_IDP) instanceof Map)) {
            return null;
        }

        return (String) ((Map<String, Object>) values.get(LAUNCHING_APP_IDP)).get("clientId");
    }

    /**
     * 클라이언트 Secret를 가져옵니다.<br />
     *
     * @return 클라이언트 Secret. 해당 값이 없을 경우 null
     */
    public String getClientSecret() {
        if (values.get(LAUNCHING_APP_IDP) == null || !(values.get(LAUNCHING_APP_IDP) instanceof Map)) {
            return null;
        }

        return (String) ((Map<String, Object>) values.get(LAUNCHING_APP_IDP)).get("clientSecret");
    }

    /**
     * 서비스 ID를 가져옵니다.<br />
     *
     * @return 서비스 ID. 해당 값이 없을 경우 null
     */
    public String getServiceId() {
        if (values.get(LAUNCHING_APP_IDP) == null || !(values.get(LAUNCHING_APP_IDP) instanceof Map)) {
            return null;
        }

        return (String) ((Map<String, Object>) values.get(LAUNCHING_APP_IDP)).get("serviceId");
    }

    /**
     * 콜백 URL을 가져옵니다.<br />
     *
     * @return 콜백 URL. 해당 값이 없을 경우 null
     */
    public String getCallbackUrl() {
        if (values.get(LAUNCHING_APP_IDP) == null || !(values.get(LAUNCHING_APP_IDP) instanceof Map)) {
            return null;
        }

        return (String) ((Map<String, Object>) values.get(LAUNCHING_APP_IDP)).get("callbackUrl");
    }

    /**
     * 연동 과정 상의 WebView 설정을 가져옵니다.<br />
     *
     * @return 연동 과정 상의 WebView 설정. 해당 값이 없을 경우 null
     */
    private Map<String, Object> getLoginWebView() {
        // Shared by getTitle and the two color getters; it returns the nested "loginWebView" map
        // inside the idp section, or null.
        if (values.get(LAUNCHING_APP_IDP) == null || !(values.get(LAUNCHING_APP_IDP) instanceof Map)) {
            return null;
        }

        return (Map<String, Object>) ((Map<String, Object>) values.get(LAUNCHING_APP_IDP)).get("loginWebView");
    }

    /**
     * WebView 제목을 가져옵니다.<br />
     *
     * @return WebView 제목. 해당 값이 없을 경우 null
     */
    public String getTitle() {
        // The title is returned exactly as stored, unlike the two color getters, which pass their
        // value through toAndroidColor.
        Map<String, Object> webView = getLoginWebView();

        if (webView == null) {
            return null;
        }

        return (String) webView.get("title");
    }
    /**
     * WebView 타이틀 배경색을 가져옵니다.<br />
     *
     * @return WebView 타이틀 배경색. 해당 값이 없을 경우 null
     */
    public String getTitleBgColor() {
        Map<String, Object> webView = getLoginWebView();

        if (webView == null) {
            return null;
        }

        return toAndroidColor((String) webView.get("titleBgColor"));
    }

    /**
     * 서버의 RRGGBB(AA) 색상 문자열을 Android의 #AARRGGBB 형식으로 바꿉니다.
     */
    private String toAndroidColor(String serverColor) {
        // A missing color stays null, so callers see null both for an absent web view and for an
        // absent color.
        if (serverColor == null) {
            return null;
        }
        // Every '#' is removed, so input with or without a leading '#' is handled the same way.
        String color = serverColor.replace("#", "");
        if (color.length() == 6) {
            // A six-digit value gets full opacity: "FF8800" becomes "#FFFF8800".
            return "#FF" + color;
        } else if (color.length() == 8) {
            // An eight-digit value has its alpha moved to the front: "#11223380" becomes
            // "11223380" after stripping, which splits into "112233" and "80" and gives
            // "#80112233".
            String colorWithOutAlpha = color.substring(0, 6);
            String alpha = color.substring(6, 8);
            return "#" + alpha + colorWithOutAlpha;
        } else {
            Logger.w("AuthProviderConfiguration", "Can't convert server color(" + serverColor + ") to Android Color.");
            // Any other length, such as "FFF", is logged and returned unchanged, including any '#'
            // it had.
            return serverColor;
        }
    }

    /**
     * WebView 타이틀 글자색을 가져옵니다.<br />
     *
     * @return WebView 타이틀 글자색. 해당 값이 없을 경우 null
     */
    public String getTitleTextColor() {
        Map<String, Object> webView = getLoginWebView();

        if (webView == null) {
            return null;
        }

        return toAndroidColor((String) webView.get("titleTextColor"));
    }

    /**
     * 사용자의 추가 정보를 설정합니다.<br />
     * 이전에 등록된 값이 있으면 덮어 씌워지고, null이면 삭제됩니다.<br />
     *
     * @param additionalInfo 사용자의 추가 정보
     */
    public void setAdditionalInfo(final Map<String, Object> additionalInfo) {
        // Passing null removes the entry, so getAdditionalInfo then returns null and both merged
        // getters use only the parsed additional map.
        if (additionalInfo == null) {
            values.remove(USER_ADDITIONAL_INFO);
        } else {
            values.put(USER_ADDITIONAL_INFO, additionalInfo);
        }
    }

    /**
     * 입력된 key값으로 속성 정보를 삭제합니다.<br />
     *
     * @param key 삭제할 키 값
     */
    public void removeKey(final String key) {
        // A null or empty key is ignored silently rather than rejected.
        if (key == null || key.isEmpty()) {
            return;
        }
        values.remove(key);
    }

    /**
     * 클라이언트 연동 정보 중 Additional 정보를 리턴합니다.<br />
     *
     * @return Additional 맵 정보
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getAdditional() {
        Map<String, Object> idp;

        if (values.get(LAUNCHING_APP_IDP) == null || !(values.get(LAUNCHING_APP_IDP) instanceof Map)) {
            // An empty new map, never null, is returned so that the merged getters can copy or
            // putAll it without a null check.
            return new HashMap<String, Object>();
        }

        idp = (Map<String, Object>) values.get(LAUNCHING_APP_IDP);

        // The "additional" entry is JSON text that is stored as a String and parsed here on every
        // call.
        final String additional = (String) idp.get("additional");

        try {
            // This local shadows the values field. Each call builds a fresh map, so changes to the
            // result are never written back.
            final Map<String, Object> values = JsonUtil.toMap(additional);

            // A null parse result falls through to the empty map returned at the end.
            if (values != null) {
                return values;
            }
        } catch (final NullPointerException e) {
            // A NullPointerException during parsing gives an empty map with no log entry.
            // Malformed JSON and other exceptions are logged with the provider name and also end
            // in an empty map.
            return new HashMap<String, Object>();
        } catch (final JSONException e) {
            Logger.w("AuthProviderConfiguration", "[" + providerName + "]: Launching Idp Console Additional Information is invalid.");
            Logger.w("AuthProviderConfiguration", e.toString());
        } catch (final Exception e) {
            Logger.w("AuthProviderConfiguration", "[" + providerName + "]: Unexpected exception from getting additional information.");
            Logger.w("AuthProviderConfiguration", e.toString());
        }

        return new HashMap<String, Object>();
    }

    /**
     * 클라이언트 연동 정보 중 RemoteSettings 정보를 리턴합니다.<br />
     *
     * @return RemoteSettings 맵 정보
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getRemoteSettings() {
        // Unlike getLogSettings, this returns the stored entry with no instanceof test, so it is
        // null when no remote settings were set.
        return (Map<String, Object>) values.get(LAUNCHING_TCGB_REMOTE_SETTINGS);
    }

    /**
     * 클라이언트 연동 정보 중 로그 설정 정보를 가져옵니다.<br />
     *
     * @return 로그 설정 정보
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getLogSettings() {
        // Returns null when remote settings are missing or are not a Map. Otherwise it returns the
        // nested "log" entry, cast to a Map.
        if (values.get(LAUNCHING_TCGB_REMOTE_SETTINGS) == null || !(values.get(LAUNCHING_TCGB_REMOTE_SETTINGS) instanceof Map)) {
            return null;
        }

        Map<String, Object> remoteSettings = (Map<String, Object>) values.get(LAUNCHING_TCGB_REMOTE_SETTINGS);
        if (remoteSettings == null) {
            return null;
        }

        return (Map<String, Object>) remoteSettings.get("log");
    }

    /**
     * 게임베이스 운영에 필요한 설정을 가져옵니다.<br />
     *
     * @return 게임베이스 운영에 필요한 설정
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getSdk() {
        return (Map<String, Object>) values.get(SDK);
    }

    /**
     * 지역 언어 설정을 가져옵니다.<br />
     *
     * @return 지역 언어 설정. 해당 값이 없을 경우 null
     */
    public String getDeviceLanguageCode() {
        // The language-code, zone, token, client-id, login-URL and app-name getters all share this
        // guard and return null when the sdk section is missing or is not a Map.
        if (values.get(SDK) == null || !(values.get(SDK) instanceof Map)) {
            return null;
        }

        return (String) ((Map<String, Object>) values.get(SDK)).get(DEVICE_LANGUAGE_CODE);
    }

    /**
     * 표시 언어 설정을 가져옵니다.<br />
     *
     * @return 표시 언어 설정. 해당 값이 없을 경우 null
     */
    public String getDisplayLanguageCode() {
        if (values.get(SDK) == null || !(values.get(SDK) instanceof Map)) {
            return null;
        }

        return (String) ((Map<String, Object>) values.get(SDK)).get(DISPLAY_LANGUAGE_CODE);
    }

    /**
     * ZoneType을 가져옵니다.<br />
     *
     * @return ZoneType. 해당 값이 없을 경우 null
     */
    public String getZoneType() {
        if (values.get(SDK) == null || !(values.get(SDK) instanceof Map)) {
            return null;
        }

        return (String) ((Map<String, Object>) values.get(SDK)).get(ZONE_TYPE);
    }

    /**
     * 샌드박스 여부를 가져옵니다.<br />
     *
     * @return 샌드박스 동작 여부. 해당 값이 없을 경우 false
     */
    public boolean isSandbox() {
        Object sdk = values.get(SDK);

        // instanceof is false for null, so a missing sdk section, a missing flag, or a flag of
        // another type such as the string "true" all yield false.
        if (!(sdk instanceof Map)) {
            return false;
        }

        Object sandboxValue = ((Map<String, Object>) sdk).get(IS_SANDBOX);

        if (!(sandboxValue instanceof Boolean)) {
            return false;
        }

        return (Boolean) sandboxValue;
    }

    /**
     * 디버그 모드 설정을 가져옵니다.<br />
     *
     * @return 디버그 모드 설정. 해당 값이 없을 경우 false
     */
    public boolean isDebugMode() {
        Object sdk = values.get(SDK);

        // Same rule as isSandbox: only a real Boolean true under isDebugMode returns true.
        if (!(sdk instanceof Map)) {
            return false;
        }

        Object debugValue = ((Map<String, Object>) sdk).get(IS_DEBUG_MODE);

        if (!(debugValue instanceof Boolean)) {
            return false;
        }

        return (Boolean) debugValue;
    }

    /**
     * 게스트 액세스 토큰을 가져옵니다.<br />
     *
     * @return 게스트 액세스 토큰. 해당 값이 없을 경우 null
     */
    public String getGuestAccessToken() {
        if (values.get(SDK) == null || !(values.get(SDK) instanceof Map)) {
            return null;
        }

        return (String)((Map<String, Object>)values.get(SDK)).get(GUEST_ACCESS_TOKEN);
    }

    /**
     * GBID 클라이언트 ID를 가져옵니다.<br />
     *
     * @return GBID 클라이언트 ID. 해당 값이 없을 경우 null
     */
    public String getGbidClientId() {
        if (values.get(SDK) == null || !(values.get(SDK) instanceof Map)) {
            return null;
        }

        return (String)((Map<String, Object>)values.get(SDK)).get(GBID_CLIENT_ID);
    }

    /**
     * 게임베이스 로그인 URL을 가져옵니다.<br />
     *
     * @return 게임베이스 로그인 URL. 해당 값이 없을 경우 null
     */
    public String getGamebaseLoginUrl() {
        if (values.get(SDK) == null || !(values.get(SDK) instanceof Map)) {
            return null;
        }

        return (String)((Map<String, Object>)values.get(SDK)).get(GAMEBASE_LOGIN_URL);
    }


    /**
     * 인증 제공자 이름을 반환합니다.<br />
     *
     * @return 인증 제공자 이름
     */
    public String getProviderName() {
        return providerName;
    }

    /**
     * thirdIdPCode를 가져옵니다.<br />
     *
     * @return possible object is {@link String}
     */
    public String getThirdIdPCode() {
        // The THIRD_ and TOKEN_KIND values sit at the top level of values, where putValue puts
        // them, and not inside the sdk map. Each one is cast to its type when read.
        return (String) values.get(THIRD_IDP_CODE);
    }

    /**
     * thirdAuthProvider를 가져옵니다.<br />
     *
     * @return possible object is {@link AuthProvider}
     */
    public AuthProvider getThirdAuthProvider() {
        return (AuthProvider) values.get(THIRD_AUTH_PROVIDER);
    }

    /**
     * thirdAuthProviderConfiguration을 가져옵니다.<br />
     *
     * @return possible object is {@link AuthProviderConfiguration}
     */
    public AuthProviderConfiguration getThirdAuthProviderConfiguration() {
        return (AuthProviderConfiguration) values.get(THIRD_AUTH_PROVIDER_CONFIGURATION);
    }

    /**
     * Channel ClientIDs 정보를 리턴합니다.<br />
     *
     * @return ChannelClientIDs 맵 정보
     */
    public Map<String, String> getChannelClientIds() {
        // Builds a region-to-clientId map from the idp "channels" list. Each list element is cast
        // to a Map.
        Map<String, Object> idp = getIdP();
        Map<String, String> result = new HashMap<String, String>();

        if (idp != null && idp.containsKey("channels")) {
            final List channels = (List)idp.get("channels");

            // A "channels" key whose value is null gives an empty result, the same as when the key
            // is absent.
            if (channels == null) {
                return result;
            }

            for (Object object : channels) {
                Map<String, String> channel = (Map<String, String>)object;

                // Channels with a null or empty region or clientId are skipped. For a duplicate
                // region the later entry wins: [{region:R, clientId:a}, {region:R, clientId:b}]
                // gives {R=b}.
                if (!StringUtil.isNullOrEmpty(channel.get("region")) && !StringUtil.isNullOrEmpty(channel.get("clientId"))) {
                    result.put(channel.get("region"), channel.get("clientId"));
                }
            }
        }

        return result;
    }

    /**
     * 기타 서버 설정값을 등록합니다.<br />
     * 이전에 등록된 값이 있으면 덮어 씌워집니다.<br />
     *
     * @param remoteSettings 기타 서버 설정값
     */
    public void setRemoteSettings(final Map<String, Object> remoteSettings) {
        // A null argument is ignored, so this setter cannot clear remote settings; the earlier
        // value stays.
        if (remoteSettings == null) {
            return;
        }

        values.put(LAUNCHING_TCGB_REMOTE_SETTINGS, remoteSettings);
    }

    /**
     * 토큰 종류를 가져옵니다.<br />
     *
     * @return 토큰 종류
     */
    public String getTokenKind() {
        return (String) values.get(TOKEN_KIND);
    }

    /**
     * LocalizedStringContainer 객체를 받아옵니다.
     *
     * @return 현재 저장된 컨테이너 객체
     */
    public LocalizedStringContainer getLocalizedStringContainer() {
        // CHECKSTYLE:OFF
        final String languagekey = "language.localizedstringcontainer";
        // CHECKSTYLE:ON
        Preconditions.checkNotNull(values.get(languagekey), languagekey);

        // Only a container stored earlier by setLocalizedStringContainer, under the same literal
        // key, gets past the precondition check above.
        return (LocalizedStringContainer) values.get(languagekey);
    }

    /**
     * 앱의 이름을 가져옵니다.<br />
     *
     * @return 앱의 이름
     */
    public String getAppName() {
        if (values.get(SDK) == null || !(values.get(SDK) instanceof Map)) {
            return null;
        }

        return (String) ((Map<String, Object>) values.get(SDK)).get(APP_NAME);
    }

    /**
     * 클라이언트 연동 정보 중 additionalInfo와 additional 정보를 합친 맵을 리턴합니다. <br />
     * 중복키에 대한 가중치는 idp의 additional정보에 더 높습니다. <br />
     *
     * @return additionalInfo와 additional 를 합친 맵
     */
    public Map<String, Object> getMergedInfoIdpFirst() {
        // getAdditional always returns a map, but getAdditionalInfo may return null, so only
        // userInfo needs the null check below.
        Map<String, Object> additional = getAdditional();
        Map<String, Object> userInfo = getAdditionalInfo();

        Map<String, Object> merged;

        if (userInfo != null) {
            // Copying means neither stored map is modified by the merge.
            merged = new HashMap<String, Object>(userInfo);
        } else {
            merged = new HashMap<String, Object>();
        }

        //merged의 데이터와 additional의 데이터를 합칩니다. 중복키의 데이터가 있을경우 additional의 데이터가 덮어씁니다.
        merged.putAll(additional);
        return merged;
    }

    /**
     * 클라이언트 연동 정보 중 additionalInfo와 additional 정보를 합친 맵을 리턴합니다. <br />
     * 중복키에 대한 가중치는 additionalInfo가 더 높습니다. <br />
     *
     * @return additionalInfo와 additional 를 합친 맵
     */
    public Map<String, Object> getMergedInfoUserFirst() {
        Map<String, Object> additional = getAdditional();
        Map<String, Object> userInfo = getAdditionalInfo();

        // Here the order is reversed, with additional copied first and userInfo applied over it.
        // The same inputs {a=1, b=2} and {b=9} give {a=1, b=2}.
        Map<String, Object> merged = new HashMap<String, Object>(additional);

        if (userInfo != null) {
            //merged의 데이터와 additionalInfo의 데이터를 합칩니다. 중복키의 데이터가 있을경우 additionalInfo의 데이터가 덮어씁니다.
            merged.putAll(userInfo);
        }
        return merged;
    }

    @Override
    public String toString() {
        try {
            // The whole values map, including nested sections, is serialized through JsonUtil. A
            // JSONException makes this method return null rather than throw.
            JSONObject jsonObject = (JSONObject) JsonUtil.toJSONObject(values);
            return jsonObject.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 주어진 값을 주어진 키로 컨테이너에 등록합니다.<br />
     *
     * @param key   키
     * @param value 값
     */
    public void putValue(final String key, final Object value) {
        // Null values are dropped, so putValue cannot delete an entry; removeKey or
        // setAdditionalInfo(null) does that.
        if (value == null || key == null || key.isEmpty()) {
            return;
        }

        values.put(key, value);
    }

    /**
     * 클라이언트 연동 정보를 등록합니다.<br />
     * 이전에 등록된 값이 있으면 덮어 씌워집니다.<br />
     *
     * @param idP 클라이언트 연동 정보
     */
    public void setIdP(final Map<String, Object> idP) {
        // The whole idp section is replaced, not merged, so keys missing from the new map
        // disappear from every idp getter.
        if (idP == null) {
            return;
        }

        values.put(LAUNCHING_APP_IDP, idP);
    }

    /**
     * 게임베이스 운영에 필요한 설정을 등록합니다.<br />
     * 이전에 등록된 값이 있으면 덮어 씌워집니다.<br />
     *
     * @param sdk 게임베이스 운영에 필요한 설정
     */
    public void setSdk(final Map<String, Object> sdk) {
        // The sdk section is replaced wholesale in the same way; the nested lookups read whatever
        // map was stored last.
        if (sdk == null) {
            return;
        }

        values.put(SDK, sdk);
    }

    /**
     * LocalizedStringContainer 객체를 설정합니다.
     *
     * @param container LocalizedStringContainer 객체
     */
    public void setLocalizedStringContainer(final LocalizedStringContainer container) {
        // CHECKSTYLE:OFF
        values.put("language.localizedstringcontainer", container);
        // CHECKSTYLE:ON
    }
}
