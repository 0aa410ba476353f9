/*
 * Exposes phone utilities to Unity: showing toasts, reading the device phone number, sending an
 * SMS and reading the launch URI. createInstance must run first, since it captures
 * UnityPlayer.currentActivity, which every other method uses, and it registers the SMS_SENT
 * receiver. Each public method takes a JSON string and reads its fields with optString or optInt.
 * It replies by calling UnitySendMessage on the callBackObject and callBackMethod the request
 * names, with a JSON body holding result, resultCode and resultMessage. The SMS callback target is
 * kept in fields because the send result arrives later through the broadcast receiver.
 */
package com.solravia.plugins.common;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class J2kAndroidCommon {
    private static final String TAG = J2kAndroidCommon.class.toString();

    /**
     * Set once by createInstance and never cleared; later createInstance calls keep the first
     * instance and activity.
     */
    public static J2kAndroidCommon m_Instance = null;
    private static Activity m_InstanceActivity = null;

    /**
     * Fixed by the first createInstance call and checked by LogD on every call.
     */
    private static boolean m_LogEnabled;

    /**
     * Written by each sendSMSMessage and read when the SMS_SENT broadcast arrives, so a second
     * send before the first result changes where the first result is delivered.
     */
    private String m_SmsSentCallBackObject;
    private String m_SmsSentCallBackMethod;

    /**
     * JSON keys read from Unity requests and written into replies; toast and SMS both use
     * "message", and the phone number lookup and SMS both use "phoneNumber".
     */
    private class ParamKey {
        // common - callback
        public static final String COMMON_CALLBACK_OBJECT = "callBackObject";
        public static final String COMMON_CALLBACK_METHOD = "callBackMethod";

        // common - result
        public static final String COMMON_RESULT = "result";
        public static final String COMMON_RESULT_CODE = "resultCode";
        public static final String COMMON_RESULT_MESSAGE = "resultMessage";

        // common - set toast
        public static final String TOAST_MESSAGE = "message";
        public static final String TOAST_DURATION = "duration";

        // common - get phone number
        public static final String PHONE_NUMBER_PHONE_NUMBER = "phoneNumber";

        // common - send sms message
        public static final String SEND_SMS_MESSAGE = "message";
        public static final String SEND_SMS_PHONE_NUMBER = "phoneNumber";

        // common - get execute URL
        public static final String EXECUTE_URL_URI = "intentUri";
        public static final String EXECUTE_URL_QUERY = "intentQuery";
    }

    private class IntentKey {
        public static final String SMS_SENT = "SMS_SENT";
    }

    public static String createInstance(boolean logEnabled) {
        if (m_Instance == null) {
            m_Instance = new J2kAndroidCommon();
            m_InstanceActivity = UnityPlayer.currentActivity;

            m_LogEnabled = logEnabled;

            LogD("new instance created.");

            // The filter's action matches the Intent wrapped in the PendingIntent built in
            // sendSMSMessage, so the system's send report is delivered to this receiver.
            m_InstanceActivity.registerReceiver(
                    m_Instance.getSmsBroadcastReceiver(IntentKey.SMS_SENT),
                    new IntentFilter(IntentKey.SMS_SENT)
            );
        }

        return "m_Instance";
    }

    public static void LogD(String message) {
        if (m_LogEnabled) {
            Log.d(TAG, message);
        }
    }

    public void setToast(String param) {
        JSONObject paramJson = getJSONObject(param);

        // optInt yields 0 when duration is missing, which Toast treats as LENGTH_SHORT; 1 is
        // LENGTH_LONG.
        setToast(paramJson.optString(ParamKey.TOAST_MESSAGE), paramJson.optInt(ParamKey.TOAST_DURATION));
    }

    public void getPhoneNumber(String param) {
        JSONObject paramJson = getJSONObject(param);

        String callBackObject = paramJson.optString(ParamKey.COMMON_CALLBACK_OBJECT);
        String callBackMethod = paramJson.optString(ParamKey.COMMON_CALLBACK_METHOD);

        JSONObject resultJson;
        // Without the phone number permission the reply is {result:false, resultCode:0,
        // resultMessage:"permission denied"}; with it the reply is {result:true, resultCode:0,
        // resultMessage:"", phoneNumber:...}.
        if (checkPermission(getPhoneNumberPermission())) {
            String phoneNumber = getPhoneNumber();

            LogD("get phone number: " + phoneNumber);

            resultJson = getCommonResultJSONObject(true);
            try {
                resultJson.put(ParamKey.PHONE_NUMBER_PHONE_NUMBER, phoneNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LogD("get phone number: permission denied.");

            resultJson = getCommonResultJSONObject(
                    false,
                    0,
                    "permission denied"
            );
        }

        UnityPlayer.UnitySendMessage(callBackObject, callBackMethod, resultJson.toString());
    }

    public void sendSMSMessage(String param) {
        JSONObject paramJson = getJSONObject(param);

        m_SmsSentCallBackObject = paramJson.optString(ParamKey.COMMON_CALLBACK_OBJECT);
        m_SmsSentCallBackMethod = paramJson.optString(ParamKey.COMMON_CALLBACK_METHOD);

        String phoneNumberDest = paramJson.optString(ParamKey.SEND_SMS_PHONE_NUMBER);
        String message = paramJson.optString(ParamKey.SEND_SMS_MESSAGE);

        // Both permissions are required, though the phone number permission only serves the
        // source number, which is used for logging alone.
        if (checkPermission(getPhoneNumberPermission()) && checkPermission(Manifest.permission.SEND_SMS)) {
            String phoneNumberSrc = getPhoneNumber();

            LogD(
                    "send sms message: "
                            + "dest: " + phoneNumberDest
                            + ", src: " + phoneNumberSrc
                            + ", message: " + message
            );

            // Request code 0, immutable where Android knows the flag; the system fills in the
            // broadcast's result code once the send completes, and the receiver reports that code.
            PendingIntent pi = PendingIntent.getBroadcast(
                    m_InstanceActivity, 0, new Intent(IntentKey.SMS_SENT),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0
            );

            // The second argument is the service center address; null uses the default one
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phoneNumberDest, null, message, pi, null);
        } else {
            LogD("send sms message: permission denied.");

            JSONObject resultJson = getCommonResultJSONObject(
                    false,
                    0,
                    "permission denied"
            );

            // On refusal the reply goes out at once, because no broadcast will follow.
            UnityPlayer.UnitySendMessage(m_SmsSentCallBackObject, m_SmsSentCallBackMethod, resultJson.toString());
        }
    }

    public void getExecuteURL(String param) {
        JSONObject paramJson = getJSONObject(param);

        String callBackObject = paramJson.optString(ParamKey.COMMON_CALLBACK_OBJECT);
        String callBackMethod = paramJson.optString(ParamKey.COMMON_CALLBACK_METHOD);

        Intent intent = m_InstanceActivity.getIntent();
        Uri uri = intent.getData();

        // An activity whose intent carries no data gets empty strings for both fields, and data
        // without a query an empty query.
        String uriText = uri == null ? "" : uri.toString();
        String queryText = uri == null || uri.getQuery() == null ? "" : uri.getQuery();

        LogD("get execute url - uri : " + uriText);
        LogD("get execute url - query : " + queryText);

        JSONObject resultJson = getCommonResultJSONObject(true);
        try {
            resultJson.put(ParamKey.EXECUTE_URL_URI, uriText);
            resultJson.put(ParamKey.EXECUTE_URL_QUERY, queryText);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UnityPlayer.UnitySendMessage(callBackObject, callBackMethod, resultJson.toString());
    }

    /**
     * Builds the receiver registered in createInstance. intentKey becomes the resultMessage of
     * every report, so a successful send yields {result:true, resultCode:-1,
     * resultMessage:"SMS_SENT"}, since Activity.RESULT_OK is -1.
     */
    private BroadcastReceiver getSmsBroadcastReceiver(final String intentKey) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                JSONObject resultJson;

                // getResultCode returns the code the system set on the PendingIntent broadcast;
                // any other code, such as an SmsManager error code, is reported with result false
                // and that code.
                int resultCode = getResultCode();

                if (resultCode == Activity.RESULT_OK) {
                    resultJson = getCommonResultJSONObject(true, resultCode, intentKey);
                } else {
                    resultJson = getCommonResultJSONObject(false, resultCode, intentKey);
                }

                String resultString = resultJson.toString();
                LogD("sms broadcast receiver: " + resultString);

                UnityPlayer.UnitySendMessage(m_SmsSentCallBackObject, m_SmsSentCallBackMethod, resultString);
            }
        };
    }

    /**
     * Returns null when param is not valid JSON; the exception is only printed.
     */
    private JSONObject getJSONObject(String param) {
        JSONObject resultJson = null;

        try {
            resultJson = new JSONObject(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultJson;
    }
    /**
     * These overloads fill resultCode with 0 and resultMessage with "" when those values are not
     * given.
     */
    private JSONObject getCommonResultJSONObject(boolean result) {
        return getCommonResultJSONObject(result, 0);
    }

    private JSONObject getCommonResultJSONObject(boolean result, int resultCode) {
        return getCommonResultJSONObject(result, resultCode, "");
    }

    /**
     * Builds the three common fields; callers add method-specific keys to the returned object.
     */
    private JSONObject getCommonResultJSONObject(boolean result, int resultCode, String resultMessage) {
        JSONObject resultJson = null;

        try {
            resultJson = new JSONObject();
            resultJson.put(ParamKey.COMMON_RESULT, result);
            resultJson.put(ParamKey.COMMON_RESULT_CODE, resultCode);
            resultJson.put(ParamKey.COMMON_RESULT_MESSAGE, resultMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultJson;
    }

    private boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(m_InstanceActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * getLine1Number needs READ_PHONE_NUMBERS on Android 11 and later when the app targets it, and
     * READ_PHONE_STATE otherwise.
     */
    private String getPhoneNumberPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && m_InstanceActivity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R
                ? Manifest.permission.READ_PHONE_NUMBERS : Manifest.permission.READ_PHONE_STATE;
    }

    /**
     * The Toast is built and shown inside runOnUiThread, so it runs on the activity's main thread
     * whatever thread invoked setToast.
     */
    private void setToast(final String message, final int duration) {
        m_InstanceActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(m_InstanceActivity.getApplicationContext(), message, duration).show();
            }
        });
    }

    /**
     * Reads the line-1 number from TelephonyManager; the value can be null or empty when the SIM
     * does not store it, and callers pass it through unchanged.
     */
    private String getPhoneNumber() {
        TelephonyManager telephonyManager = (TelephonyManager) m_InstanceActivity.getSystemService(Context.TELEPHONY_SERVICE);

        return telephonyManager.getLine1Number();
    }
}
