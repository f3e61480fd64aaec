package com.albelix.myfitapplib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.albelix.cityofsafety";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 482200;
    public static final String VERSION_NAME = "106.57";
    public static final boolean SHOW_LOGS = false;
}
