/*
 * The signed-in user as Gson reads it from one JSON object: ids, nickname, session id, phone,
 * token, avatar, company name and id, module and a nested ShareBean. Everything is read-only after
 * parsing. companyid is an int, so a missing key reads as 0.
 */
package com.calberia.juxian.bean;

import com.google.gson.Gson;

/**
 * 登录用户 (the result of URL_LOGIN, URL_WX_LOGIN and URL_USER_INFO)
 */
public class UserBean {
    private String userid;
    private String nickname;
    private String sessionid;
    private String phone;
    private String token;
    private String avatar;
    private String company;
    private int companyid;
    private String module;
    private ShareBean share;

    /**
     * The nested share object is mapped onto ShareBean by its field names.
     */
    public static UserBean objectFromData(String json) {
        return new Gson().fromJson(json, UserBean.class);
    }

    public String getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        return token;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCompany() {
        return company;
    }

    public int getCompanyid() {
        return companyid;
    }

    public String getModule() {
        return module;
    }

    public ShareBean getShare() {
        return share;
    }
}
