/*
 * Receives a finished third-party sign-in's id, names and url; the WeChat form also carries an
 * openid.
 */
package com.calberia.juxian.listener;

/**
 * 第三方登录回调
 */
public interface IThirdLoginListener {
    void onComplete(String thirdId, String thirdName, String name, String url);

    void onCompleteWX(String thirdId, String openid, String thirdName, String name, String url);
}
