package com.norsaza.luckmomdoctor;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.norsaza.luckmomdoctor";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "wandoujia";
    public static final int VERSION_CODE = 22;
    public static final String VERSION_NAME = "3.3";
}
