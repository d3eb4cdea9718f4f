package com.evvirio.aungmyin;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.evvirio.aungmyin";
    public static final String BASE_URL = "https://learning.example/api/";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "";
    public static final boolean LOG_ENABLE = false;
    public static final int VERSION_CODE = 223;
    public static final String VERSION_NAME = "2.1.7";
}
