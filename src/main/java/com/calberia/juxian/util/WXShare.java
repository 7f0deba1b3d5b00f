package com.calberia.juxian.util;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信文本分享
 */
public class WXShare {
    private static WXShare instance;
    private final IWXAPI api;

    private WXShare(Context context) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), ConstantValues.WX_APP_ID, true);
        api.registerApp(ConstantValues.WX_APP_ID);
    }

    public static synchronized WXShare getInstance(Context context) {
        if (instance == null) {
            instance = new WXShare(context);
        }
        return instance;
    }

    /**
     * @param timeline true for the moments, false for a friend
     */
    public void shareText(boolean timeline, String text) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage msg = new WXMediaMessage(textObject);
        msg.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "text" + System.currentTimeMillis();
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
