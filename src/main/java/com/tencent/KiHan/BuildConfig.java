package com.tencent.KiHan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tencent.KiHan";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1076076008;
  public static final String VERSION_NAME = "1.76.76.8";
}
