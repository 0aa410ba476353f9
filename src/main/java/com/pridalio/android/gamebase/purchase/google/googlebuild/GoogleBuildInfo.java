package com.pridalio.android.gamebase.purchase.google.googlebuild;

/**
 * 패키지 및 SDK 버전 등의 기본 정보를 제공하기위한 클래스입니다.<br />
 */
public final class GoogleBuildInfo {

    /**
     * SDK 버전 정보입니다.
     */
    public static final String SDK_VERSION = "2.66.2";

    /**
     * debug 빌드인지 확인 가능합니다.
     */
    public static final boolean DEBUG = false;

    /**
     * 패키지명입니다.
     */
    public static final String PACKAGE_NAME = "com.pridalio.android.gamebase.purchase.gg";

    /**
     * 빌드 타입입니다.
     */
    public static final String BUILD_TYPE = "release";
}
