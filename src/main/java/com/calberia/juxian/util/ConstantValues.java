package com.calberia.juxian.util;

/**
 * 常量
 */
public class ConstantValues {
    /** The WeChat app id the app is registered with. */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /** The WeChat app secret, used to turn a sign-in code into a token. */
    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
}
