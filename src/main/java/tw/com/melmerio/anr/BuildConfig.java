package tw.com.melmerio.anr;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.com.melmerio.anr";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cn";
  public static final int VERSION_CODE = 57;
  public static final String VERSION_NAME = "2.6.0";
  public static final String ACCOUNT_TYPE = "cn.com.melmerio.anr.account";
  public static final String AUTHORITY = "cn.com.melmerio.anr.provider";
}
