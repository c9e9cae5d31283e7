package obtabex.com.uploadimageOffline;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "obtabex.com.uploadimageOffline";
  public static final String BUILD_TYPE = "Goreport";
  public static final int VERSION_CODE = 59;
  public static final String VERSION_NAME = "5.0.4";
}
