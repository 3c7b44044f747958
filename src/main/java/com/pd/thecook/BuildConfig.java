package com.pd.thecook;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.pd.thecook";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 272;
    public static final String VERSION_NAME = "1.2.24";
}
