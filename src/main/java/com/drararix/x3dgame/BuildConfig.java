package com.drararix.x3dgame;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.drararix.x3dgame";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.0.5";
}
