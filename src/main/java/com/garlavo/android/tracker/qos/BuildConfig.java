package com.garlavo.android.tracker.qos;

@SuppressWarnings("deprecation")
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.garlavo.android.tracker.qos";
    @Deprecated
    public static final String PACKAGE_NAME = APPLICATION_ID;
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "";
}
