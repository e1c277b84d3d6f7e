package org.fenvotra.history;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.fenvotra.history";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 25;
  public static final String VERSION_NAME = "15";
  public static final boolean DEBUG_SERVER = false;
  public static final String API_HOST = "https://www.history-api.example";
  public static final String DEV_SERVER_COOKIE = "";
}
