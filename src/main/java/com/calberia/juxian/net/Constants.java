/*
 * Holds every server URL the app calls, each built by appending a fixed path to BASE_URL. Because
 * BASE_URL comes from System.getProperty, none of these fields are compile-time constants. They
 * are all computed once, in declaration order, when the class is first initialized, and callers
 * read them at run time. Pointing the app at another server only works if the property is set
 * before anything touches this class.
 */
package com.calberia.juxian.net;

/**
 * The server's addresses. Every URL is built from one base address, read from the system
 * property "juxian.server" (loopback by default).
 */
public class Constants {

    /**
     * Read once, at class initialization: a later System.setProperty call changes neither this
     * field nor any URL below. The loopback default applies when the property is unset.
     */
    public static final String BASE_URL = System.getProperty("juxian.server", "http://127.0.0.1:8099");

    /**
     * Every path starts with "/", so the property's value is expected without a trailing slash; a
     * value ending in "/" yields "//api/login".
     */
    public static final String URL_LOGIN = BASE_URL + "/api/login";
    public static final String URL_WX_LOGIN = BASE_URL + "/api/wx_login";
    public static final String URL_USER_INFO = BASE_URL + "/api/user_info";
    /**
     * PicTextFragment sends type=2 and sessionid here and reads its rows from the reply's "result"
     * array.
     */
    public static final String URL_DYNAMIC_NEW = BASE_URL + "/api/dynamic_new";
    public static final String URL_UPDATE_VER = BASE_URL + "/api/update_ver";
    public static final String URL_DYNAMIC_WORKGROUP = BASE_URL + "/api/dynamic_workgroup";
    public static final String URL_ACT_LIVE = BASE_URL + "/api/act_live";
    public static final String URL_ACT_DYNAMIC = BASE_URL + "/api/act_dynamic";
    public static final String URL_TOTOP = BASE_URL + "/api/totop";
    public static final String URL_UP_DYNAMIC = BASE_URL + "/api/up_dynamic";
    public static final String URL_UP_DYNAMIC_PHOTO = BASE_URL + "/api/up_dynamic_photo";
    public static final String URL_UP_DYNAMIC_VIDEO = BASE_URL + "/api/up_dynamic_video";
    public static final String URL_UPLOAD_SOURCE_VIDEO = BASE_URL + "/api/upload_source_video";
    /** Source videos: the list, and a new one (name, total chunks) whose id the chunks are sent with. */
    public static final String URL_SOURCE_VIDEO = BASE_URL + "/api/source_video";
    /**
     * VideoFragment posts sessionid, the file's name and its chunk count here, and reads the new
     * source's id from result.id before any chunk is sent.
     */
    public static final String URL_ADD_SOURCE_VIDEO = BASE_URL + "/api/add_source_video";
    /** An activity's head picture (HeadSetActivity). */
    public static final String URL_ACT_HEAD = BASE_URL + "/api/act_head";
    public static final String URL_MYTASK = BASE_URL + "/api/mytask";
    public static final String URL_MYTASK_DESC = BASE_URL + "/api/mytask_desc";
    public static final String URL_TASK_NUM = BASE_URL + "/api/task_num";
    public static final String URL_UPDATE_TASK = BASE_URL + "/api/update_task";
    public static final String URL_DELETE_TASK = BASE_URL + "/api/delete_task";
    public static final String URL_PUBLISH_TASK = BASE_URL + "/api/publish_task";
    public static final String URL_TASK_TYPE = BASE_URL + "/api/task_type";
    public static final String URL_XAUNTI_SHENHE = BASE_URL + "/api/xaunti_shenhe";
    public static final String URL_XAUNTI_NUM = BASE_URL + "/api/xaunti_num";
    public static final String URL_XAUNTI_ASSIGN = BASE_URL + "/api/xaunti_assign";
    public static final String URL_XAUNTI_CHECK = BASE_URL + "/api/xaunti_check";
    public static final String URL_XUANTI_UP = BASE_URL + "/api/xuanti_up";
    /**
     * These three names lack the URL_ prefix but are built on the same base address.
     */
    public static final String GET_XUANTI_EDIT = BASE_URL + "/api/get_xuanti_edit";
    public static final String GET_XUANTI_COLUMN = BASE_URL + "/api/get_xuanti_column";
    public static final String COLUMN_LIST = BASE_URL + "/api/column_list";
    public static final String URL_WX_BIND = BASE_URL + "/api/wx_bind";
    public static final String URL_WX_UNBIND = BASE_URL + "/api/wx_unbind";
    public static final String URL_CREATE_PERSONAL_LIVE = BASE_URL + "/api/create_personal_live";
    /** The WeChat sign-in service's calls (code to token and openid, then the profile), also on the base address. */
    public static final String URL_WX_ACCESS_TOKEN = BASE_URL + "/sns/oauth2/access_token";
    public static final String URL_WX_USER_INFO = BASE_URL + "/sns/userinfo";
    /** Plain pages opened in CommonWebActivity (JumpManager). */
    public static final String URL_FIND_PWD = BASE_URL + "/h5/find_pwd.html";
    public static final String URL_REGISTER_COMPANY = BASE_URL + "/h5/register_company.html";
    public static final String URL_REGISTER_ENTERPRISE = BASE_URL + "/h5/register_enterprise.html";
    public static final String URL_ABOUT_US = BASE_URL + "/h5/about_us.html";
}
