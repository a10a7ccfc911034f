package com.orange.airboxflybox;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.orange.labs.airboxlite";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "france";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.0";
  // Fields from build type: release
  public static final String VERSION_ID = "v1.0-15-gb1c8a5f";
}
