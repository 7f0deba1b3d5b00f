/*
 * Shows a pullable list of people from the work-group endpoint and lets the user tick some of
 * them, then hands the ticked ones back to the calling screen. onCreate reads the incoming ids and
 * names, sets up the header and list, and requests page 1. processData flattens every group's
 * users into one list and pre-ticks those named by the caller. It then wraps that list in
 * WorkGroupAdapter. The activity and adapter share mData: row taps flip a bean's flag through
 * updateState, and completeChecker later collects the flagged beans.
 */
package com.calberia.juxian.activity.mycenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.UserGroupBean;
import com.calberia.juxian.bean.WorkBean;
import com.calberia.juxian.bean.WorkGroupBean;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.pulltorefresh.PullToRefreshBase;
import com.calberia.juxian.pulltorefresh.PullToRefreshListView;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ShareUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.LoadingView;
import com.calberia.juxian.view.ManagerExitDialog;
import com.calberia.juxian.view.RoundImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TopicerActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Log tag used by the activity's request, refresh and parse messages; the inner adapter has
     * its own tag.
     */
    private static final String TAG = "WorkGroupFragment";
    private WorkGroupAdapter mAdapter;
    /**
     * Backing list for the adapter; the adapter keeps this same object, so a bean's checked flag
     * changed here is what getView later draws.
     */
    private ArrayList<WorkGroupBean> mData;
    private int userid;
    private String userToken;
    private String session;
    private LinearLayout view_invite;
    private View mEmptyView;
    private LoadingView loadingView;
    private PullToRefreshListView mListView;
    private boolean mIsRefresh;
    /**
     * Page that processData treats as current: 1 means replace the list, higher values mean
     * append; it rises after every non-empty result and pull-from-start resets it to 1.
     */
    private int mPage = 1;
    private TopicerActivity mActivity = this;
    private TextView topBack;
    private TextView topTitle;
    /**
     * Refilled from scratch by completeChecker on each tap of the done button.
     */
    private List<WorkGroupBean> mCheckList = new ArrayList<>();
    private TextView mComplete;
    /**
     * Both start empty but are overwritten in initViews by the intent extras, and getStringExtra
     * gives null when an extra is absent; processData skips pre-ticking when userids is null.
     */
    private String userids = "";
    private String userNames = "";
    /**
     * These four hold the share block of the latest successful response, written in processData.
     */
    private String url;
    private String title;
    private String shareLogo;
    private String summay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topicer);
        initViews();
        initData();
    }

    private void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            // Ids and names of people the caller already picked; processData uses them to pre-tick
            // matching rows on a page-1 load.
            userids = intent.getStringExtra("userid");
            userNames = intent.getStringExtra("username");
        }
        topTitle = (TextView) findViewById(R.id.my_top_title);
        topBack = (TextView) findViewById(R.id.my_top_back);
        topBack.setTypeface(IconfontUtils.getTypeface(mActivity));
        mComplete = (TextView) findViewById(R.id.my_top_store);
        // The header's right-hand text view is reused as the done button, which ends the screen
        // through completeChecker.
        mComplete.setVisibility(View.VISIBLE);
        mComplete.setText("完成");
        mComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completeChecker();
            }
        });
        view_invite = (LinearLayout) findViewById(R.id.view_invite);
        mListView = (PullToRefreshListView) findViewById(R.id.circle_list_view);

        // Labels are set for both ends, but this mode enables only the pull from the top, which
        // onRefresh turns into a page-1 reload.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
        mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
        mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");
        mListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("更新中...");
        mListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开更新");
        mListView.setOnRefreshListener(this);

        loadingView = (LoadingView) findViewById(R.id.loading_view);
        // The loading view stays in its loading state until the first request succeeds or fails.
        loadingView.loading();

        topBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topTitle.setText("处理人");
    }

    private void initData() {
        userToken = LoginUtils.getUserToken(mActivity);
        session = LoginUtils.getUserSession(mActivity);
        mData = new ArrayList<>();
        // Page 1 is requested while mPage is still 1, so the first result replaces the empty
        // mData.
        getDataFromServer(1);
    }

    /**
     * Sends the session id and page number to the work-group endpoint; the callbacks end the pull
     * animation on every outcome, and only onSuccess passes the body to processData.
     */
    private void getDataFromServer(int page) {
        RequestParams params = new RequestParams(Constants.URL_DYNAMIC_WORKGROUP);
        String userSession = LoginUtils.getUserSession(mActivity);
        params.addBodyParameter("sessionid", userSession);
        params.addBodyParameter("page", page + "");
        CommonUtils.logRequestParameters(params, "WorkGroupFragment请求参数：");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mListView.onRefreshComplete();
                loadingView.loadSuccess();
                LogUtils.i(TAG, "请求地址：" + Constants.URL_DYNAMIC_WORKGROUP + "\n请求结果：" + result.toString());
                processData(result);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mListView.onRefreshComplete();
                // A failed request switches the loading view to its failed state, whose click
                // listener set below retries page 1.
                loadingView.loadFailed();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                mListView.onRefreshComplete();
            }

            @Override
            public void onFinished() {
                // onFinished ends the pull animation again after success, error or cancel.
                mListView.onRefreshComplete();
            }
        });
        // The retry listener is set again on each request and asks for page 1; processData chooses
        // replace or append from mPage, not from this argument.
        loadingView.setOnFailedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDataFromServer(1);
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // mIsRefresh is set here but nothing in this class reads it.
        mIsRefresh = true;
        PullToRefreshBase.Mode mode = refreshView.getCurrentMode();
        switch (mode) {
            case PULL_FROM_START:
                // Resetting mPage before the request makes processData clear mData instead of
                // appending to it.
                mPage = 1;
                LogUtils.i(TAG + "刷新操作:", "PULL_FROM_START");
                getDataFromServer(mPage);
                break;
            case PULL_FROM_END:
                // A pull from the end leaves the page and the list as they are.
                break;
        }
    }

    /**
     * Parses the response, flattens the groups into one list, and either replaces or extends mData
     * before rebuilding the adapter; an empty result shows the empty view and a non-200 code shows
     * the server message as a toast.
     */
    private void processData(String result) {
        try {
            JSONObject root = new JSONObject(result);
            // getString and getJSONObject throw JSONException when the key is missing, so a reply
            // without a result object is only printed to the log, with no toast, even when its
            // code is not 200.
            String message = root.getString("message");
            // optInt gives 0 when the code is missing, which falls into the toast branch.
            int status = root.optInt("code");
            JSONObject jsonObject = root.getJSONObject("result");
            LogUtils.i(TAG,"resultArray:"+jsonObject.toString());
            if (status == 200) {
                WorkBean dataBean =  WorkBean.objectFromData(jsonObject.toString());
                shareLogo = dataBean.getShare().getLogo();
                summay = dataBean.getShare().getSummary();
                url = dataBean.getShare().getUrl();
                title = dataBean.getShare().getTitle();
                List<UserGroupBean> listUser = dataBean.getList();
                // The first group's user list is cast to ArrayList and becomes the merged result,
                // so getUser must return an ArrayList. Users of every later group are appended to
                // that same list object. A missing or empty group list gives the empty view.
                ArrayList<WorkGroupBean> resultArray = listUser == null || listUser.isEmpty() ? null
                        : (ArrayList<WorkGroupBean>) listUser.get(0).getUser();

                // Starts at group 1 because group 0's list is already the base; for groups of 3
                // and 2 users the merged list has 5 entries.
                for (int i = 1; resultArray != null && i < listUser.size(); i++) {
                    List<WorkGroupBean> data = listUser.get(i).getUser();
                    for (int j = 0; j <data.size(); j++) {
                        resultArray.add(data.get(j));
                    }
                }
                LogUtils.e(TAG,"resultArray:"+resultArray);
                if (resultArray != null && !resultArray.isEmpty()) {
                    // On page 1, clear and addAll refill the same mData object so the adapter and
                    // the completeChecker scan see the new rows.
                    if (mPage == 1) {
                        mData.clear();
                        mData.addAll(resultArray);
                        //处理进来的人员列表
                        if(userids!=null) {
                            for (int j = 0 ; j < mData.size();j++) {
                                // Both tests are String.contains substring checks on the caller's
                                // strings, so a row is pre-ticked when its id text and its title
                                // text each appear anywhere in them.
                                if (userids.contains(mData.get(j).getUserid() + "") && userNames.contains(mData.get(j).getTitle() + "")) {
                                    mData.get(j).setChecked(true);
                                }
                            }
                        }
                        // A new adapter is made on every load; it wraps mData itself rather than a
                        // copy.
                        mAdapter = new WorkGroupAdapter(mData, mActivity);
                        mListView.setAdapter(mAdapter);
                        // Page 1 scrolls back to the top row.
                        mListView.getRefreshableView().setSelection(0);
                    } else {
                        mData.addAll(resultArray);
                        mAdapter = new WorkGroupAdapter(mData, mActivity);
                        mListView.setAdapter(mAdapter);
                        // Moves the list near the joined rows: with mPage 2 the selection is
                        // (2-1)*10-2 = 8, with mPage 3 it is 18.
                        mListView.getRefreshableView().setSelection((mPage - 1) * 10 - 2);
                    }
                    // Incremented only after a non-empty result, so an empty or failed page leaves
                    // it unchanged.
                    mPage++;
                } else {
                    // Reached on any page when the merged list is null or empty.
                    showEmptyLayout();
                }
            } else {
                ToastUtils.displayToast(mActivity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh empty-state view each call; the ListView displays it only while its adapter
     * has no rows.
     */
    private void showEmptyLayout() {
        // Drops the view added by an earlier call so repeated empty results do not stack copies in
        // the layout.
        mListView.removeView(mEmptyView);
        mEmptyView = LayoutInflater.from(mActivity).inflate(R.layout.juxian_empty_layout, null);
        ((TextView) mEmptyView.findViewById(R.id.empty_tv)).setText("暂无数据");
        ((ImageView) mEmptyView.findViewById(R.id.empty_img)).setImageResource(R.mipmap.juxian_ic_list_empty);
        mListView.addView(mEmptyView);//shown only once it is in the layout
        mListView.getRefreshableView().setEmptyView(mEmptyView);
    }

    /**
     * 切换指定位置人员的选中状态
     */
    public void updateState(int position, boolean ischeck) {
        // The argument is the current checked state, which is inverted before being stored, so
        // each tap flips the bean.
        int firstPosition = mListView.getRefreshableView().getFirstVisiblePosition();
        int index = position - firstPosition;
        if (ischeck) {
            ischeck = false;
        } else {
            ischeck = true;
        }
        // The bean is updated first, so the row is drawn right even when it is off screen and gets
        // rebound by getView later.
        mData.get(position).setChecked(ischeck);
        // Only the visible row is repainted directly, instead of refreshing the whole adapter; its
        // holder comes from the tag getView set.
        if (1 + index >= 0) {
            // Row views are looked up one child past position minus the first visible position,
            // as the pull header takes list position 0. For example, with position 5 and first
            // visible position 3, the index is 2 and child 3 is used; with the header scrolled off,
            // the top row (position 2, first visible position 3) is child 0.
            View view = mListView.getRefreshableView().getChildAt(1 + index);
            WorkGroupAdapter.ViewHolder1 holder = (WorkGroupAdapter.ViewHolder1) view.getTag();
            if (ischeck) {
                // Both branches show the same icon text; only the colour tells ticked from
                // unticked, matching getView.
                holder.mToipicer.setText(R.string.juxian_checked_live_ic);
                holder.mToipicer.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_theme_color));
            } else {
                holder.mToipicer.setText(R.string.juxian_checked_live_ic);
                holder.mToipicer.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_app_bg));
            }
        }
    }

    /**
     * Collects ticked beans in list order, returns them under the extra "list" with result code 2,
     * and closes the screen.
     */
    private void completeChecker() {
        mCheckList.clear();
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).isChecked())
                mCheckList.add(mData.get(i));

        }
        Intent intent = new Intent();
        // The cast relies on ArrayList implementing Serializable; putExtra then stores the whole
        // list of beans.
        intent.putExtra("list", (Serializable) mCheckList);
        setResult(2, intent);
        finish();
    }

    /**
     * List adapter over the shared bean list: getView draws the name, number, admin label, avatar
     * and tick colour of each row and routes taps to updateState.
     */
    public class WorkGroupAdapter extends BaseAdapter {
        private static final String TAG = "WorkGroupAdapter";
        /**
         * Filled from the display metrics in the constructor; getView does not read it.
         */
        private int screen_width = 0;
        private Context mContext;
        private boolean isChecked;
        private List<WorkGroupBean> mData;
        private final String userToken;
        private final String session;
        private final LayoutInflater mInflater;
        private ImageLoader mImageLoader;
        private final DisplayImageOptions mAvatarOptions;
        private DisplayImageOptions mOptions;
        private ManagerExitDialog managerExitDialog;
        private String url;
        private String title;
        private String logo;
        private String summary;
        private ProgressDialog mDialog;

        /**
         * Reads the login token and session, measures the screen width, builds two image option
         * sets, and stores the list; context must be an Activity because of the cast for
         * getWindowManager.
         */
        public WorkGroupAdapter(List<WorkGroupBean> data, Context context) {
            mContext = context;
            userToken = LoginUtils.getUserToken(mContext);
            session = LoginUtils.getUserSession(mContext);
            WindowManager wm = ((Activity) context).getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            screen_width = outMetrics.widthPixels;
            mInflater = LayoutInflater.from(mContext);
            mImageLoader = ImageLoader.getInstance();
            // Avatar options: the default login image stands in while loading, for an empty URI
            // and on failure, with disc caching and RGB_565 bitmaps to halve memory per pixel
            // versus ARGB_8888.
            mAvatarOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.mipmap.juxian_ic_login_default)
                    .showImageOnLoading(R.mipmap.juxian_ic_login_default)
                    .showImageOnFail(R.mipmap.juxian_ic_login_default).cacheOnDisc(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            // Same settings with a generic picture placeholder.
            mOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.mipmap.juxian_nor_pic)
                    .showImageOnLoading(R.mipmap.juxian_nor_pic)
                    .showImageOnFail(R.mipmap.juxian_nor_pic).cacheOnDisc(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            setData(data);
        }

        /**
         * A null list becomes an empty one, so getCount returns 0 instead of failing.
         */
        private void setData(List<WorkGroupBean> data) {
            if (data != null) {
                mData = data;
            } else {
                mData = new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public WorkGroupBean getItem(int position) {
            return mData == null ? null : mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions; the adapter has no stable ids.
            return position;
        }

        /**
         * Uses the view-holder pattern: a new row is inflated once and its child views cached in
         * the tag, and recycled rows reuse that holder, which updateState also reads to repaint a
         * row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder1 viewHolder;
            final WorkGroupBean circleBean = mData.get(position);
            if (convertView == null) {
                viewHolder = new ViewHolder1();
                convertView = mInflater.inflate(R.layout.juxian_topicer_item, null);
                viewHolder.mAvatar = (RoundImageView) convertView.findViewById(R.id.circle_photo_avatar_rv);
                viewHolder.mNickname = (TextView) convertView.findViewById(R.id.circle_photo_nickname_tv);
                viewHolder.mPosition = (TextView) convertView.findViewById(R.id.circle_photo_position_tv);
                viewHolder.type1_location_iv = (ImageView) convertView.findViewById(R.id.type1_location_iv);
                viewHolder.mToipicer = (TextView) convertView.findViewById(R.id.tv_topicer);
                viewHolder.tv_admin = (TextView) convertView.findViewById(R.id.tv_admin);
                viewHolder.iv_call = (ImageView) convertView.findViewById(R.id.iv_call);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder1) convertView.getTag();
            }
            //设置是否选中
           boolean ischeck =  circleBean.isChecked();
            if (ischeck) {
                viewHolder.mToipicer.setText(R.string.juxian_checked_live_ic);
                viewHolder.mToipicer.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_theme_color));
            } else {
                viewHolder.mToipicer.setText(R.string.juxian_checked_live_ic);
                viewHolder.mToipicer.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_app_bg));
            }

            // The iconfont typeface is needed for the icon string to render as a glyph rather than
            // plain text.
            viewHolder.mToipicer.setTypeface(IconfontUtils.getTypeface(mActivity));
            viewHolder.mNickname.setText(circleBean.getTitle());
            String userPosition = circleBean.getNumber()+"";
            // Identity value 2 shows the admin label; every other value hides it, which also
            // clears it on recycled rows.
            if(circleBean.getIdentity()==2){
                viewHolder.tv_admin.setVisibility(View.VISIBLE);
            }else{
                viewHolder.tv_admin.setVisibility(View.GONE);
            }
            // 设置工号
            if (CommonUtils.isNull(userPosition)) {
                viewHolder.mPosition.setText("0");
            } else {
                viewHolder.mPosition.setText(userPosition + "");
            }

            /**
             * 分享数据配置
             */
            url = LoginUtils.getUserurl(mContext);
            summary = LoginUtils.getUserSummary(mContext);
            logo = LoginUtils.getUserLogo(mContext);
            title = LoginUtils.getUserTitle(mContext);
            mImageLoader.displayImage(circleBean.getPhoto(), viewHolder.mAvatar, mAvatarOptions);
            // A new listener per bind captures this row's position and bean, so a recycled view
            // toggles the right item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateState(position, circleBean.isChecked());
                }
            });

            return convertView;
        }

        //分享数据至微信
        private void shareToWx(final Context context, final String title, final String url, final String logo, final String summary) {
            mDialog = ProgressDialogUtils.creatProgressDialog(context, "正在跳转...", true);
            ImageLoader.getInstance().loadImage(logo, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    dismissDialog();
                    ShareUtils.shareWebPage(0, context, null, url, title, summary);
                    LogUtils.e(TAG + "微信分享", "地址--->" + url + ",标题--->" + title + ",内容--->" + summary);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    dismissDialog();
                    ShareUtils.shareWebPage(0, context, loadedImage, url, title, summary);
                    LogUtils.e(TAG + "微信分享", "地址--->" + url + ",标题--->" + title + ",内容--->" + summary);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    dismissDialog();
                    ShareUtils.shareWebPage(0, context, null, url, title, summary);
                    LogUtils.e(TAG + "微信分享", "地址--->" + url + ",标题--->" + title + ",内容--->" + summary);
                }
            });
        }

        /**
         * Guards against a dialog that was never made or is already closed.
         */
        private void dismissDialog() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }


        /**
         * ACTION_CALL places the call directly and needs the CALL_PHONE permission;
         * FLAG_ACTIVITY_NEW_TASK lets the call start from a context that is not an activity.
         */
        private void call(String phone) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);

        }

        /**
         * Cached child views of one person row, stored as the row's tag; mToipicer is the tick
         * icon that both getView and updateState recolour.
         */
        public class ViewHolder1 {
            TextView mToipicer;
            TextView mNickname;
            TextView mPosition;
            RoundImageView mAvatar;
            View view;
            ImageView type1_location_iv;
            LinearLayout view_invite;
            TextView tv_admin;
            ImageView iv_call;
        }

        /**
         * Builds an invite row with its own holder in the tag; a click on it only writes a log
         * line.
         */
        private View getView2(final int position, View convertView, ViewGroup parent) {
            ViewHolder2 viewHolder2;
            if (convertView == null) {
                viewHolder2 = new ViewHolder2();
                convertView = mInflater.inflate(R.layout.juxian_view_workgroup_invite, null);
                viewHolder2.view_invite = (LinearLayout) convertView.findViewById(R.id.view_invite);
                convertView.setTag(viewHolder2);
            } else {
                viewHolder2 = (ViewHolder2) convertView.getTag();
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.i(TAG, "点击");
                }
            });
            return convertView;
        }

        private class ViewHolder2 {
            LinearLayout view_invite;

        }

        /**
         * Builds a yes/no dialog around the call-phone prompt: yes closes it and dials the number,
         * while no and the exit button only close it; the dialog is kept in managerExitDialog and
         * returned without being shown.
         */
        private ManagerExitDialog callDialog(final String phone) {
            ManagerExitDialog.Builder builder = new ManagerExitDialog.Builder(mContext);
            builder.setMessage(mContext.getResources().getString(R.string.juxian_call_phone));
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    call(phone);
                }
            });

            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 点击“取消”按钮的操作
                    dialog.dismiss();
                }
            });

            builder.setExitButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            managerExitDialog = builder.create(true);
            return managerExitDialog;
        }

    }
}
