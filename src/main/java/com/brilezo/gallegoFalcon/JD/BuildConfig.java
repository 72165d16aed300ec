package com.brilezo.gallegoFalcon.JD;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brilezo.gallegoFalcon.JD";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ads";
  public static final int VERSION_CODE = 121;
  public static final String VERSION_NAME = "1.2.1";
}
