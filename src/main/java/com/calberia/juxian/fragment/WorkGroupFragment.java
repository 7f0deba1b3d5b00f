/*
 * Shows the signed-in user's work groups and colleagues in a pull-to-refresh list, with search and
 * contact actions. The entry point is onViewCreated, which runs initViews, initData and then
 * setListener; this order matters because initData's request callbacks use the views initViews has
 * bound. Every successful group request stores the raw response in the app cache under "search".
 * processData then builds the normal list into mData, and getSearchData or parseSearchData filter
 * that same cached response by title when a search is submitted. The listIsNormal flag is shared
 * by the scroll listener, the search box and its text watcher, and it records whether the list
 * shows the full groups or search results. The adapter calls back into showChatOnClick and
 * enterChatRoom to start chats, calls and phone dialing.
 */
package com.calberia.juxian.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calberia.juxian.MyApplication;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.dynamic.DialogActivity;
import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.adapter.WorkGroupAdapter;
import com.calberia.juxian.bean.UserGroupBean;
import com.calberia.juxian.bean.Version;
import com.calberia.juxian.bean.WorkBean;
import com.calberia.juxian.bean.WorkGroupBean;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.util.WXShare;
import com.calberia.juxian.view.ActionSheetDialog;
import com.calberia.juxian.view.LoadingView;
import com.calberia.juxian.view.MyCustomListView;
import com.calberia.juxian.view.SearchEditText;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.rong.callkit.RongCallKit;
import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 描述：动态工作群组
 */
public class WorkGroupFragment extends BaseFragment implements WorkGroupAdapter.ShowVAChatInterface {
    /**
     * Log tag; STATE_SAVE_IS_HIDDEN is the Bundle key for the fragment's hidden flag across
     * recreation.
     */
    private static final String TAG = "WorkGroupFragment";
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";

    private RelativeLayout rlSearch;
    private ListView mListView;
    private PtrClassicFrameLayout mPtrFrame;
    private LoadingView loadingView;
    private LinearLayout view_invite;

    /**
     * Page counter for the next bind. It is reset to 1 on view creation and on pull-to-refresh,
     * and processData increments it after each successful bind.
     */
    private int mPage = 1;
    private boolean mIsRefresh;
    private WorkGroupAdapter mAdapter;
    /**
     * Rows of the normal, unfiltered list. The text watcher rebinds to it when the search box is
     * cleared.
     */
    private List<WorkGroupBean> mData;
    private HomeActivity activity;
    private String userToken;
    private Activity mActivity;
    private String session;
    /**
     * Shared instance handed out by getWorkGroupFragment and cleared in onDetach.
     */
    private static WorkGroupFragment workGroupFragment;
    /**
     * Share card fields read from the server response in processData and also saved through
     * LoginUtils.
     */
    private String shareLogo;
    private String summay;
    private String url;
    private String title;
    private View mEmptyView;
    private WorkGroupAdapter.ShowVAChatInterface mChatInterface;
    /**
     * Current user's id as a string. It is compared with "" + targetId to block chats and calls
     * with oneself.
     */
    private String userID;
    private SearchEditText seachEditText;
    private MyCustomListView headListView;
    /**
     * Rows built by processData: one row for each group after the first, followed by the first
     * group's users.
     */
    private List<WorkGroupBean> headData = new ArrayList<>();
    /**
     * True while the full list is shown. While it is false, the scroll listener leaves the search
     * bar's visibility alone, so a search does not hide its own box.
     */
    private boolean listIsNormal =true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, re-applies the hidden or shown flag saved in onSaveInstanceState, so the
        // restored fragment keeps the visibility it had before.
        if (savedInstanceState!=null){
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }



    /**
     * Lazily creates the shared instance. After onDetach resets the field, the next call builds a
     * fresh fragment.
     */
    public static WorkGroupFragment getWorkGroupFragment(){
        if (workGroupFragment==null){
            workGroupFragment=new WorkGroupFragment();
        }
        return workGroupFragment;
    }

    /** The shared instance goes with the home screen it was on; the next home screen gets a new one. */
    @Override
    public void onDetach() {
        super.onDetach();
        if (workGroupFragment == this) {
            workGroupFragment = null;
        }
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for LoginUtils, toasts and cache lookups; initData depends on it being set here
        // first.
        mActivity = activity;
    }

    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.juxian_work_fragment,container,false);
        // The cast means this fragment can only be hosted by HomeActivity. The activity field is
        // used for the adapter, dialogs and RongIM calls.
        activity = (HomeActivity) getActivity();
        LogUtils.i(TAG, "onCreateView");
        mPage = 1;
        return view;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.i(TAG, "onViewCreated");
        mPage = 1;
        // initViews must run before initData, because the request callbacks touch loadingView,
        // mPtrFrame and mListView.
        initViews(view);
        initData();
        setListener();
    }

    private void initViews(View view) {
        view_invite = (LinearLayout) view.findViewById(R.id.view_invite);
        mListView = (ListView) view.findViewById(R.id.circle_list_view);
        rlSearch = (RelativeLayout) view.findViewById(R.id.rl_search);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The search bar is shown only when the list cannot fit on one screen. For
                // example, 5 visible rows of 12 total show it, while 12 of 12 hide it.
                if (listIsNormal){
                    if (visibleItemCount<totalItemCount) {
                        LogUtil.e("没有一次显示完");
                        rlSearch.setVisibility(View.VISIBLE);
                    }else {
                        LogUtil.e("一次显示完了");
                        rlSearch.setVisibility(View.GONE);
                    }
                }

            }
        });
        seachEditText = (SearchEditText) view.findViewById(R.id.et_work);
        seachEditText.addTextChangedListener(new SearchTextWatcher());
        //设置下拉头
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override public void onRefreshBegin(PtrFrameLayout frame) {
                mPage = 1;
                getDataFromServer(mPage);
            }

            // The pull gesture is judged against mListView rather than the passed content view, so
            // a refresh starts only when the list itself is at its top.
            @Override public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, mListView, header);
            }
        });
        // Tunes the pull: a drag resistance factor and a pull depth of 1.2 header heights before
        // release refreshes. Refresh fires on release rather than mid-pull, and the header stays
        // visible while loading.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        // Shows the loading state until the first request's onSuccess or onError switches it.
        loadingView.loading();
        // Kept so the text watcher, an inner class, can pass this fragment as the adapter's
        // callback.
        mChatInterface = this;
        watchSearch();


    }

    public void watchSearch(){
        seachEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; other editor actions return false
                // and keep their default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏输入法软键盘
                    InputMethodManager imm = (InputMethodManager) seachEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Set before the search so the scroll listener stops toggling the search bar
                    // while results are shown. An empty query still matches every title, because
                    // contains("") is true.
                    listIsNormal=false;
                    getSearchData(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }
    private void initData() {
        // Session, token and user id are read once here; userID backs the self-checks in the chat
        // and call handlers.
        userToken = LoginUtils.getUserToken(mActivity);
        session = LoginUtils.getUserSession(mActivity);
        userID = LoginUtils.getUserId(mActivity);
        mData = new ArrayList<>();
        // Always starts at page 1, independent of mPage.
        getDataFromServer(1);
    }

    /**
     * Network fallback for a search when no cached group response exists. The response is filtered
     * right away by parseSearchData and then cached for the next search.
     */
    private void initSearchData(final String keyWord) {
        RequestParams params = new RequestParams(Constants.URL_DYNAMIC_WORKGROUP);
        String userSession = LoginUtils.getUserSession(mActivity);
        params.addBodyParameter("sessionid", userSession);
        CommonUtils.logRequestParameters(params, "WorkGroupFragment请求参数：");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override public void onSuccess(String result) {
                loadingView.loadSuccess();
                LogUtils.i(TAG, "请求地址：" + Constants.URL_DYNAMIC_WORKGROUP + "\n请求结果：" + result.toString());
                parseSearchData(result, keyWord);
                //push一个数据过去，设置缓存时间为10天
                MyApplication.getAcache().put("search", result, 10 * 24 * 60 * 60);
            }

            // Failures are silent here: the loading view and the list are left unchanged.
            @Override public void onError(Throwable ex, boolean isOnCallback) { }

            @Override public void onCancelled(CancelledException cex) { }

            @Override public void onFinished() {
                // Runs after success, error or cancel, so a pull-refresh header never stays open.
                mPtrFrame.refreshComplete();
            }
        });
    }

    private void getSearchData(String searchWord) {
        // Reads the cache first, so a search normally needs no network. The cache is refreshed by
        // every successful getDataFromServer.
        if (MyApplication.getAcache().getAsString("search") == null) {
            initSearchData(searchWord);
        } else {
            String seachCache = MyApplication.getAcache().getAsString("search");
            try {
                JSONObject root = new JSONObject(seachCache);
                String message = root.getString("message");
                int status = root.optInt("code");
                JSONObject resultObject = root.getJSONObject("result");
                // A non-200 code in the cached response is ignored: no toast, and the list is left
                // as it is.
                if (status == 200) {
                    WorkBean workBean = WorkBean.objectFromData(resultObject.toString());
                    List<UserGroupBean> userlist = workBean.getList();
                    // Requires an ArrayList from getUser(), or the cast below throws; no group
                    // gives an empty list. The users of groups 1..n are appended to group 0's list
                    // to build one flat list.
                    List<WorkGroupBean> infolist = userlist.isEmpty() ? new ArrayList<WorkGroupBean>() : workBean.getList().get(0).getUser();
                    ArrayList<WorkGroupBean> list = (ArrayList<WorkGroupBean>) infolist;
                    //将全部人的信息拼接起来
                    for (int k = 1; k < userlist.size(); k++) {
                        List<WorkGroupBean> extraList = userlist.get(k).getUser();
                        for (int j = 0; j < extraList.size(); j++) {
                            list.add(extraList.get(j));
                        }
                    }
                    LogUtils.e(TAG, "resultArray:" + list.toString());

                    List<WorkGroupBean> searchResult = new ArrayList<>();
                    searchResult.clear();
                    // Matching is a case-sensitive substring test on each user's title. For
                    // example, "an" matches "Zhang" but not "AN".
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getTitle().contains(searchWord)) {
                            searchResult.add(list.get(i));
                        }
                    }

                    // Only the adapter is replaced; mData keeps the full list for when the search
                    // box is cleared.
                    mAdapter = new WorkGroupAdapter(searchResult, activity);
                    mListView.setAdapter(mAdapter);
                    mAdapter.setOnchatInterface(this);

                    if (searchResult == null || searchResult.isEmpty()) {
                        ToastUtils.displayCenterToast(mActivity, "没有找到相关的搜索结果");
                    } else {
                        mListView.setSelection(0);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the work groups page for this session. The response is cached under "search" before
     * processData binds it, so searches filter the latest data.
     */
    private void getDataFromServer(int page) {
        RequestParams params = new RequestParams(Constants.URL_DYNAMIC_WORKGROUP);
        String userSession = LoginUtils.getUserSession(mActivity);
        params.addBodyParameter("sessionid", userSession);
        params.addBodyParameter("page", "" + page);
        CommonUtils.logRequestParameters(params, "WorkGroupFragment请求参数：");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override public void onSuccess(String result) {
                loadingView.loadSuccess();
                LogUtils.i(TAG, "请求地址：" + Constants.URL_DYNAMIC_WORKGROUP + "\n请求结果：" + result.toString());
                //push一个数据过去，设置缓存时间为10天
                MyApplication.getAcache().put("search", result, 10 * 24 * 60 * 60);
                processData(result);
            }

            // Shows the failed state; clicking it retries through the listener set below.
            @Override public void onError(Throwable ex, boolean isOnCallback) { loadingView.loadFailed(); }

            @Override public void onCancelled(CancelledException cex) { }

            @Override public void onFinished() {
                mPtrFrame.refreshComplete();
            }
        });
        // Re-registered on each call, replacing the previous listener. A retry always reloads page
        // 1.
        loadingView.setOnFailedClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                getDataFromServer(1);
            }
        });
    }

    private void setListener() {
        // The invite view shares a text invitation via WXShare.
        view_invite.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                WXShare.getInstance(mActivity).shareText(false, "邀请同事");
            }
        });
    }
    /**
     * Same flatten-and-filter steps as the cached branch of getSearchData, used when the data came
     * from the network. In addition, this method shows the server message as a toast on a non-200
     * code.
     */
    private void parseSearchData(String json, String searchWord) {
        try {
            JSONObject root = new JSONObject(json);
            // getString and getJSONObject throw JSONException if the key is missing; the catch
            // below only prints the trace, and the list stays as it was.
            String message = root.getString("message");
            int status = root.optInt("code");
            JSONObject resultObject = root.getJSONObject("result");
            LogUtils.i(TAG, "resultArray:" + resultObject.toString());

            if (status == 200) {
                WorkBean workBean = WorkBean.objectFromData(resultObject.toString());
                List<UserGroupBean> userlist = workBean.getList();

                List<WorkGroupBean> infolist = userlist.isEmpty() ? new ArrayList<WorkGroupBean>() : workBean.getList().get(0).getUser();

                ArrayList<WorkGroupBean> list = (ArrayList<WorkGroupBean>) infolist;
                //将全部人的信息拼接起来
                for (int k = 1; k < userlist.size(); k++) {
                    List<WorkGroupBean> extraList = userlist.get(k).getUser();
                    for (int j = 0; j < extraList.size(); j++) {
                        list.add(extraList.get(j));
                    }
                }
                LogUtils.e(TAG, "resultArray:" + list.toString());

                List<WorkGroupBean> searchResult = new ArrayList<>();
                searchResult.clear();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getTitle().contains(searchWord)) {
                        searchResult.add(list.get(i));
                    }
                }

                mAdapter = new WorkGroupAdapter(searchResult, activity);
                mListView.setAdapter(mAdapter);
                mAdapter.setOnchatInterface(this);

                if (searchResult == null || searchResult.isEmpty()) {
                    ToastUtils.displayCenterToast(mActivity, "没有找到相关的搜索结果");
                } else {
                    mListView.setSelection(0);
                }
            } else {
                ToastUtils.displayToast(mActivity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    List<WorkGroupBean> searchData;

    /**
     * Parses a group response: it saves the share info, registers the RongIM user lookup, builds
     * headData and binds it to the list. An empty or missing group list shows the empty layout
     * instead.
     */
    private void processData(String json) {
        try {
            JSONObject root = new JSONObject(json);
            String message = root.getString("message");
            int status = root.optInt("code");
            JSONObject resultObject = root.getJSONObject("result");
            LogUtils.i(TAG, "resultArray:" + resultObject.toString());

            if (status == 200) {
                WorkBean workBean = WorkBean.objectFromData(resultObject.toString());
                // The share fields are stored through LoginUtils so other screens can read them.
                shareLogo = workBean.getShare().getLogo();
                summay = workBean.getShare().getSummary();
                url = workBean.getShare().getUrl();
                title = workBean.getShare().getTitle();
                LoginUtils.setUserLogo(mActivity, shareLogo);
                LoginUtils.setUserTitle(mActivity, title);
                LoginUtils.setUserSummary(mActivity, summay);
                LoginUtils.setUserUrl(mActivity, url);
                List<UserGroupBean> list = workBean.getList();
                if (list == null || list.isEmpty()) {
                    showEmptyLayout();
                } else {
                // A copy of group 0's user list gathers every user across all groups, which then
                // backs the RongIM user info provider.
                List<WorkGroupBean> infolist = workBean.getList().get(0).getUser();
                ArrayList<WorkGroupBean> infoArraylist = new ArrayList<>(infolist);
                for (int i = 1; i < list.size(); i++) {
                    List<WorkGroupBean> extraList = list.get(i).getUser();
                    for (int j = 0; j < extraList.size(); j++) {
                        infoArraylist.add(extraList.get(j));
                    }
                }
                // Registered before the list is built, so chats opened from any row can resolve
                // names and photos of users from every group.
                getUserInfo(infoArraylist);

                    //将二级菜单的人数和一级菜单的人数拼在一起
                    headData.clear();
                    for (int i = 1; i < list.size(); i++) {
                        WorkGroupBean workGroupBean = new WorkGroupBean();
                        workGroupBean.setTitle(list.get(i).getTitle());
                        workGroupBean.setId(list.get(i).getId());
                        workGroupBean.setUser(list.get(i).getUser());
                        headData.add(workGroupBean);
                    }
                    // list.get(0).getUser() still holds group 0's users alone. Example: groups A
                    // (3 users), B (2) and C (4) give headData = B, C, then A's 3 users, 5 rows.
                    headData.addAll(list.get(0).getUser());
                    LogUtils.e(TAG, "resultArray:" + list.toString());
                    if (list != null && !list.isEmpty()) {
                        // Page 1 replaces mData; any later page appends to it. Both branches
                        // rebuild the adapter over mData.
                        if (mPage == 1) {
                            mData.clear();
                            mData.addAll(headData);
                            mAdapter = new WorkGroupAdapter(mData, activity);
                            mListView.setAdapter(mAdapter);
                            mAdapter.setOnchatInterface(this);
                            //滚动到顶部
                            mListView.setSelection(0);
                        } else {
                            mData.addAll(headData);
                            mAdapter = new WorkGroupAdapter(mData, activity);
                            mListView.setAdapter(mAdapter);
                            mAdapter.setOnchatInterface(this);
                            // Keeps the scroll near the join of old and new rows. For example,
                            // mPage 2 selects position 8 and mPage 3 selects position 18.
                            mListView.setSelection((mPage - 1) * 10 - 2);
                        }
                        // Incremented only after a bind, so a failed or non-200 response leaves
                        // the page number unchanged.
                        mPage++;
                    }
                }
            } else {
                ToastUtils.displayToast(mActivity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a RongIM lookup with the same matching as getUserInfo, but over searchData. The
     * field is read when each lookup happens, not when the provider is registered.
     */
    private void getSearchuserInfo() {
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override public UserInfo getUserInfo(String userId) {
                UserInfo userInfo = null;
                if (!TextUtils.isEmpty(userId) && searchData != null && searchData.size() > 0) {
                    Iterator<WorkGroupBean> iterator = searchData.iterator();
                    while (iterator.hasNext()) {
                        WorkGroupBean friend = iterator.next();
                        if (("" + friend.getUserid()).equals(userId)) {
                            userInfo = new UserInfo("" + friend.getUserid(), friend.getTitle(),
                                    Uri.parse(friend.getPhoto()));
                            break;
                        }
                    }
                }
                return userInfo;
            }
        }, true);
    }

    /**
     * Replaces any earlier RongIM user info provider with one backed by this list. The list is
     * searched linearly on each lookup.
     */
    private void getUserInfo(final List<WorkGroupBean> userInforList) {
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override public UserInfo getUserInfo(String userId) {
                UserInfo userInfo = null;
                if (!TextUtils.isEmpty(userId) && userInforList != null && userInforList.size() > 0) {
                    Iterator<WorkGroupBean> iterator = userInforList.iterator();
                    while (iterator.hasNext()) {
                        WorkGroupBean friend = iterator.next();
                        // Ids are compared as strings. For example, a user whose getUserid() is 42
                        // matches the id "42"; if no user matches, the lookup returns null.
                        if (("" + friend.getUserid()).equals(userId)) {
                            userInfo = new UserInfo("" + friend.getUserid(), friend.getTitle(),
                                    Uri.parse(friend.getPhoto()));
                            break;
                        }
                    }
                }
                return userInfo;
            }
        }, true);
    }

    private void shareMessage() {

    }

    /**
     * Reads a version object from a response's "result" field. It launches DialogActivity with
     * that object when its version string sorts after the installed version name.
     */
    private void parseData(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json).getJSONObject("result");
            Version version = Version.objectFromData(jsonObject.toString());
            if (version != null) {
                LogUtils.i(TAG, "version->" + version);
                //比较版本号
                String versionCode = version.getVersion();
                String currentVersion = CommonUtils.getVersionName(getActivity());
                LogUtils.i(TAG, "currentVersion->" + currentVersion);
                // String.compareTo compares character by character. For example, "2.0" against
                // "1.9" is positive and opens the dialog, while equal strings give 0 and only log.
                if (versionCode.compareTo(currentVersion) > 0) {
                    LogUtils.i(TAG, "有版本更新 版本号->" + versionCode);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("version_extra", version);
                    CommonUtils.launchActivity(getActivity(), DialogActivity.class, bundle);
                } else {
                    LogUtils.i(TAG, "没有版本更新...");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showEmptyLayout() {
        // Inflated without a parent and then added to the list's parent. setEmptyView then lets
        // the ListView show this view whenever its adapter is empty.
        mEmptyView = LayoutInflater.from(mActivity).inflate(R.layout.juxian_empty_layout, null);
        ((TextView) mEmptyView.findViewById(R.id.empty_tv)).setText("暂无数据");
        ((ImageView) mEmptyView.findViewById(R.id.empty_img)).setImageResource(R.mipmap.juxian_ic_list_empty);
        ((ViewGroup) mListView.getParent()).addView(mEmptyView);
        mListView.setEmptyView(mEmptyView);
    }

    /**
     * Restores the normal list when the search box is emptied; the other two callbacks do nothing.
     */
    class SearchTextWatcher implements TextWatcher {

        private WorkGroupAdapter adapter;
        private View headBody;

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override public void afterTextChanged(Editable s) {
                // Rebinding to mData brings back the full list, and resetting listIsNormal lets
                // the scroll listener manage the search bar again.
                if (s.toString().equals("")){
                    listIsNormal= true;
                    mAdapter = new WorkGroupAdapter(mData, activity);
                    mListView.setAdapter(mAdapter);
                    mAdapter.setOnchatInterface(mChatInterface);
                    mListView.setSelection(0);
                }
        }
    }

    /**
     * Called by the adapter for a row's contact action. It offers video, voice and phone options;
     * both call types refuse the current user's own id.
     */
    @Override public void showChatOnClick(final int userId, final String phone) {
        ActionSheetDialog dialog = new ActionSheetDialog(activity)
                .builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("视频通话", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (userID.equals("" + userId)) {
                                    ToastUtils.displayToast(mActivity, "无法与自己进行视频通话");
                                } else {
                                    startVideo(userId);
                                }
                            }
                        })
                .addSheetItem("语音通话", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (!userID.equals("" + userId)) {
                                    startVoice(userId);
                                } else {
                                    ToastUtils.displayToast(mActivity, "无法与自己进行语音通话");
                                }
                            }
                        })
                .addSheetItem("拨打电话", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                call(phone);
                            }
                        });
        dialog.show();
    }

    @Override public void enterChatRoom(WorkGroupBean bean) {
        // Opens a private RongIM conversation titled with the row's title, unless the row is the
        // current user.
        if (userID.equals("" + bean.getUserid())) {
            ToastUtils.displayToast(mActivity, "无法与自己进行会话");
        } else {
            startChat("" + bean.getUserid(), bean.getTitle());
        }
    }

    private void startChat(final String userId, final String title) {
        //跳转到会话页面
        RongIM.getInstance().startConversation(activity, Conversation.ConversationType.PRIVATE, userId,
                title);
    }

    private void call(String phone) {
        Intent intent = new Intent();
        // ACTION_CALL dials straight away without the dialer confirmation and needs the CALL_PHONE
        // permission; without it the dialer opens with the number.
        intent.setAction(ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
        // Builds a tel: URI from the given phone string for the dial or call intent.
        intent.setData(Uri.parse("tel:" + phone));
        // Starts the phone activity in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * 开始视频通话
     */
    public void startVideo(int targetId) {
        // The 360p video profile is set only if a RongCallClient instance exists; the call is
        // started either way.
        if (RongCallClient.getInstance() != null) {
            RongCallClient.getInstance().setVideoProfile(RongCallCommon.CallVideoProfile.VIDEO_PROFILE_360P);
        }
        RongCallKit.startSingleCall(activity, "" + targetId, RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
    }

    /**
     * 开始语音通话
     */
    public void startVoice(int targetId) {
        //拨打语音
        RongCallKit.startSingleCall(activity, "" + targetId, RongCallKit.CallMediaType.CALL_MEDIA_TYPE_AUDIO);
    }


}
