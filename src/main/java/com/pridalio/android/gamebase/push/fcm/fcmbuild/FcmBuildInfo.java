package com.pridalio.android.gamebase.push.fcm.fcmbuild;

/**
 * Class to provide basic information such as package and SDK version.<br />
 */
public final class FcmBuildInfo {

    /**
     * SDK version information.
     */
    public static final String SDK_VERSION = "2.66.2";

    /**
     * You can check if it is a debug build.
     */
    public static final boolean DEBUG = false;

    /**
     * Package name.
     */
    public static final String PACKAGE_NAME = "com.pridalio.android.gamebase.push.fcm";

    /**
     * Build type
     */
    public static final String BUILD_TYPE = "release";
}
