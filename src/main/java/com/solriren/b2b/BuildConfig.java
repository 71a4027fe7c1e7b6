package com.solriren.b2b;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solriren.b2b";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "live";
  public static final int VERSION_CODE = 92;
  public static final String VERSION_NAME = "2.0.0";
  public static final String API_HOST = "https://api.learning-service.example/";
}
