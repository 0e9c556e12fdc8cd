package com.quatelin.rm_agency_info;

/**
 * Config names to make sure the right config string is set for the getAgencyUrl() service call.
 */
public class Config {
    /**
     * These strings are looked up as keys in an agency's data-centre URL map and must match those
     * keys exactly.
     */
    public static String CONFIG_DEV = "development";
    public static String CONFIG_CI = "ci";
    public static String CONFIG_INTEGRATION = "integration";
    public static String CONFIG_QA = "qa";
    public static String CONFIG_CLIENT_DEV = "clientdev";
    public static String CONFIG_MANUAL_TEST = "manualtest";
    public static String CONFIG_PERF = "performance";
    public static String CONFIG_DEMO = "demo";
    public static String CONFIG_STAGE = "stage";
    public static String CONFIG_PREPROD = "preproduction";
    public static String CONFIG_PROD = "production";
}
