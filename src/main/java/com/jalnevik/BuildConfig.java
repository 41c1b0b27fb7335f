package com.jalnevik;

/**
 * 
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.khabarparsi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "khabarparsi";
  public static final int VERSION_CODE = 54;
  public static final String VERSION_NAME = "1.0.22";
}
