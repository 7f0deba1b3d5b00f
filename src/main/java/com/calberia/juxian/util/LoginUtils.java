/*
 * Stores the signed-in user's fields in the private preferences file "user_info", one key per
 * field. Every helper opens the file again through sp, so callers need only a Context. Unset
 * strings read as "", the company id as 0 and the login flag as false. Writes use apply, which
 * updates memory at once and saves to disk in the background, so a read right after a set already
 * sees the new value.
 */
package com.calberia.juxian.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录用户信息 (SharedPreferences "user_info"). Each value has one key; the two spellings the
 * callers use (setUserCompanyId/getUserCompanyid, setUserUrl/getUserurl) share it.
 */
public class LoginUtils {
    /**
     * The login state is its own boolean flag; it is not worked out from whether a token or
     * session is stored.
     */
    private static final String LOGIN = "is_login";
    private static final String USER_ID = "user_id";
    private static final String USER_NAME = "user_name";
    private static final String USER_TOKEN = "user_token";
    private static final String USER_SESSION = "user_session";
    private static final String USER_PHONE = "user_phone";
    private static final String USER_AVATAR = "user_avatar";
    private static final String USER_PWD = "user_pwd";
    private static final String USER_COMPANY = "user_company";
    /**
     * Stored as an int, unlike the other fields, so reading this key with getString would throw
     * ClassCastException.
     */
    private static final String USER_COMPANY_ID = "user_company_id";
    private static final String USER_COMPANY_MODULE = "user_company_module";
    /**
     * The share fields use the user_share_* keys even though the methods are named getUserLogo,
     * getUserTitle and so on; changing these strings would stop already saved values from being
     * read.
     */
    private static final String USER_LOGO = "user_share_logo";
    private static final String USER_TITLE = "user_share_title";
    private static final String USER_SUMMARY = "user_share_summary";
    private static final String USER_URL = "user_share_url";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        // The "" default lets callers test for emptiness without null checks; CommonUtils.isNull
        // treats "" as empty too.
        return sp(context).getString(key, "");
    }

    private static void set(Context context, String key, String value) {
        // apply returns no result and does not block the caller on disk I/O.
        sp(context).edit().putString(key, value).apply();
    }

    public static boolean isLogin(Context context) {
        return sp(context).getBoolean(LOGIN, false);
    }

    public static void setLogin(Context context, boolean login) {
        sp(context).edit().putBoolean(LOGIN, login).apply();
    }

    public static int getUserCompanyid(Context context) {
        return sp(context).getInt(USER_COMPANY_ID, 0);
    }

    public static void setUserCompanyId(Context context, int companyId) {
        sp(context).edit().putInt(USER_COMPANY_ID, companyId).apply();
    }

    /**
     * Each getter and setter pair must use the same key constant; a mismatch would split one field
     * across two keys.
     */
    public static String getUserId(Context context) { return get(context, USER_ID); }
    public static void setUserId(Context context, String v) { set(context, USER_ID, v); }
    public static String getUsername(Context context) { return get(context, USER_NAME); }
    public static void setUsername(Context context, String v) { set(context, USER_NAME, v); }
    public static String getUserToken(Context context) { return get(context, USER_TOKEN); }
    public static void setUserToken(Context context, String v) { set(context, USER_TOKEN, v); }
    public static String getUserSession(Context context) { return get(context, USER_SESSION); }
    public static void setUserSession(Context context, String v) { set(context, USER_SESSION, v); }
    public static String getUserPhone(Context context) { return get(context, USER_PHONE); }
    public static void setUserPhone(Context context, String v) { set(context, USER_PHONE, v); }
    public static String getUserAvatar(Context context) { return get(context, USER_AVATAR); }
    public static void setUserAvatar(Context context, String v) { set(context, USER_AVATAR, v); }
    public static void setUserPwd(Context context, String v) { set(context, USER_PWD, v); }
    public static String getUserCompany(Context context) { return get(context, USER_COMPANY); }
    public static void setUserCompany(Context context, String v) { set(context, USER_COMPANY, v); }
    public static String getUserCompanyModule(Context context) { return get(context, USER_COMPANY_MODULE); }
    public static void setUserCompanyModule(Context context, String v) { set(context, USER_COMPANY_MODULE, v); }
    public static String getUserLogo(Context context) { return get(context, USER_LOGO); }
    public static void setUserLogo(Context context, String v) { set(context, USER_LOGO, v); }
    public static String getUserTitle(Context context) { return get(context, USER_TITLE); }
    public static void setUserTitle(Context context, String v) { set(context, USER_TITLE, v); }
    public static String getUserSummary(Context context) { return get(context, USER_SUMMARY); }
    public static void setUserSummary(Context context, String v) { set(context, USER_SUMMARY, v); }
    public static String getUserurl(Context context) { return get(context, USER_URL); }
    public static void setUserUrl(Context context, String v) { set(context, USER_URL, v); }
}
