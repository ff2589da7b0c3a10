package it.lannorio.androidnotizie;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "it.lannorio.androidnotizie";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "playstorePlaystoreNewAPI";
  public static final String FLAVOR_appstore = "playstore";
  public static final String FLAVOR_platform = "playstoreNewAPI";
  public static final int VERSION_CODE = 72;
  public static final String VERSION_NAME = "3.1.0";
}
