package com.pridalio.android.gamebase.push.toastpush.toastpushbuild;

/**
 * Toast Push build information class
 * This class contains constants for the build environment used to build the SDK.
 */
public final class ToastPushBuildInfo {
    /**
     * Indicates whether this build is a debug build.
     */
    public static final boolean DEBUG = false;

    /**
     * The package name of this SDK.
     */
    public static final String PACKAGE_NAME = "com.pridalio.android.gamebase.push";

    /**
     * The build type of this SDK.
     */
    public static final String BUILD_TYPE = "release";

    /**
     * The version name of this SDK.
     */
    public static final String SDK_VERSION = "2.66.2";
}
