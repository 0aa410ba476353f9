/*
 * Works out the SDK version and a shorter platform version at startup, and records the version of
 * each module. initialize reads an XML resource named hspsdk_version from the app's package and
 * stores the name and version of each module tag in a shared static map. A module named HSPSDK,
 * matched without regard to case, sets the SDK version. If no such entry is found, the built-in
 * constant is used instead. The getters only read static state, so the version getters return null
 * until initialize has run.
 */
package com.ixrorio.hsp.core;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.ixrorio.hsp.util.Log;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HSPVersion {

    private static final String TAG = "HSPVersion";
    /**
     * Fallback version, used when the resource is missing or has no HSPSDK module.
     */
    private static final String HSP_SDK_VERSION = "2.53.4";

    private static String sHSPVersion;
    private static String sHSPPlatformVersion;
    /**
     * LinkedHashMap keeps modules in the order they appear in the XML; a repeated name overwrites
     * the earlier version but keeps its original position.
     */
    private static Map<String, String> sVersionMap = new LinkedHashMap<String, String>();

    /**
     * 버전 정보를 초기화한다.
     */
    public static void initialize(Context context) {
        if (!loadVersion(context)) {
            sHSPVersion = HSP_SDK_VERSION;
            sHSPPlatformVersion = getPlatformVersion(HSP_SDK_VERSION);
        }

        Log.d(TAG, "HSP Version: " + sHSPVersion);
        Log.d(TAG, "HSP Platform Version: " + sHSPPlatformVersion);
    }

    /**
     * HSP SDK 의 버전을 반환한다.
     *
     * @return HSP SDK 버전
     */
    public static String getHSPVersion() {
        return sHSPVersion;
    }

    /**
     * HSP Platform 의 버전을 반환한다.
     *
     * @return HSP Platform 버전
     */
    public static String getHSPPlatformVersion() {
        return sHSPPlatformVersion;
    }

    /**
     * 개별 모듈의 버전 정보를 반환한다.
     * 
     * @return 개별 모듈의 버전 정보 
     */
    public static Map<String, String> getVersions() {
        // Returns the live map itself, so a caller's changes also show up in later getVersion
        // lookups.
        return sVersionMap;
    }

    /**
     * 특정 모듈의 버전 정보를 반환한다.
     * 
     * @param module 요청할 모듈 이름
     * @return 요청한 모듈의 버전, 모듈 이름을 찾지 못했다면 null 을 반환한다.
     */
    static String getVersion(String module) {
        return sVersionMap.get(module);
    }

    // -------------------------------------------------------------------------------------------
    // Internal Functions
    // -------------------------------------------------------------------------------------------

    private static boolean loadVersion(Context context) {
        boolean result = false;
        Resources res = context.getResources();
        // getIdentifier returns 0 when the resource does not exist, which skips parsing and makes
        // loadVersion return false.
        int hspVersionId = res.getIdentifier("hspsdk_version", "xml", context.getPackageName());
        if (hspVersionId != 0) {
            XmlResourceParser parser = res.getXml(hspVersionId);

            try {
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String tagName = parser.getName();
                        if (tagName.equalsIgnoreCase("module")) {
                            String name = parser.getAttributeValue(null, "name");
                            String version = parser.getAttributeValue(null, "version");
                            
                            sVersionMap.put(name, version);
                            Log.d(TAG, "Version name=" + name + ", version=" + version);
                            // If several HSPSDK entries exist, the last one read wins.
                            if ("HSPSDK".equalsIgnoreCase(name)) {
                                sHSPVersion = version;
                                sHSPPlatformVersion = getPlatformVersion(sHSPVersion);
                                result = true;
                            }
                        }
                    }
                    eventType = parser.next();
                }

            }
            catch (XmlPullParserException e) {
                Log.e(TAG, e.toString(), e);
            }
            catch (IOException e) {
                Log.e(TAG, e.toString(), e);
            }
            catch (Exception e) {
                // A parse error is logged and swallowed, and any entries read before it stay in
                // the map.
                Log.e(TAG, e.toString(), e);
            }
            finally {
                if (parser != null)
                    parser.close();
            }
        }

        return result;
    }

    private static String getPlatformVersion(String hspVersion) {
        // For "2.53.4" the first dot is at 1 and the second at 4, giving "2.53"; "2.53" or "2" has
        // no second dot and is returned whole.
        int major = hspVersion.indexOf('.');
        if (major != -1) {
            int minor = hspVersion.indexOf('.', major + 1);
            if (minor != -1) {
                return hspVersion.substring(0, minor);
            }
        }

        return hspVersion;
    }

}
