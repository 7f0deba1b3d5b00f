/*
 * Sends a video to the server as chunks, one multipart POST per chunk, and reports progress for
 * each source id to Observable observers. upload() copies the Part's id, chunk number, total and
 * file extension into shared fields, lists the id and registers a 0 entry in the progress map. It
 * then calls upLoadNow(), which skips chunks missing from a non-empty retry list and posts the
 * others asynchronously. A successful reply goes to parseJson(), which turns the trunks with state
 * 2 into a percentage that only rises per id, stores it and notifies observers. A failure records
 * the chunk number, removes the id from the id list and notifies 0.
 */
package com.calberia.juxian.Manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.calberia.juxian.bean.Part;
import com.calberia.juxian.bean.VideoLoadInfo;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.Uploader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.task.Priority;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UploadDynamicVideoManager extends Observable implements Uploader {
    /**
     * Starts at 1, and parseJson() sets it back to 1 after reporting 100, while currentProgress
     * and the map keep 100.
     */
    private int progress = 1;
    private int currentId;  //当前正在上传id

    /**
     * The single instance is created on the first getObservable() call, and every upload shares
     * its fields, so callbacks read the values of the latest upload() call.
     */
    private static UploadDynamicVideoManager observable;

    private String TAG = "UploadVideoManager";

    private int uploadNum = 0;

    //  上传成功的个数
    private int successNum = 0; //上传成功的次数 用来判断全部上传成功

    /**
     * Taken from each Part; onSuccess() resets successNum to 0 on reaching it, e.g. with total 5
     * the fifth success sets it back to 0.
     */
    private int total;  //总共的上传次数

    //单例
    private UploadDynamicVideoManager() {
    }

    //获取实例
    public static UploadDynamicVideoManager getObservable() {
        if (observable == null) {
            observable = new UploadDynamicVideoManager();
        }
        return observable;
    }


    /**
     * Source ids in the order upload() first saw them, each listed once; onError() removes the
     * current id.
     */
    private List<Integer> idlist = new ArrayList<>();

    private int currentProgress = 0;

    /**
     * Maps a source id to the highest percentage parseJson() has stored for it; getMap() returns
     * this same map object.
     */
    private Map<Integer, Integer> mProgressMap = new ConcurrentHashMap<>();

    /**
     * 注册键值对进度
     *
     * @param id       参与的id
     * @param progress 当前进度
     */
    public void registerMap(int id, int progress) {
        // Only a missing id is added, so later chunks of the same id keep the progress already
        // reached instead of dropping back to 0.
        if (!mProgressMap.containsKey(id)) {
            mProgressMap.put(id, progress);
        }
    }

    public Map<Integer, Integer> getMap() {
        return mProgressMap;
    }


    public List<Integer> getIdList() {
        return idlist;
    }

    //上传失败的片段编号
    public List<Integer> getErrorList() {
        return errorList;
    }

    public int getCurrentID() {
        return currentId;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    //获取进度
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    List<String> list = new ArrayList<>();


    /**
     * Holds the 1-based numbers of failed chunks for every id together; no code in this class
     * clears it.
     */
    List<Integer> errorList = new ArrayList<>();

    private Context context;

    /**
     * 视频的截图
     */
    private Bitmap bitmap = null;

    //获取视频截图
    public Bitmap getBitmap() {
        return bitmap;
    }

    /*
    * 资源id
    * */

    private int id = -1;

    /**
     * -1 until the first upload(), then the id of the most recent Part.
     */
    public int getId() {
        return id;
    }

    private String videoType;
    private String videoPath;

    @Override
    public void upload(Part part) {
        String partName = part.getName();
        byte[] content = part.getContent();
        ArrayList<String> failList = part.getFailList();
        id = part.getId();
        currentId = part.getId();
        // Listed once, however many chunks are sent, so that a failure takes it off the list.
        if (!idlist.contains(id)) {
            idlist.add(id);
        }
        registerMap(id, 0);
        total = part.getTotal();
        // The Part's chunk index is zero-based, but the server and the retry list use 1-based
        // numbers, so index 0 is sent as trunk 1.
        int trunkNumber = part.getTrunkNumber() + 1;
        context = part.getContext();
        String path = part.getPath();
        videoPath = part.getPath();
        // The text after the last dot becomes the MIME subtype, e.g. "a.mp4" gives "mp4"; with no
        // dot, lastIndexOf returns -1 and the whole path is used.
        videoType = path.substring(path.lastIndexOf(".") + 1);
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
        RequestParams entity = new RequestParams(Constants.URL_UP_DYNAMIC_VIDEO);

        entity.setMultipart(true);
        entity.setPriority(Priority.BG_LOW);
        // The session, the source id and the 1-based chunk number identify the chunk to the
        // server; the file part carries the chunk bytes under partName.
        String sessionid = LoginUtils.getUserSession(context);
        entity.addBodyParameter("sessionid", sessionid);
        entity.addBodyParameter("sourceid", id + "");
        entity.addBodyParameter("trunk", trunkNumber + "");
        entity.addBodyParameter("file", content, "video/" + videoType, partName);
        entity.setConnectTimeout(60 * 1000);
        LogUtils.i("文件路径", ",文件类型:juxian_video/" + videoType + ",total" + total + ",content" + content.length);
        CommonUtils.logRequestParameters(entity, TAG + "立即上传");

        // The post is asynchronous; trunkNumber is captured per chunk, but id and other fields are
        // read when the callback runs.
        x.http().post(entity, new Callback.ProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Counts successes over a cycle of total chunks; it is only logged and reset, and
                // progress comes from the reply instead.
                successNum++;
                LogUtils.e(TAG, "上传成功的个数" + successNum);
                if (successNum == total) {
                    successNum = 0;
                }

                parseJson(result);
                LogUtils.i(TAG, "上传成功(上传视频)请求地址:" + Constants.URL_UP_DYNAMIC_VIDEO + "\n" + "请求结果:" + result);
            }


            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                LogUtils.e("上传出错", "onError()" + throwable.getMessage());

                // On failure the chunk's number is kept for a retry, the last id set by upload()
                // becomes current again and leaves the id list (a row listed later shows the
                // failure), and observers receive 0.
                currentId = id;
                errorList.add(trunkNumber);
                idlist.remove(Integer.valueOf(id));
                UploadDynamicVideoManager.this.setChanged();
                UploadDynamicVideoManager.this.notifyObservers(0);
                LogUtils.e("上传出错的个数", "onError()" + errorList.size() + "出差错的是" + trunkNumber);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                LogUtils.e("取消上传", "onCancelled");
            }

            @Override
            public void onFinished() {
                LogUtils.e("上传完成", "onFinished");
            }

            @Override
            public void onWaiting() {
                LogUtils.e("等待上传", "onWaiting");

            }

            @Override
            public void onStarted() {
                LogUtils.e("开始上传", "onStarted" + Thread.currentThread().getName());
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // This per-chunk percentage is only logged; observers are notified from
                // parseJson() and onError() alone.
                int progress = (int) (100 * current / total);
                LogUtils.e("当前片" + trunkNumber + "正在上传", progress + "");
                LogUtils.e("当前的进度===============>" + current);
                LogUtils.e("当前的总进度===============>" + total);
            }

        });
    }


    //    {"code":200,"message":"上传成功","result":{"sourceid":1231,"trunk":[{"trunk_number":1,"state":1},{"trunk_number":2,"state":2}]}}
    // 解析json
    private void parseJson(String json) {
        int num = 0;

        try {
            // Expects the shape of the sample above; a code other than 200 changes nothing and
            // notifies no one, and malformed JSON is printed and ignored.
            JSONObject reply = new JSONObject(json);
            int code = reply.getInt("code");
            String message = reply.getString("message");
            if (code == 200) {
                JSONObject result = reply.getJSONObject("result");
                JSONArray trunkJson = result.getJSONArray("trunk");
                // This local id comes from the reply's sourceid and shadows the field, so
                // currentId and the map key follow the server, not the last Part.
                int id = result.getInt("sourceid");
                currentId = id;

                LogUtils.e("资源id-=================》", id + "");
                List<VideoLoadInfo> videoLoadInfos = VideoLoadInfo.arrayVideoLoadInfoFromData(trunkJson.toString());
                for (int i = 0; i < videoLoadInfos.size(); i++) {
                    if (videoLoadInfos.get(i).getState() == 2) {
                        num++;
                    }
                }

                LogUtils.e("message----------->", "信息" + message);
                // The share of trunks in state 2, by integer division: 2 of 3 gives 66.
                progress = num * 100 / videoLoadInfos.size();

                // Chunk replies can arrive out of order, so the progress of this id only rises.
                progress = Math.max(progress, mProgressMap.containsKey(id) ? mProgressMap.get(id) : 0);
                currentProgress = progress;
                mProgressMap.put(id, progress);
                UploadDynamicVideoManager.this.setChanged();
                UploadDynamicVideoManager.this.notifyObservers(progress);
                // Only the progress field is reset, so getProgress() returns 1 after completion
                // while observers have already received 100.
                if (progress == 100) {
                    setProgress(1);
                }
                LogUtils.i(TAG, "上传进度---->" + progress);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
