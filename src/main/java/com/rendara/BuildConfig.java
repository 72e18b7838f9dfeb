package com.rendara;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.rendara";
    public static final String BUILD_TYPE = "release";
    @Deprecated
    public static final String APPLICATION_ID = "com.rendara";
    
    public static final String METHOD_ACT = "1-1-1";
    /**
     * 登录接口
     */
    public static final String METHOD_LOGIN = "1-1-2";
    /**
     * 心跳接口
     */
    public static final String METHOD_HEART = "1-1-3";
    /**
     * 直播列表
     */
    public static final String METHOD_LIVE_LIST = "1-1-4";
    public static final String METHOD_APP_MARKET_METHOD = "1-1-5";
    public static final String METHOD_PAY = "1-1-6";
    /**
     * 点播列表
     */
    public static final String VOD_LIST_METHOD_ID = "1-1-7";
    /**
     * 回看接口
     */
    public static final String METHOD_PLAYBACK_LIST = "1-1-8";
    public static final String METHOD_FREE_RES_ID = "1-1-9";

    public static final String METHOD_VOD = "1-1-13";
    public static final String METHOD_VOD_229 = "1-1-30";
    public static final String METHOD_VOD_20273 = "1-1-31";

    /**
     * 接口版本
     */
    public static final String METHOD_VER = "V1";
    
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
    
    public static final String FLAVOR = "";
}
