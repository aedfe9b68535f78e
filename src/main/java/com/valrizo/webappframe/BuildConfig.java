package com.valrizo.webappframe;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APP_ID = "exampleapp.a1.b22.c6";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TOKEN = "1586190405571exampleapp.a1.b22.c6";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";

  public static final String LOGIN_URL = "https://webapp.example/dist/pages/login.html";

  public static final String DEFAULT_STATE = "0";

}
