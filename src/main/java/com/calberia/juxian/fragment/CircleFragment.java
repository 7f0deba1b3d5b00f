/*
 * Shows a paged list of circle posts fetched from the server, with pull-down refresh and pull-up
 * load-more, and checks for a newer app version when attached. initViews sets up the pull frame,
 * list and loading view, then initData makes the first page-1 request. Each reply goes through
 * processData, which replaces or appends rows in mData and advances mPage. A refresh resets mPage
 * to 1 before requesting, a load-more requests the current mPage, and mPage only grows after a
 * non-empty successful page. The version check runs separately from onAttach and opens
 * DialogActivity when the server's version name is larger than the installed one.
 */
package com.calberia.juxian.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.dynamic.DialogActivity;
import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.adapter.CircleAdapter;
import com.calberia.juxian.bean.CircleBean;
import com.calberia.juxian.bean.Version;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.pulltorefresh.PullToRefreshBase;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.LoadingView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CircleFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        AdapterView.OnItemClickListener {
    /**
     * Bundle key under which the hidden flag is saved in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";

    private static final String TAG = "CircleFragment";

    private HomeActivity mActivity;
    private ListView mListView;// 展示数据的listview
    private PtrClassicFrameLayout mPtrFrame;
    private boolean mIsRefresh;
    private String userToken;
    private String session;
    /**
     * Next page to request: reset to 1 when a view is made or a refresh starts, and incremented
     * after each non-empty page is shown.
     */
    private int mPage = 1;
    private ArrayList<CircleBean> mData;// 服务器返回封装到item中的数据
    private CircleAdapter mAdapter;
    private View mEmptyView;
    private boolean isListViewFresh;

    private LoadingView loadingView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //恢复之前保存的状态。
        if (savedInstanceState != null) {
            // A recreated fragment reapplies its saved hidden flag in its own transaction, so it
            // comes back hidden or shown as it was before.
            boolean isSupportHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isSupportHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {  //Save 当前 Fragment 的状态
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }

    /**
     * One shared instance is created on the first call and reused until it is detached, so fields
     * such as mPage and mData outlive any single view.
     */
    private static CircleFragment circleFragment;

    public static CircleFragment getCircleFragment() {
        if (circleFragment == null) {
            circleFragment = new CircleFragment();
        }
        return circleFragment;
    }

    /** The shared instance goes with the home screen it was on; the next home screen gets a new one. */
    @Override
    public void onDetach() {
        super.onDetach();
        if (circleFragment == this) {
            circleFragment = null;
        }
    }

    private void getToken() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The version check starts on each attach, before any view exists; its reply later uses
        // getActivity() to read the installed version and to launch the dialog.
        checkVersion();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mActivity = (HomeActivity) getActivity();
        View view = inflater.inflate(R.layout.juxian_fragment_circle, container, false);
        LogUtils.i(TAG, "onCreateView");
        mPage = 1;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.i(TAG, "onViewCreated");
        // initData requests page 1 directly, and this reset makes processData treat that reply as
        // page 1, replacing mData rather than appending to it.
        mPage = 1;
        // The order matters: setListener and the request callbacks use mListView and loadingView,
        // which initViews assigns.
        initViews(view);
        initData();
        setListener();
    }

    private void setListener() {
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        mIsRefresh = true;
        // Handles the PullToRefreshBase callback: PULL_FROM_START restarts at page 1, while
        // PULL_FROM_END asks for the current mPage, the page after the last one shown.
        PullToRefreshBase.Mode mode = refreshView.getCurrentMode();
        switch (mode) {
            case PULL_FROM_START:
                mPage = 1;
                LogUtils.i(TAG + "刷新操作:", "PULL_FROM_START");
                getDataFromServer(mPage);
                break;
            case PULL_FROM_END:
                LogUtils.i(TAG + "加载更多操作:", "PULL_FROM_END");
                getDataFromServer(mPage);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e("onResume", "是否resume" + mActivity.getRefreshId());
        // A refresh id of 1 from HomeActivity makes the list jump to the top and posts an
        // automatic refresh on the frame, which goes through onRefreshBegin and so reloads page 1.
        if (mActivity.getRefreshId() == 1) {
            mListView.setSelection(0);
            mPtrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrame.autoRefresh();
                }
            }, 100);

        }
    }

    private void initViews(View view) {
        /**********下拉刷新控件通用*************/
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // The handler drives both directions: pulling down resets mPage and reloads page 1,
        // pulling up loads mPage. Each request's onFinished closes the header or footer again.
        mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                LogUtils.i(TAG+"加载更多操作:", "PULL_FROM_END");
                getDataFromServer(mPage);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPage = 1;
                LogUtils.i(TAG+"刷新操作:", "PULL_FROM_START");
                getDataFromServer(mPage);
            }


            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Both checks pass mListView as the content, so the default checks test whether
                // the list itself can still scroll that way, and a pull starts only once it is at
                // its start or end.
                return super.checkCanDoLoadMore(frame, mListView, footer);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, mListView, header);
            }
        });
        /**
         * 一些可以供使用的自定义属性的Getter / Setter
         */
        mPtrFrame.setResistance(1.7f);
        // The pull must reach 1.2 times the header height; with pull-to-refresh off the refresh
        // starts on release, the header stays shown while loading, and it takes 1000 ms to close.
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        // mListView is assigned after the handler is set, which works because the handler only
        // reads it when a pull is checked.
        mListView = (ListView) view.findViewById(R.id.circle_list_view);
        mListView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        // The loading view stays in its loading state until the first request succeeds or fails.
        loadingView.loading();

    }

    private void initData() {
        userToken = LoginUtils.getUserToken(mActivity);
        session = LoginUtils.getUserSession(mActivity);

        mData = new ArrayList<>();
        // mData is created before the request so processData always has a list to fill.
        getDataFromServer(1);
    }

    private void getDataFromServer(int page) {
        RequestParams params = new RequestParams(Constants.URL_DYNAMIC_NEW);
        // The session is read afresh for each request instead of using the session field set in
        // initData.
        String userSession = LoginUtils.getUserSession(mActivity);
        params.addBodyParameter("sessionid", userSession);
        params.addBodyParameter("page", "" + page);
        CommonUtils.logRequestParameters(params, TAG + "请求参数：");
        // The request runs asynchronously; its callbacks run after this method has returned and
        // set the retry listener.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                loadingView.loadSuccess();
                LogUtils.e(TAG, "请求地址：" + Constants.URL_DYNAMIC_NEW + "\n" + "请求结果：" + result.toString());
                processData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e("出错的原因", ex.toString());
                loadingView.loadFailed();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success and after error alike, so the pull header or
                // footer is closed in both cases.
                mPtrFrame.refreshComplete();
            }
        });

        // Tapping the failure view retries with page 1.
        loadingView.setOnFailedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataFromServer(1);
            }
        });

    }

    private void processData(String data) {
        try {
            JSONObject root = new JSONObject(data);
            // getString throws if message is missing, and getJSONArray throws if result is missing
            // or not an array; either ends in the catch below and leaves the rows as they were.
            String message = root.getString("message");
            int status = root.optInt("status");
            JSONArray resultArray = root.getJSONArray("result");
            LogUtils.i(TAG, "resultArray:" + resultArray.length());
            // An empty result array shows the empty layout whatever the status, so a load-more
            // past the last page also lands here.
            if (resultArray.length() == 0) {
                showEmptyLayout();
            } else {
                if (status == 200) {
                    ArrayList<CircleBean> list = (ArrayList<CircleBean>) CircleBean.arrayCircleBeanFromData(resultArray.toString());
                    //服务器返回的数据
                    if (list != null && !list.isEmpty()) {
                        // Page 1 replaces the rows and scrolls to the top; later pages append.
                        if (mPage == 1) {
                            mData.clear();
                            mData.addAll(list);
                            mAdapter = new CircleAdapter(mData, mActivity);
                            mListView.setAdapter(mAdapter);
                            mListView.setSelection(0);
                        } else {
                            mData.addAll(list);
                            // A new adapter is built even when appending, which resets the scroll,
                            // so the selection is set again. After page 2 is added mPage is still
                            // 2, giving (2 - 1) * 10 - 2 = 8.
                            mAdapter = new CircleAdapter(mData, mActivity);
                            mListView.setAdapter(mAdapter);
                            mListView.setSelection((mPage - 1) * 10 - 2);
                        }
                        // mPage grows only when rows were added, so a failed or empty reply leaves
                        // the next load-more asking for the same page.
                        mPage++;
                    }
                } else {
                    // A non-200 status with a non-empty result shows the server's message and
                    // changes no rows.
                    ToastUtils.displayToast(mActivity, message);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void checkVersion() {
        RequestParams params = new RequestParams(Constants.URL_UPDATE_VER);
        params.addBodyParameter("code", "calberia");
        // Errors and cancellations are ignored; only a successful reply can lead to the update
        // dialog.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "请求地址:http://app.update.example/version/version_android.json\n\n请求结果:" + result.toString());
                if (result == null) {
                    LogUtils.i(TAG, "版本更新接口读取失败");
                } else {
                    parseData(result);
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

            }
        });
    }

    private void parseData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // The version object is read from the reply's result member; parse errors are only
            // printed.
            JSONObject resultObj = jsonObject.getJSONObject("result");
            Version version = Version.objectFromData(resultObj.toString());
            if (version != null) {
                LogUtils.i(TAG, "version->" + version);
                String versionCode = version.getVersion();
                String currentVersion = CommonUtils.getVersionName(getActivity());
                LogUtils.i(TAG, "currentVersion->" + currentVersion);
                // The version names are compared part by part as numbers, a part with more digits
                // being the larger: "2.0" and "1.10" both count as newer than "1.9".
                String[] newParts = versionCode.split("\\.");
                String[] currentParts = currentVersion.split("\\.");
                int newer = 0;
                // The loop stops at the first part that differs, and a missing part counts as "0":
                // "1.9.1" against "1.9" compares "1" with "0" and is newer, while "1.9.0" against
                // "1.9" is equal.
                for (int i = 0; newer == 0 && i < Math.max(newParts.length, currentParts.length); i++) {
                    String part = i < newParts.length ? newParts[i] : "0";
                    String currentPart = i < currentParts.length ? currentParts[i] : "0";
                    // For parts of the same length, compareTo orders digit strings the same way as
                    // their numeric values, for example "10" before "12".
                    newer = part.length() != currentPart.length() ? part.length() - currentPart.length() : part.compareTo(currentPart);
                }
                if (newer > 0) {
                    LogUtils.i(TAG, "有版本更新 版本号->" + versionCode);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("version_extra", version);
                    // The parsed Version travels to DialogActivity as a Parcelable under
                    // version_extra.
                    CommonUtils.launchActivity(getActivity(), DialogActivity.class, bundle);
                } else {
                    LogUtils.i(TAG, "没有版本更新...");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    private void showEmptyLayout() {
        // The empty view is added to the list's parent and registered with the list, which then
        // shows it whenever its adapter is missing or has no rows.
        mEmptyView = LayoutInflater.from(mActivity).inflate(R.layout.juxian_empty_layout, null);
        TextView emptyTv = (TextView) mEmptyView.findViewById(R.id.empty_tv);
        emptyTv.setText("暂无数据");
        ImageView imageView = (ImageView) mEmptyView.findViewById(R.id.empty_img);
        imageView.setImageResource(R.mipmap.juxian_ic_list_empty);
        ((ViewGroup) mListView.getParent()).addView(mEmptyView);
        mListView.setEmptyView(mEmptyView);
    }

}
