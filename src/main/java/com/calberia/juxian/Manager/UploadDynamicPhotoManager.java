/*
 * Uploads every image of an already created photo post as its own multipart POST, and reports
 * progress to the observers of one shared instance. A caller registers as an observer and then
 * calls upLoadNow with the post id. Each reply either raises a counter shared by that call's
 * requests and notifies a percentage, or notifies 0. A cancelled request notifies nothing.
 */
package com.calberia.juxian.Manager;

import android.content.Context;

import com.calberia.juxian.bean.UploadEntity;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Singleton Observable that uploads a photo post's images, one request each, once the post exists.
 * Observers get an Integer: the share of the images stored so far (100 when all are), or 0 when
 * one fails.
 */
public class UploadDynamicPhotoManager extends Observable {
    private static final String TAG = "UploadDynamicPhotoManager";
    /**
     * Created on the first getObservable call and then kept for the process, so an observer stays
     * registered until it removes itself.
     */
    private static UploadDynamicPhotoManager observable;

    private UploadDynamicPhotoManager() {
    }

    public static UploadDynamicPhotoManager getObservable() {
        if (observable == null) {
            observable = new UploadDynamicPhotoManager();
        }
        return observable;
    }

    /**
     * Starts all requests at once without waiting for earlier ones, so replies may come in any
     * order. Only successes move the counter, so the reported share never goes down. With an empty
     * list the loop does not run and no observer is ever notified.
     */
    public void upLoadNow(int id, Context context, ArrayList<UploadEntity> images) {
        final int total = images.size();
        // A one-element array, so the anonymous callbacks of this call can all increment the same
        // counter.
        final int[] done = {0};
        for (int i = 0; i < total; i++) {
            RequestParams params = new RequestParams(Constants.URL_UP_DYNAMIC_PHOTO);
            params.setMultipart(true);
            params.addBodyParameter("sessionid", LoginUtils.getUserSession(context));
            params.addBodyParameter("id", "" + id);
            params.addBodyParameter("file", new File(images.get(i).getPath()));
            CommonUtils.logRequestParameters(params, TAG + "上传图片");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Stays 0 when the body is not JSON, so a malformed reply is treated like a
                    // non-200 code.
                    int code = 0;
                    try {
                        code = new JSONObject(result).optInt("code");
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "上传图片结果" + result);
                    }
                    if (code == 200) {
                        done[0]++;
                        // Integer division. With 3 images the successes report 33, then 66, then
                        // 100.
                        notifyProgress(done[0] * 100 / total);
                    } else {
                        // One failure reports 0, but the other requests keep running and may still
                        // notify afterwards.
                        notifyProgress(0);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtils.e(TAG, "上传图片出错" + ex.getMessage());
                    notifyProgress(0);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    private void notifyProgress(int progress) {
        // Without setChanged, Observable.notifyObservers does nothing. The int is boxed to an
        // Integer for the observers.
        setChanged();
        notifyObservers(progress);
    }
}
