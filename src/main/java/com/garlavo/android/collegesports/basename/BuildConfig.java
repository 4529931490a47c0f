package com.garlavo.android.collegesports.basename;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.garlavo.android.collegesports.usf2012.free";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "usf2012.free";
    public static final int VERSION_CODE = 75;
    public static final String VERSION_NAME = "6.0909";
}
