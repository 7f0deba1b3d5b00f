package com.calberia.juxian.util;

/**
 * 打包配置: the enterprise this build is made for.
 */
public class PackConfig {
    private static final String ENTERPRISE_CODE = "calberia";
    private static final String APP_NAME = "聚现";

    public static String getEnterpriseCode() {
        return ENTERPRISE_CODE;
    }

    public static String getAppName() {
        return APP_NAME;
    }
}
