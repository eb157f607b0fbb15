package info.done.nios4;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "info.done.nios4";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nios4";
  public static final int VERSION_CODE = 393;
  public static final String VERSION_NAME = "1.31.0";
  public static final long BUILD_TIMESTAMP = 1746455870894L;
}
