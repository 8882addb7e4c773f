package com.zenrenor.algorithm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.zenrenor.algorithm";
    public static final String BUILD_TYPE = "release";
    public static final boolean buildTypeIsRelease = true;
}
