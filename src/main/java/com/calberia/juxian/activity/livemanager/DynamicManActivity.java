/*
 * Shows and manages the list of posts ("dynamics") for one live activity, whose id arrives as the
 * "id" intent extra. The list is fetched over HTTP with xUtils, parsed by processData into pinned
 * and ordinary MessageBean items, and held in mData, which the adapter displays. Pull-down,
 * pull-up, returns from the editors, adapter callbacks and unpinning all funnel into
 * getDataFromServer. The fields page and mPage together decide whether a response replaces the
 * list or is appended to it. Unpinning first posts to a separate endpoint and then reloads the
 * list from its onFinished callback.
 */
package com.calberia.juxian.activity.livemanager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.adapter.DynamicManAdapter;
import com.calberia.juxian.bean.DynamicBean;
import com.calberia.juxian.bean.MessageBean;
import com.calberia.juxian.bean.TopBean;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.pulltorefresh.PullToRefreshBase;
import com.calberia.juxian.util.CacheUtils;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.LoadingView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 功能：直播管理-动态管理
 */
public class DynamicManActivity extends BaseFragmentActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, DynamicManAdapter.MySetTopInterface {
    private String TAG = "DynamicManActivity-->";
    DynamicManActivity mActivity = this;
    private TextView topback, toptitle, addLive;
    private PopupWindow popupWindow;
    private DynamicManAdapter dynamicManAdapter;
    private LoadingView loadingView;
    private boolean mIsRefresh;
    private PtrClassicFrameLayout mPtrFrame;
    private ListView pullToRefreshListView;
    private ProgressDialog mDialog = null;
    private int actId;
    /**
     * Local page counter: 1 means the next parsed response replaces mData, and any other value
     * means it is appended. Each non-empty response with code 200 increments it.
     */
    private int page;
    private String session;
    /**
     * Owned by the activity and handed to the adapter, so every change to it must be followed by
     * notifyDataSetChanged or by attaching a new adapter.
     */
    private ArrayList<MessageBean> mData;//数据源
    private View mEmptyView;
    /**
     * Page number reported by the last server response. -1 means the request carries no "page"
     * parameter, and 0 is turned into 1 before loading more.
     */
    private int mPage;
    private ArrayList<TopBean> mTopData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_activity_dynamic_man);
        // Defaults to 0 when the extra is missing. It is sent as "id" with every list request and
        // passed on to each editor screen.
        actId = getIntent().getIntExtra("id", 0);
        init();
        setListener();
        // page and mPage must be reset before initdata runs, so that the first response replaces
        // the list instead of appending to it.
        page = 1;
        mPage = -1;
        Log.e("onResume------------>", "onResume");
        // The loading view stays up until the request callback calls loadSuccess or loadFailed.
        loadingView.loading();
        initdata();
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    private void init() {

        View popview = LayoutInflater.from(mActivity).inflate(R.layout.juxian_popwindow_layout, null);
        // Created here so that popupWindow is not null before the back button is pressed.
        // showPopwindow builds a fresh one each time the add button is tapped.
        popupWindow = new PopupWindow(popview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // 添加更新时间
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // 加载事件的处理
        mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // 上拉加载更多...
                LogUtils.i(TAG + "加载更多操作:", "PULL_FROM_END");
                // The server may report page 0. Bumping it to 1 avoids requesting page 0 again.
                if (mPage == 0) {
                    mPage = 1;
                }
                getDataFromServer(mPage, 0);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 下拉刷新数据
                page = 1;
                LogUtils.i(TAG + "刷新操作:", "PULL_FROM_START");
                mPage = -1;
                getDataFromServer(mPage, 0);
            }

            // The list is passed as the content view, so the scroll-position test uses the
            // ListView rather than the frame's child.
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // 以列表作为内容视图判断能否加载更多
                return super.checkCanDoLoadMore(frame, pullToRefreshListView, footer);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // 以列表作为内容视图判断能否刷新
                return super.checkCanDoRefresh(frame, pullToRefreshListView, header);
            }
        });
        // The header moves at 1/1.7 of the finger's travel.
        mPtrFrame.setResistance(1.7f);
        // The header must be pulled to 1.2 times its own height before releasing starts a refresh.
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        // 执行PtrFrameLayout复位所需的时间
        mPtrFrame.setDurationToClose(1000);
        // 释放后刷新，刷新时保持Header在视图中
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        pullToRefreshListView = (ListView) findViewById(R.id.pull_dynamic_list_view);
        loadingView = (LoadingView) findViewById(R.id.dynamic_loading_view);
        topback = (TextView) findViewById(R.id.my_top_back);
        topback.setTypeface(IconfontUtils.getTypeface(mActivity));
        toptitle = (TextView) findViewById(R.id.my_top_title);
        toptitle.setText("动态管理");
        addLive = (TextView) findViewById(R.id.my_add_live);
        addLive.setTypeface(IconfontUtils.getTypefaceHome(mActivity));
        addLive.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_theme_color));
        addLive.setVisibility(View.VISIBLE);
        session = LoginUtils.getUserSession(mActivity);
        mData = new ArrayList<MessageBean>();

        // mDialog is still null at this point.
        dynamicManAdapter = new DynamicManAdapter(mData, mActivity, mDialog);
        pullToRefreshListView.setAdapter(dynamicManAdapter);

    }


    private void setListener() {
        topback.setOnClickListener(this);
        addLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopwindow();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_top_back:
                // The popup is dismissed before finishing so it is not left attached to a closed
                // window.
                if (popupWindow != null || popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                finish();
                break;
            case R.id.ll_picture_up:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent intentphoto = new Intent(mActivity, PicTextActivity.class);
                intentphoto.putExtra("id", actId);
                // Request codes are 2 for picture-text, 1 for video and 0 for the header editor.
                // onActivityResult reloads only for codes 1, 2 and 3, and only when a result
                // intent is returned.
                startActivityForResult(intentphoto, 2);
                break;
            case R.id.ll_video_up:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent intentvideo = new Intent(mActivity, VideoActivity.class);
                intentvideo.putExtra("id", actId);
                startActivityForResult(intentvideo, 1);
                break;
            case R.id.ll_head_up:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent intent = new Intent(mActivity, HeadSetActivity.class);
                intent.putExtra("id", actId);
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }

    private void initdata() {
        getDataFromServer(-1, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent, as when the editor is backed out of, leaves the list untouched.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    page = 1;
                    loadingView.loading();
                    getDataFromServer(-1, 0);
                    break;
                case 2:
                    // 刷新
                    page = 1;
                    loadingView.loading();
                    getDataFromServer(-1, 0);
                    break;

                case 3:
                    // 刷新
                    page = 1;
                    loadingView.loading();
                    getDataFromServer(-1, 0);
                    break;

            }
        }
    }

    /**
     * 获取服务器端动态列表数据
     */
    private void getDataFromServer(int page, final int istop) {

        RequestParams params = new RequestParams(Constants.URL_ACT_DYNAMIC);
        String userSession = LoginUtils.getUserSession(mActivity);
        params.addBodyParameter("sessionid", userSession);
        params.addBodyParameter("id", actId + "");
        // The parameter shadows the page field. -1 omits "page" so the server picks the page,
        // while the field still controls replace versus append in processData.
        if (page != -1) {
            params.addBodyParameter("page", page + "");
        }
        CommonUtils.logRequestParameters(params, TAG + "请求参数：");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loadingView.loadSuccess();
                LogUtils.i(TAG, "请求地址：" + Constants.URL_ACT_DYNAMIC + "\n请求结果：" + result.toString());
                processData(result);
                // istop is 1 only when called from the unpin request after the server accepted it.
                if (1 == istop) {
                    ToastUtils.displayToast(mActivity, "已取消置顶");
                }
                // The raw response is cached under the endpoint URL, so the last successful list
                // is kept.
                CacheUtils.setCache(Constants.URL_ACT_DYNAMIC, result, mActivity);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingView.loadFailed();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success and error alike, so the pull header always closes
                // and any unpin progress dialog is dismissed.
                mPtrFrame.refreshComplete();
                dismissDialog();

            }
        });

        // The listener is set again on every request. Its retry explicitly sends page 0.
        loadingView.setOnFailedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataFromServer(0, 0);
            }
        });
    }

    private void processData(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString throws if "message" is absent. The catch below then leaves the list and
            // the page counters unchanged.
            String message = jsonObject.getString("message");
            int status = jsonObject.optInt("code");
            JSONObject resultobject = jsonObject.getJSONObject("result");

            JSONArray jsonMessage = resultobject.getJSONArray("message");
            JSONArray jsonTop = resultobject.getJSONArray("top");
            // The empty check runs before the status check, so an empty result shows the empty
            // layout even when code is not 200, and page is not advanced.
            if (jsonMessage.length() == 0 && jsonTop.length() == 0) {
                showEmptyLayout();
            } else {
                LogUtils.i(TAG, "resultobject:" + resultobject.toString());
                if (status == 200) {

                    DynamicBean dynamicBean = DynamicBean.objectFromData(resultobject.toString());

                    List<MessageBean> messageList = dynamicBean.getMessage();

                    //置顶
                    List<MessageBean> topList = dynamicBean.getTop();
                    int length = topList.size();
                    //设置置顶属性
                    for (int i = 0; i < messageList.size(); i++) {
                        messageList.get(i).setSetTop(false);
                    }
                    for (int j = 0; j < topList.size(); j++) {
                        topList.get(j).setSetTop(true);
                    }
                    // topList now holds the pinned items first, then the ordinary ones. Only the
                    // first-page branch uses this combined list.
                    topList.addAll(messageList);

                    // First page: mData is replaced in place on the same adapter, and the view
                    // scrolls to the top.
                    if (page == 1) {
                        mData.clear();
                        mData.addAll(topList);
                        dynamicManAdapter.setMySetTopInterface(this);
                        dynamicManAdapter.notifyDataSetChanged();
                        pullToRefreshListView.setSelection(0);
                        mPage = dynamicBean.getPage();
                    } else {
                        // Later pages append only the ordinary messages, so pinned items are not
                        // duplicated. For example, with 3 pinned items and page 2, the selection
                        // below is (2-1)*10+3 = 13, the first new row.
                        mData.addAll(messageList);
                        // A new adapter is attached over the same mData list, and the interface
                        // must be set again on it.
                        dynamicManAdapter = new DynamicManAdapter(mData, mActivity, mDialog);
                        dynamicManAdapter.setMySetTopInterface(this);
                        pullToRefreshListView.setAdapter(dynamicManAdapter);
                        // 定位到新加载页的起始位置（每页10条，加上置顶条数）
                        pullToRefreshListView.setSelection((page - 1) * 10 + length);
                        mPage = dynamicBean.getPage();
                    }
                    // After a first-page load page becomes 2, so the next response appends.
                    page++;


                } else {
                    // With a non-200 code the server message is shown, and mData and the counters
                    // keep their values.
                    ToastUtils.displayToast(mActivity, message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showPopwindow() {

        View popview = LayoutInflater.from(mActivity).inflate(R.layout.juxian_popwindow_layout, null);
        // The field is reassigned, so onClick and onDestroy act on the popup built most recently.
        popupWindow = new PopupWindow(popview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        LinearLayout pic = (LinearLayout) popview.findViewById(R.id.ll_picture_up);
        LinearLayout video = (LinearLayout) popview.findViewById(R.id.ll_video_up);
        LinearLayout head = (LinearLayout) popview.findViewById(R.id.ll_head_up);
        pic.setOnClickListener(this);
        video.setOnClickListener(this);
        head.setOnClickListener(this);

        // A background drawable is set so the focusable popup closes on touches outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // The popup drops down under the add button. Its three rows are handled by onClick in this
        // class.
        popupWindow.showAsDropDown(addLive);


    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // This callback mirrors the handlers set on mPtrFrame in init, using the same page and
        // mPage rules.
        mIsRefresh = true;
        final PullToRefreshBase.Mode mode = refreshView.getCurrentMode();
        switch (mode) {
            case PULL_FROM_START:
                // 刷新
                page = 1;
                LogUtils.i(TAG + "刷新操作:", "PULL_FROM_START");
                mPage = -1;
                getDataFromServer(mPage, 0);
                break;
            case PULL_FROM_END:
                // 加载下一页数据
                LogUtils.i(TAG + "加载更多操作:", "PULL_FROM_END");
                if (mPage == 0) {
                    mPage = 1;
                }
                getDataFromServer(mPage, 0);
                break;
        }
    }

    private void showEmptyLayout() {
        // A new empty view is inflated and added to the list's parent on each call, then
        // registered as the list's empty view.
        mEmptyView = LayoutInflater.from(mActivity).inflate(R.layout.juxian_empty_layout, null);
        TextView tv = (TextView) mEmptyView.findViewById(R.id.empty_tv);
        tv.setText("暂无动态");
        ImageView img = (ImageView) mEmptyView.findViewById(R.id.empty_img);
        img.setImageResource(R.mipmap.juxian_ic_list_empty);
        ((ViewGroup) pullToRefreshListView.getParent()).addView(mEmptyView);
        pullToRefreshListView.setEmptyView(mEmptyView);
    }

    //置顶
    @Override
    public void onClickSetTop(View v, int position) {
        // Pinning here changes only the local list order and flag.
        setTop(position);

    }

    //取消置顶
    @Override
    public void onClickCancleTop(int id, int position) {

        setCancleTop(id, position);

    }

    @Override
    public void onSuccess() {
        // The 100 ms delay posts the refresh after the current adapter callback returns.
        // autoRefresh then goes through onRefreshBegin, which resets page and mPage.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);

    }


    private void setTop(int position) {

        // The item is inserted at index 0, which shifts its old copy to position+1, where it is
        // then removed. For example, position 4 inserts at 0 and removes index 5.
        MessageBean messageTop = mData.get(position);
        messageTop.setSetTop(true);
        mData.add(0, messageTop);
        mData.remove(position + 1);
        dynamicManAdapter.notifyDataSetChanged();
        pullToRefreshListView.setSelection(0);
    }

    private void setCancleTop(int id, int position) {

        // The counters are reset first, so the reload started after the unpin request replaces the
        // whole list. mPage -1 makes that reload omit "page".
        mPage = -1;
        page = 1;
        getDataFromServerTop(id, 2);
        // The position is selected right away, before the asynchronous unpin and reload have
        // finished.
        pullToRefreshListView.setSelection(position);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (popupWindow != null || popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

    }

    /**
     * 提交置顶操作，完成后重新加载列表
     */
    private void getDataFromServerTop(int id, int action) {
        // Assigned here so that dismissDialog, called from the list request's onFinished, can
        // close it after the reload.
        mDialog = ProgressDialogUtils.creatUpdateProgressDialog(mActivity, true);
        RequestParams params = new RequestParams(Constants.URL_TOTOP);

        String userSession = LoginUtils.getUserSession(mActivity);
        params.addBodyParameter("sessionid", userSession);
        params.addBodyParameter("id", id + "");
        // Called from setCancleTop with action 2.
        params.addBodyParameter("action", action + "");

        CommonUtils.logRequestParameters(params, TAG + "请求参数：");

        x.http().get(params, new Callback.CommonCallback<String>() {
            // Defaults to 0, so the reload shows the "unpinned" toast only when the response had
            // code 200.
            private int istop;

            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "请求地址：" + Constants.URL_TOTOP + "\n请求结果：" + result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String message = jsonObject.getString("message");
                    if (jsonObject.optInt("code") == 200) {
                        istop = 1;
                    } else {
                        ToastUtils.displayToast(mActivity, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after both success and error, so the list reloads either way.
                // istop 1, set only when the server unpinned the post, makes the reload show the
                // "unpinned" toast.
                getDataFromServer(mPage, istop);

            }
        });
    }


    /**
     * 销毁dialog
     */
    public void dismissDialog() {
        // mDialog is null until the first unpin request, hence the null check.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
