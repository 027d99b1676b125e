package app.buildconfig;

public final class BuildConfig {

  /**
   * 是否允许断点调试
   */
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.branevia.conference.phone";
  public static final String BUILD_TYPE = "release";
}
