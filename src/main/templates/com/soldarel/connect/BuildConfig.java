package com.soldarel.connect;

/** Build settings, filled in from pom.xml's properties. */
public final class BuildConfig {
    public static final boolean DEBUG = "${app.buildType}".equals("debug");
    public static final String APPLICATION_ID = "com.soldarel.connect";
    public static final String BUILD_TYPE = "${app.buildType}";
    public static final String FLAVOR = "${app.flavor}";
    public static final int VERSION_CODE = ${app.versionCode};
    public static final String VERSION_NAME = "${app.versionName}";
    public static final String APP_NAME = "${app.flavor}";
    public static final String NAME = "soldarel_connect";
    public static final String SOLDAREL_CONNECT = "soldarel_connect";
    public static final String HEALTH_AVENUE = "health_avenue";
    public static final String DR_RITESHS_CLINIC = "dr_riteshs_clinic";
    public static final String TWACHA = "twacha";
    /** The app's backend: the stand-in in stubs/backend listens here on this machine. */
    public static final String API_BASE_URL = "${api.baseUrl}";
    /** The lab-order service (served by the same stand-in). */
    public static final String LAB_BASE_URL = "${lab.baseUrl}";
}
