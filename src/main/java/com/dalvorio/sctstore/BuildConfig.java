package com.dalvorio.sctstore;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.gxal.qqg";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "1.0.2";
    public static final String HTTP_ROOT = "http://api.sample-store.example/";
    public static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
}
