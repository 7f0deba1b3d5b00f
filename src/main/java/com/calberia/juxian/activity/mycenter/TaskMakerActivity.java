/*
 * Shows a pull-to-refresh list of people loaded from the server and hands the tapped person back
 * to the calling screen. onCreate wires the views, then initData reads the login session and
 * requests page 1. The request callback passes the JSON to processData, which appends the users of
 * every later group onto the first group's list and fills mData. The inner WorkGroupAdapter holds
 * mData itself, not a copy, and renders it. A tap returns that person's title as "maker" and user
 * id as "id" through setResult with result code 0, then closes the activity. The adapter also has
 * helpers for sharing a web page, placing a phone call behind a confirm dialog, and building an
 * invite row.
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
import android.widget.AdapterView;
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
import com.calberia.juxian.util.CacheUtils;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Registers itself as the list's refresh listener in initViews, so pulls from the top reach
 * onRefresh.
 */
public class TaskMakerActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
    private PullToRefreshListView mListView;
    private TextView topTitle;
    private TextView topBack;
    private LoadingView loadingView;
    /**
     * Share option code passed unchanged to ShareUtils.shareWebPage by the adapter's share
     * callbacks.
     */
    private static final int OPT_SHARE = 0;
    /**
     * Same object as this, used wherever a Context or Activity is needed, including inside the
     * anonymous listeners.
     */
    private TaskMakerActivity mActivity=this;
    private String userToken;
    private String session;
    /**
     * Page state: starts at 1, is reset to 1 on pull-down, and is incremented after each response
     * that yields rows. processData uses it to choose between replacing and appending mData.
     */
    private int mPage = 1;
    /**
     * Backing rows for the list. Each adapter is built over this same list object, and item clicks
     * index into it.
     */
    private ArrayList<WorkGroupBean> mData;
    private boolean mIsRefresh;
    private WorkGroupAdapter mAdapter;
    private View mEmptyView;
    /**
     * Share logo, summary, url and title are copied here from the latest successful response in
     * processData.
     */
    private String shareLogo;
    private String summay;
    private String url;
    private String title;
    /**
     * Id of the last tapped person, sent back as the "id" extra.
     */
    private int userid;
    private static final String TAG = "WorkGroupFragment";
    private LinearLayout view_invite;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_activity_task_maker);
        // Views must exist before initData, because the response callbacks touch mListView and
        // loadingView.
        initViews();
        initData();
    }


    private void initViews() {
        topTitle = (TextView) findViewById(R.id.my_top_title);
        topBack = (TextView) findViewById(R.id.my_top_back);
        topBack.setTypeface(IconfontUtils.getTypeface(mActivity));
        view_invite=(LinearLayout)findViewById(R.id.view_invite);


        mListView = (PullToRefreshListView) findViewById(R.id.circle_list_view);
        // Only pull-down from the top is enabled; the end-side labels set next belong to the
        // load-more layout.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
        mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
        mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");
        // 设置下拉刷新文本
        mListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("更新中...");
        mListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开更新");
        mListView.setOnRefreshListener(this);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        // Shows the loading state until the first request reports success or failure.
        loadingView.loading();
        topBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topTitle.setText("处理人");
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The click position is one ahead of the mData index, so position 1 maps to mData
                // index 0.
                String maker = mData.get(position - 1).getTitle();
                userid=mData.get(position-1).getUserid();
                intent.putExtra("maker",maker);
                intent.putExtra("id",userid);
                // The caller receives result code 0 with "maker" (the person's title) and "id"
                // (their user id), and finish closes this picker straight after.
                setResult(0, intent);
                finish();
            }
        });

    }

    private void initData() {
        // Both values are read once here; getDataFromServer re-reads the session itself on each
        // call.
        userToken = LoginUtils.getUserToken(mActivity);
        session = LoginUtils.getUserSession(mActivity);
        mData=new ArrayList<>();
        // Page 1 matches the starting mPage of 1, so the first response replaces mData.
        getDataFromServer(1);
    }
    /**
     * Sends a GET to the workgroup URL with the session id and page number as parameters. On
     * success it parses and caches the raw response; each callback ends the refresh animation.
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
                // onRefreshComplete is called in every callback, including onFinished, so the pull
                // indicator stops whatever the outcome.
                mListView.onRefreshComplete();
                loadingView.loadSuccess();
                LogUtils.i(TAG, "请求地址：" + Constants.URL_DYNAMIC_WORKGROUP + "\n请求结果：" + result.toString());
                // The response is parsed first and then cached with the URL as key, even when its
                // code is not 200.
                processData(result);
                CacheUtils.setCache(Constants.URL_DYNAMIC_WORKGROUP, result, mActivity);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mListView.onRefreshComplete();
                // Switches the loading view to its failed state; tapping it runs the retry
                // listener set below.
                loadingView.loadFailed();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                mListView.onRefreshComplete();
            }

            @Override
            public void onFinished() {
                mListView.onRefreshComplete();
            }
        });
        // Re-registered on every request. The retry asks for page 1 but does not reset mPage. If
        // an earlier load already moved mPage to 2, the retried rows go through the append branch
        // of processData.
        loadingView.setOnFailedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataFromServer(1);
            }
        });

    }

    @Override
    public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
        mIsRefresh = true;
        PullToRefreshBase.Mode mode = refreshView.getCurrentMode();
        // Only PULL_FROM_START is handled, matching the mode set in initViews. Resetting mPage to
        // 1 makes the response replace the list.
        switch (mode) {
            case PULL_FROM_START:
                mPage = 1;
                LogUtils.i(TAG + "刷新操作:", "PULL_FROM_START");
                getDataFromServer(mPage);
                break;
        }
    }

    /**
     * "message" and "result" must be present, or getString and getJSONObject throw JSONException;
     * that exception is only printed, and the list stays as it was. A missing "code" reads as 0
     * through optInt and takes the toast branch.
     */
    private void processData(String json) {
        try {
            JSONObject root = new JSONObject(json);
            String message = root.getString("message");
            int status = root.optInt("code");
            JSONObject resultObject = root.getJSONObject("result");
            LogUtils.i(TAG, "resultArray:" + resultObject.toString());
            if (status == 200) {
                   // The whole result object goes to WorkBean as a JSON string, and its share
                   // block supplies the four share fields.
                   WorkBean workBean=WorkBean.objectFromData(resultObject.toString());
                    shareLogo=workBean.getShare().getLogo();
                    summay=workBean.getShare().getSummary();
                    url=workBean.getShare().getUrl();
                    title=workBean.getShare().getTitle();
                    List<UserGroupBean> userlist=workBean.getList();
                    // Only the first group's list is fetched before merging. A missing or empty
                    // group list gives no rows, and the empty view below.
                    List<WorkGroupBean> firstGroupUsers=userlist==null||userlist.isEmpty()?null:userlist.get(0).getUser();
                    // The merge below adds to this list in place, so the first group's own list
                    // grows to hold every group's users in group order. Example: groups with 2, 3
                    // and 1 users give one list of 6.
                    ArrayList<WorkGroupBean> list=(ArrayList<WorkGroupBean>) firstGroupUsers;
                    // Merge the users of all groups into the first group's list
                    for(int i=1;firstGroupUsers!=null&&i<userlist.size();i++){
                       List<WorkGroupBean> extraList=userlist.get(i).getUser();
                        for(int j=0;j<extraList.size();j++){
                            list.add(extraList.get(j));
                        }

                    }
                LogUtils.e(TAG, "resultArray:" + list);
                // An empty or null merged list shows the empty view and leaves mPage unchanged.
                if (list != null && !list.isEmpty()) {
                    // Page 1 replaces all rows and scrolls to the top; any other page appends to
                    // them.
                    if (mPage == 1) {
                        mData.clear();
                        mData.addAll(list);
                        // A new adapter is built here each time, over the same mData list.
                        mAdapter = new WorkGroupAdapter(mData, mActivity);
                        mListView.setAdapter(mAdapter);
                        mListView.getRefreshableView().setSelection(0);
                    } else {
                        mData.addAll(list);
                        mAdapter = new WorkGroupAdapter(mData, mActivity);
                        mListView.setAdapter(mAdapter);
                        // Scrolls near the join point, assuming 10 rows per page: with mPage 2 the
                        // selection is (2 - 1) * 10 - 2 = 8.
                        mListView.getRefreshableView().setSelection((mPage - 1) * 10 - 2);
                    }
                    // mPage advances only after rows arrive. After that, the mPage == 1 test fails
                    // for later responses until a refresh resets it.
                    mPage++;
                } else {
                    showEmptyLayout();
                }
            } else {
                // A non-200 code only shows the server's message, and the current rows stay.
                ToastUtils.displayToast(mActivity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the previous empty view before adding a new one, so repeated empty responses don't
     * stack views. The new view is then registered as the inner ListView's empty view, so it shows
     * while the adapter has no rows.
     */
    private void showEmptyLayout() {
        mListView.removeView(mEmptyView);
        mEmptyView = LayoutInflater.from(mActivity).inflate(R.layout.juxian_empty_layout, null);
        ((TextView) mEmptyView.findViewById(R.id.empty_tv)).setText("暂无数据");
        ((ImageView) mEmptyView.findViewById(R.id.empty_img)).setImageResource(R.mipmap.juxian_ic_list_empty);
        mListView.addView(mEmptyView);
        mListView.getRefreshableView().setEmptyView(mEmptyView);
    }


    /**
     * Renders WorkGroupBean rows. It keeps the list it is given rather than a copy, so it reads
     * whatever the activity's mData holds.
     */
    public class WorkGroupAdapter extends BaseAdapter {
        private String logo;
        private String summary;
        private String url;
        private String title;

        private static final String TAG = "WorkGroupAdapter";
        private Context mContext;

        private List<WorkGroupBean> mData;

        private final String userToken;

        private final String session;
        private final LayoutInflater mInflater;

        private ImageLoader mImageLoader;
        private final DisplayImageOptions mAvatarOptions;
        private DisplayImageOptions mOptions;
        private ManagerExitDialog managerExitDialog;
        private ProgressDialog mDialog;

        private int screen_width = 0;

        /**
         * The context must be an Activity, because it is cast to read the window's display metrics
         * for screen_width.
         */
        public WorkGroupAdapter(List<WorkGroupBean> data, Context context) {
            mContext = context;
            userToken = LoginUtils.getUserToken(mContext);
            session = LoginUtils.getUserSession(mContext);
            WindowManager manager = ((Activity) mContext).getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(outMetrics);
            screen_width = outMetrics.widthPixels;
            mInflater = LayoutInflater.from(mContext);
            mImageLoader = ImageLoader.getInstance();
            // Avatars fall back to the default login image while loading, on an empty URI, or on
            // failure. Both option sets cache to disk, honour EXIF orientation and decode as
            // RGB_565.
            mAvatarOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.juxian_ic_login_default)
                    .showImageOnLoading(R.mipmap.juxian_ic_login_default)
                    .showImageOnFail(R.mipmap.juxian_ic_login_default)
                    .cacheOnDisc(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.juxian_nor_pic)
                    .showImageOnLoading(R.mipmap.juxian_nor_pic)
                    .showImageOnFail(R.mipmap.juxian_nor_pic)
                    .cacheOnDisc(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            setData(data);
        }

        /**
         * A null list becomes an empty one, so later mData reads do not hit null.
         */
        private void setData(List<WorkGroupBean> data) {
            if (data != null) {
                mData = data;
            } else {
                mData = new ArrayList<WorkGroupBean>();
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
                //圈内其他成员
            WorkGroupBean circleBean = mData.get(position);
            ViewHolder1 viewHolder1;
            // A recycled convertView keeps its ViewHolder1 tag, so inflating and the child lookups
            // run only for new rows.
            if (convertView == null) {
                viewHolder1 = new ViewHolder1();
                convertView = mInflater.inflate(R.layout.juxian_view_worker_common, null);
                viewHolder1.mAvatar = (RoundImageView) convertView.findViewById(R.id.circle_photo_avatar_rv);
                viewHolder1.mNickname = (TextView) convertView.findViewById(R.id.circle_photo_nickname_tv);
                viewHolder1.mPosition = (TextView) convertView.findViewById(R.id.circle_photo_position_tv);
                viewHolder1.type1_location_iv = (ImageView) convertView.findViewById(R.id.type1_location_iv);
                viewHolder1.tv_admin=(TextView)convertView.findViewById(R.id.tv_admin);
                viewHolder1.iv_call=(ImageView)convertView.findViewById(R.id.iv_call);
                convertView.setTag(viewHolder1);
            } else {
                viewHolder1 = (ViewHolder1) convertView.getTag();
            }
            viewHolder1.mNickname.setText(circleBean.getTitle());
            // String concatenation turns getNumber's value into text before the null check below.
            String userPosition = "" + circleBean.getNumber();
            // Identity 2 shows the admin badge. Any other value hides it, which also clears a
            // badge left on a recycled row.
            if(circleBean.getIdentity()==2){
                viewHolder1.tv_admin.setVisibility(View.VISIBLE);
            }else{
                viewHolder1.tv_admin.setVisibility(View.GONE);
            }
            if (CommonUtils.isNull(userPosition)) {
                viewHolder1.mPosition.setText("0");
            } else {
                viewHolder1.mPosition.setText("" + userPosition);
            }
            // The four share values are reloaded from LoginUtils into the adapter fields on every
            // row bind.
            url = LoginUtils.getUserurl(mContext);
            summary = LoginUtils.getUserSummary(mContext);
            logo = LoginUtils.getUserLogo(mContext);
            title = LoginUtils.getUserTitle(mContext);

            // Loads the avatar asynchronously into the reused view; the mAvatarOptions placeholder
            // shows until it arrives.
            mImageLoader.displayImage(circleBean.getPhoto(), viewHolder1.mAvatar, mAvatarOptions);

            return convertView;
        }



        /**
         * Shows a progress dialog, loads the logo as a bitmap, then shares the web page. Success
         * shares with the bitmap; failure or cancel shares with a null image. Each path dismisses
         * the dialog before calling ShareUtils.
         */
        private void shareToWx(final Context context, final String title, final String url, String logo, final String summary) {

            mDialog = ProgressDialogUtils.creatProgressDialog(context, "正在跳转...", true);
            ImageLoader.getInstance().loadImage(logo, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    dismissDialog();
                    ShareUtils.shareWebPage(OPT_SHARE, context, null, url, title, summary);
                    LogUtils.e(TAG + "微信分享", "地址--->" + url + ",标题--->" + title + ",内容--->" + summary);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    dismissDialog();
                    ShareUtils.shareWebPage(OPT_SHARE, context, loadedImage, url, title, summary);
                    LogUtils.e(TAG + "微信分享", "地址--->" + url + ",标题--->" + title + ",内容--->" + summary);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    dismissDialog();
                    ShareUtils.shareWebPage(OPT_SHARE, context, null, url, title, summary);
                    LogUtils.e(TAG + "微信分享", "地址--->" + url + ",标题--->" + title + ",内容--->" + summary);
                }
            });
        }

        /**
         * Does nothing when no dialog was created or the dialog is already closed.
         */
        private void dismissDialog() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }

        /**
         * ACTION_CALL dials directly, which Android allows only with the CALL_PHONE permission.
         * The NEW_TASK flag lets the call start from any Context.
         */
        private void call(String phone) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }

        /**
         * Builds the invite row with the ViewHolder2 tag pattern; clicking the row only writes a
         * log line.
         */
        private View getView2(int position, View convertView, ViewGroup parent) {
             //版块头部邀请
            if (convertView == null) {
                ViewHolder2 viewHolder2 = new ViewHolder2();
                convertView = mInflater.inflate(R.layout.juxian_view_workgroup_invite, null);
                viewHolder2.view_invite = (LinearLayout) convertView.findViewById(R.id.view_invite);
                convertView.setTag(viewHolder2);
            } else {
                ViewHolder2 viewHolder2 = (ViewHolder2) convertView.getTag();
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.i("WorkGroupAdapter","点击");
                }
            });
            return convertView;
        }


        /**
         * Builds a confirm dialog: "是" dismisses it and then places the call, while "否" and the
         * exit button only dismiss it. The dialog is also kept in managerExitDialog, and the
         * caller must show it.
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
            builder.setNegativeButton("否",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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

        /**
         * Keeps a row's child views on the row's tag, so findViewById runs once per inflated row.
         */
        private class ViewHolder1 {
            RoundImageView mAvatar;
            TextView mNickname;
            TextView mPosition;
            TextView tv_admin;
            ImageView type1_location_iv;
            ImageView iv_call;
            LinearLayout view_invite;
            View view;
        }

        private class ViewHolder2{
            LinearLayout view_invite;
        }
    }

}
