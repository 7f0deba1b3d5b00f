/*
 * Uploads a video as numbered chunks to the source-video endpoint and tells Observable observers
 * the percentage the server reports. upload() stores the Part's id, total and extension, takes its
 * thumbnail or makes one from the file, and passes the chunk to upLoadNow(). upLoadNow() applies
 * the same retry-list filter as the dynamic uploader and posts asynchronously. A reply whose
 * status is 200 gives a percentage from the trunks in state 2. An HTTP or timeout failure adds the
 * chunk number to a retry list that getList() exposes; every failure notifies 0 and resets id to
 * -1.
 */
package com.calberia.juxian.Manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.calberia.juxian.bean.Part;
import com.calberia.juxian.bean.VideoLoadInfo;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.Uploader;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.task.Priority;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UploadVideoManager extends Observable implements Uploader {
    /**
     * Starts at 1 and is set back to 1 after observers receive 100.
     */
    private int progress = 1;


    /**
     * Created on the first getObservable() call and shared by all uploads.
     */
    private static UploadVideoManager observable;

    private String TAG = "UploadVideoManager";


    //  上传成功的个数
    private int completeNum = 0;

    /**
     * Taken from each Part but only written to the log in this class.
     */
    private int total;  //总共的上传次数

    //单例
    private UploadVideoManager() {
    }

    //获取实例
    public static UploadVideoManager getObservable() {
        if (observable == null) {
            observable = new UploadVideoManager();
        }
        return observable;
    }


    //获取进度
    public int getProgress() {
        return progress;
    }

    //存放上传失败的片段
    private ArrayList<String> failLoadList = new ArrayList<>();
    private Context context;

    /**
     * 视频的截图
     */
    private Bitmap bitmap = null;

    //获取视频截图
    public Bitmap getBitmap() {
        return bitmap;
    }


    //获得失败集合
    public ArrayList<String> getList() {
        // Returns the list itself, holding failed chunk numbers as strings such as "3", the form
        // upLoadNow() looks for in a Part's failList.
        return failLoadList;
    }

    /*
    * 资源id
    * */

    private int id = -1;

    /**
     * -1 before any upload and after any failed chunk; otherwise the id of the latest Part.
     */
    public int getId() {
        return id;
    }

    private String videoType;

    @Override
    public void upload(Part part) {
        String partName = part.getName();
        byte[] content = part.getContent();
        ArrayList<String> failList = part.getFailList();
        id = part.getId();
        total = part.getTotal();
        // The zero-based chunk index becomes the 1-based number used in the request and the retry
        // list.
        int trunkNumber = part.getTrunkNumber() + 1;
        context = part.getContext();
        String path = part.getPath();
        // The text after the last dot becomes the MIME subtype; with no dot, the whole path is
        // used.
        videoType = path.substring(path.lastIndexOf(".") + 1);

        // Each upload() call replaces the thumbnail with the Part's bitmap, or with a micro-size
        // frame taken from the video file when the Part has none.
        bitmap = part.getBitmap();
        if (bitmap == null)
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);

        upLoadNow(trunkNumber, failList, partName, content);
    }

    @Override
    public void done(String fileName, long partCount) {

    }

    private void upLoadNow(final int trunkNumber, ArrayList<String> failList, String partName, byte[] content) {
        //断点续传
        if (failList != null && failList.size() != 0) {
            String trunkNumberstr = String.valueOf(trunkNumber);
            boolean isLoadAgain = failList.contains(trunkNumberstr);
            LogUtils.i(TAG, "UploadVideoManager断点续传参数failList" + failList.toString());

            if (!isLoadAgain) {
                return;
            } else {
                LogUtils.i(TAG + "重新上传片段编号:", trunkNumber + "");
            }
        }
        // Same fields as the dynamic upload, but posted to a different endpoint.
        RequestParams entity = new RequestParams(Constants.URL_UPLOAD_SOURCE_VIDEO);
        entity.setMultipart(true);

        entity.setConnectTimeout(60 * 1000);
        entity.setPriority(Priority.BG_LOW);
        String sessionid = LoginUtils.getUserSession(context);
        entity.addBodyParameter("sessionid", sessionid);
        entity.addBodyParameter("sourceid", id + "");
        entity.addBodyParameter("trunk", trunkNumber + "");
        entity.addBodyParameter("file", content, "video/" + videoType, partName);
        LogUtils.i("文件路径", ",文件类型:juxian_video/" + videoType + ",total" + total + ",content" + content.length);
        CommonUtils.logRequestParameters(entity, TAG + "立即上传");

        x.http().post(entity, new Callback.ProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {


                parseJson(result);
                LogUtils.e(TAG, "上传成功(上传视频)请求地址:" + Constants.URL_UPLOAD_SOURCE_VIDEO + "\n" + "请求结果:" + result);
            }


            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

                // Only HTTP errors and socket timeouts put the chunk in the retry list; any other
                // error is just logged, so that chunk is never offered for retry here.
                if (throwable instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) throwable;
                    String responseMsg = httpEx.getMessage();
                    failLoadList.add(trunkNumber + "");
                    LogUtils.e("上传出错", "HttpException" + responseMsg + "出错的片段" + trunkNumber);
                } else if (throwable instanceof SocketTimeoutException) {
                    SocketTimeoutException timeoutEx = (SocketTimeoutException) throwable;
                    String responseMsg = timeoutEx.getMessage();
                    failLoadList.add(trunkNumber + "");
                    LogUtils.e("上传出错", "TimeoutException" + responseMsg + "出错的片段" + trunkNumber);

                } else {                  // 其他错误
                    LogUtils.e("上传出错", "onError()" + throwable.getMessage() + "出错的片段" + trunkNumber);
                }
                // Observers receive 0 for every kind of failure.
                UploadVideoManager.this.setChanged();
                UploadVideoManager.this.notifyObservers(0);
                // Clears the id until the next upload() copies it again from a Part.
                id = -1;

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                LogUtils.i("取消上传", "onCancelled");
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
                LogUtils.i("等待上传", "onWaiting");

            }

            @Override
            public void onStarted() {
                LogUtils.i("开始上传", "onStarted" + Thread.currentThread().getName());
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // This per-chunk percentage is only logged.
                int progress = (int) (100 * current / total);
                LogUtils.i("当前片" + trunkNumber + "正在上传", progress + "");
            }

        });
    }


    // 解析json
    private void parseJson(String json) {
        int num = 0;

        try {
            JSONObject reply = new JSONObject(json);
            // This endpoint's reply carries its result code under "status", not "code".
            int code = reply.getInt("status");
            if (code == 200) {
                JSONObject result = reply.getJSONObject("result");
                JSONArray trunkJson = result.getJSONArray("trunk");
                List<VideoLoadInfo> videoLoadInfos = VideoLoadInfo.arrayVideoLoadInfoFromData(trunkJson.toString());
                for (int i = 0; i < videoLoadInfos.size(); i++) {
                    if (videoLoadInfos.get(i).getState() == 2) {
                        num++;
                    }
                }
                // Integer share of trunks in state 2, e.g. 1 of 4 gives 25; with no maximum kept,
                // a later reply with fewer finished trunks lowers the value.
                progress = num * 100 / videoLoadInfos.size();
                UploadVideoManager.this.setChanged();
                UploadVideoManager.this.notifyObservers(progress);
                // The reset comes after notification, so observers still see 100.
                if (progress == 100) {
                    progress = 1;
                }
                LogUtils.i(TAG, "上传进度---->" + progress);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
