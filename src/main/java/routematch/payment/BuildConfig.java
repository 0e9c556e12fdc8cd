package routematch.payment;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.quatelin.payment.debug";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "payPre";
  public static final int VERSION_CODE = 802;
  public static final String VERSION_NAME = "4.2.11";
  // Fields from the variant
  public static final String AGENCY_VALUE = "pay";
  public static final String ENVIRONMENT = "preproduction";
  // Fields from product flavor: pay
  public static final String FLAVOR_client = "pay";
  // Fields from product flavor: pre
  public static final String FLAVOR_server = "pre";
}
