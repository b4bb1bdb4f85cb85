/**
 * Automatically generated file. DO NOT MODIFY
 */
package cn.com.britevel.oa;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "cn.com.britevel.oa";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  // Fields from build type: debug
  public static final Integer ENVIRONMENT = 0;
  public static final boolean ISLOG = true;
}
