/*
 * Sends the text part of a dynamic post to the upload endpoint with the user session, the post's
 * id and content. On a 200 code it reads the id the server returns and hands it, with the photo
 * paths, to UploadDynamicPhotoManager for the image upload. Any other code, a parse failure or a
 * network error shows a toast and closes the progress dialog. startUploadService must fill the
 * static fields before the service receives its start command, since that command reads them.
 */
package com.calberia.juxian.service;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.calberia.juxian.Manager.UploadDynamicPhotoManager;
import com.calberia.juxian.bean.UploadEntity;
import com.calberia.juxian.bean.UploadInfo;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UploadDynamicPhotoService extends Service {
    private String TAG = "UploadPhotoService";
    private static Context mContext;
    private static UploadInfo mUploadInfo;
    private int upLoadId;
    private static ArrayList<UploadEntity> mPathList;
    private static ProgressDialog mDialog;

    /**
     * Inputs are passed through static fields, not intent extras. Each call overwrites them; each
     * start command takes them as it posts its request, so an upload still in flight keeps its own.
     */
    public static void startUploadService(Context context, UploadInfo uploadInfo, ArrayList<UploadEntity> pathList, ProgressDialog dialog) {
        mContext = context;
        mUploadInfo = uploadInfo;
        mPathList = pathList;
        mDialog = dialog;
        context.startService(new Intent(context, UploadDynamicPhotoService.class));
    }

    public static void stopUploadService(Context context) {
        mContext = context;
        context.stopService(new Intent(context, UploadDynamicPhotoService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    public class SimpleBinder extends Binder {
        public UploadDynamicPhotoService getService() {
            return UploadDynamicPhotoService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Each start command sends one request, so calling startUploadService twice posts the text
        // twice.
        upLoadImageTextAllMessage();

        return super.onStartCommand(intent, flags, startId);
    }

    private void upLoadImageTextAllMessage() {
        final Context context = mContext;
        final ArrayList<UploadEntity> pathList = mPathList;
        final ProgressDialog dialog = mDialog;
        RequestParams params = new RequestParams(Constants.URL_UP_DYNAMIC);
        final String session = LoginUtils.getUserSession(mContext);
        // mUploadInfo is read without a null check, so it must be set before the service starts.
        int id = mUploadInfo.getId();
        // only log whether a session exists, never its value
        LogUtils.i(TAG, "session" + (session != null ? " present" : " missing"));
        params.addBodyParameter("sessionid", session);
        params.addBodyParameter("id", "" + id);
        params.addBodyParameter("type", "2");
        params.addBodyParameter("content", mUploadInfo.getContent());
        // Logs the request parameters under the tag before sending.
        CommonUtils.logRequestParameters(params, TAG + "资源入库");
        x.http().post(params, new Callback.CommonCallback<String>() {
            private String message;
            private int status = -1;

            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "资源入库请求地址:" + Constants.URL_UP_DYNAMIC + "\n请求结果:" + result);

                try {
                    JSONObject root = new JSONObject(result);
                    // getString throws when "message" is absent. The catch below then skips the
                    // photo upload and dismisses the dialog.
                    message = root.getString("message");
                    // optInt returns 0 when "code" is absent, which sends the response to the
                    // error branch with its message.
                    status = root.optInt("code");
                    if (status == 200) {
                        LogUtils.i(TAG, "资源入库成功");
                        // A 200 response lacking result or its id throws JSONException here and
                        // ends in the catch below.
                        JSONObject jsonResult = root.getJSONObject("result");
                        // The id returned by the server, not the id sent with the request, becomes
                        // the key for the photo upload.
                        upLoadId = jsonResult.getInt("id");
                        UploadDynamicPhotoManager.getObservable().upLoadNow(upLoadId, context, pathList);
                    } else {
                        LogUtils.i(TAG, "资源入库出错" + message);
                        Toast.makeText(x.app(), message, Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(x.app(), "发布失败", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.i(TAG, "资源入库onError");
                // The application context lets the toast show even after the calling screen has
                // gone.
                Toast.makeText(x.app(), "网络连接不可用，请稍后重试", Toast.LENGTH_LONG).show();
                // Checking that the dialog exists and is showing avoids dismissing one that is
                // null or already closed.
                if(dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogUtils.i(TAG, "资源入库onCancelled");
            }

            @Override
            public void onFinished() {
                LogUtils.i(TAG, "资源入库onFinished");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }
}
