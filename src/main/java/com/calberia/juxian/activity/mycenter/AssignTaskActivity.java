/*
 * Shows the tasks the signed-in user started, fetched page by page from Constants.URL_MYTASK into
 * a pull-to-refresh list. onCreate builds the views and asks for page 1. Pulling from the top
 * resets mPage to 1, and pulling from the bottom asks for the current mPage. Each reply goes
 * through processData, which either shows the empty layout or replaces or appends rows in mData,
 * rebuilds MyTaskAdapter over that same list and advances mPage. Tapping a row opens
 * TaskDescActivity, and a return with result code 0 sends paging back to the first page.
 */
package com.calberia.juxian.activity.mycenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.MyTaskBean;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.pulltorefresh.PullToRefreshBase;
import com.calberia.juxian.pulltorefresh.PullToRefreshListView;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我发起的任务
 */
public class AssignTaskActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
    private String TAG = "MymakeTaskFragment";
    /**
     * Next page to request. It starts at 1, is set back to 1 by a top pull or by a result code of
     * 0, and is raised by one only after processData accepts a reply.
     */
    private int mPage = 1;
    private TextView mBack;
    private AssignTaskActivity mActivity = this;
    private MyTaskAdapter mAdapter;
    /**
     * Rows shown so far. Each adapter is built on this same list object, so clearing or adding
     * here changes what the adapter counts.
     */
    private ArrayList<MyTaskBean> mData = new ArrayList<MyTaskBean>();
    /**
     * Last inflated empty layout, kept so that showEmptyLayout can remove it before adding a new
     * one.
     */
    private View mEmptyView;
    private TextView mtitle;
    private LoadingView loadingView;
    private PullToRefreshListView mListView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_fragment_item_list);
        // initView must run before the request, because the request callbacks use mListView and
        // loadingView.
        initView();
        getDataFromServer(mPage);
    }


    private void initView() {
        mtitle = (TextView) findViewById(R.id.my_top_title);
        mtitle.setText("我发起的任务");
        mBack = (TextView) findViewById(R.id.my_top_back);
        mBack.setTypeface(IconfontUtils.getTypeface(mActivity));
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mtitle.setTypeface(IconfontUtils.getTypeface(mActivity));
        mListView = (PullToRefreshListView) findViewById(R.id.list_ass_task);
        // 设置上拉加载文本
        mListView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");// 刚上拉时，显示的提示
        mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");// 刷新时
        mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");// 上拉达到一定距离时，显示的提示

        // 设置下拉刷新文本
        mListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("更新中...");// 刷新时
        mListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开更新");// 下来达到一定距离时，显示的提示

        // 监听下拉事件
        mListView.setOnRefreshListener(this);

        loadingView = (LoadingView) findViewById(R.id.column_loading_view);
        // The loading state stays until the first reply calls loadSuccess or loadFailed.
        loadingView.loading();
    }


    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The mode tells which end of the list was pulled, which decides whether paging restarts.
        PullToRefreshBase.Mode mode = refreshView.getCurrentMode();
        switch (mode) {
            case PULL_FROM_START:// 头
                mPage = 1;
                LogUtils.i(TAG + "刷新操作:", "PULL_FROM_START");
                getDataFromServer(mPage);// 请求数据
                break;

            case PULL_FROM_END:// 尾
                LogUtils.i(TAG + "加载更多操作:", "PULL_FROM_END");
                // mPage was already raised after the last accepted reply, so this asks for the
                // page after the ones shown. For example, once page 1 has loaded, mPage is 2.
                getDataFromServer(mPage);// 请求数据
                break;
        }
    }


    /**
     * 请求任务列表
     *
     * @param page
     */
    private void getDataFromServer(int page) {
        // Sends the session id, type "1" and the page number as text, so page 3 goes out as "3".
        RequestParams params = new RequestParams(Constants.URL_MYTASK);
        String sessionid = LoginUtils.getUserSession(mActivity);
        params.addBodyParameter("sessionid", sessionid);
        params.addBodyParameter("type", "1");
        params.addBodyParameter("page", page + "");
        CommonUtils.logRequestParameters(params, TAG + "请求参数：");
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                mListView.onRefreshComplete();
                loadingView.loadSuccess();
                LogUtils.e(TAG, "请求地址：" + Constants.URL_MYTASK + "\n请求结果：" + result.toString());
                // The pull header and loading state are closed before parsing, so a reply that
                // fails to parse still leaves the list usable.
                processData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e("出的错误", ex.toString());
                mListView.onRefreshComplete();
                // The failed state offers a retry through the click listener set below.
                loadingView.loadFailed();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                mListView.onRefreshComplete();

            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the pull header is
                // closed in every case. The earlier calls only close it sooner.
                mListView.onRefreshComplete();

            }

        });

        // This listener is set again on every request, and a retry after a failure asks again for
        // the page that failed, which mPage still names.
        loadingView.setOnFailedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDataFromServer(mPage);
            }
        });

    }


    @SuppressWarnings("unchecked")
    private void processData(String result) {
        try {
            // A reply without a message string or a result array throws JSONException, which the
            // catch drops, leaving mData and mPage unchanged.
            JSONObject jsonObject = new JSONObject(result);
            String message = jsonObject.getString("message");
            // optInt gives 0 when code is missing, which is not 200, so the message is shown as a
            // toast.
            int code = jsonObject.optInt("code");
            JSONArray jsonarr = jsonObject.getJSONArray("result");
            LogUtils.e(TAG, "resultArray:" + jsonarr.length());
            // The empty layout is used only when nothing has been shown yet. An empty page that
            // arrives after earlier rows falls through to the code check.
            if (jsonarr.length() == 0 && mData.isEmpty()) {
                showEmptyLayout();
            } else {
                if (code == 200) {
                    ArrayList<MyTaskBean> dataList = (ArrayList<MyTaskBean>) MyTaskBean.arrayTaskBeanFromData(jsonarr.toString());
                    // Rows are taken when the page has items or rows are already shown. If the
                    // conversion returns an empty list while mPage is 1 and rows are shown, mData
                    // is cleared and stays empty.
                    if (dataList != null && (!dataList.isEmpty() || !mData.isEmpty())) {
                        // Page 1 replaces everything, as after a top pull; later pages are
                        // appended.
                        if (mPage == 1) {
                            mData.clear();
                            mData.addAll(dataList);
                            mAdapter = new MyTaskAdapter(mActivity, mData);
                            mListView.setAdapter(mAdapter);
                            // After a replace, the list scrolls back to the first row.
                            mListView.getRefreshableView().setSelection(0);
                        } else {
                            mData.addAll(dataList);
                            mAdapter = new MyTaskAdapter(mActivity, mData);
                            mListView.setAdapter(mAdapter);
                            // Scrolls near the end of the rows shown before this page. For
                            // example, mPage 2 gives position 8 and mPage 3 gives 18, two rows
                            // short of 10 and 20.
                            mListView.getRefreshableView().setSelection((mPage - 1) * 10 - 2);
                        }
                        // The page advances only here, so a failed or rejected reply makes the
                        // next bottom pull ask for the same page again.
                        mPage++;
                    }
                } else {
                    // When code is not 200, the server's message is shown and the list is left as
                    // it was.
                    ToastUtils.displayToast(mActivity, message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showEmptyLayout() {
        // The previous empty view is removed first so that repeated calls keep only one copy in
        // the list.
        mListView.removeView(mEmptyView);
        mEmptyView = LayoutInflater.from(mActivity).inflate(R.layout.juxian_empty_layout, null);
        TextView tv = (TextView) mEmptyView.findViewById(R.id.empty_tv);
        tv.setText("暂无任务");
        ImageView emptyimg = (ImageView) mEmptyView.findViewById(R.id.empty_img);
        emptyimg.setImageResource(R.mipmap.juxian_ic_list_empty);
        mListView.addView(mEmptyView);
        // The inner ListView shows this view on its own whenever its adapter has no rows.
        mListView.getRefreshableView().setEmptyView(mEmptyView);
    }

    /**
     * Binds each MyTaskBean to a row showing its name, status label and creation time, and opens
     * the task details when the row is tapped.
     */
    public class MyTaskAdapter extends BaseAdapter {

        class ViewHolder {
            TextView taskDate;
            TextView taskifLive;
            TextView taskName;

        }

        private AssignTaskActivity mActivity;
        /**
         * list and mData start as the same list. getCount and getItem read mData while getView
         * reads list, and setChecks replaces only list.
         */
        private List<MyTaskBean> list;
        private final LayoutInflater mInflater;
        private ImageLoader mImageLoader;
        private DisplayImageOptions mOptions;
        private List<MyTaskBean> mData;


        public MyTaskAdapter(AssignTaskActivity mActivity, List<MyTaskBean> list) {
            this.mActivity = mActivity;
            this.list = list;
            mInflater = LayoutInflater.from(mActivity);
            mImageLoader = ImageLoader.getInstance();

            mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.juxian_nor_pic) // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnLoading(R.mipmap.juxian_nor_pic).showImageOnFail(R.mipmap.juxian_nor_pic) // 设置图片加载/解码过程中错误时候显示的图片
                    .cacheOnDisc(true)// 是否緩存都sd卡 default FALSE
                    .considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）default
                    // FALSE
                    .bitmapConfig(Bitmap.Config.RGB_565).build();// 设置图片的解码类型

            setData(list);
        }


        private void setData(List<MyTaskBean> list) {
            if (list != null) {
                // A null list becomes an empty one, so getCount returns 0 instead of failing.
                mData = list;
            } else {
                mData = new ArrayList<MyTaskBean>();
            }
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData == null ? null : mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setChecks(List<MyTaskBean> data) {
            list = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyTaskBean taskBean;
            final ViewHolder viewHolder;
            // Rows are inflated once and then reused through the ViewHolder stored in the tag,
            // which saves repeated findViewById calls.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.juxian_layout_mytask, parent, false);
                viewHolder.taskDate = (TextView) convertView.findViewById(R.id.tv_column_date);
                viewHolder.taskifLive = (TextView) convertView.findViewById(R.id.tv_if_column_live);
                viewHolder.taskName = (TextView) convertView.findViewById(R.id.tv_column_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Reads from list, not mData, so the row count and the bound item come from the same
            // list only while setChecks has not been called.
            taskBean = list.get(position);
            if (taskBean == null) {
                convertView = null;
            } else {
                String actNameStr = taskBean.getName();
                viewHolder.taskName.setText(actNameStr);
                int taskState = taskBean.getStatus();
                // Status 0, 1 and 2 each set a label and a color. Any other value leaves the text
                // and color that the recycled row last had.
                switch (taskState){
                    case 0://未处理
                        viewHolder.taskifLive.setText("未处理");
                        viewHolder.taskifLive.setTextColor(mActivity.getResources().getColor(R.color.juxian_manager_live_no));
                        break;
                    case 1://处理中
                        viewHolder.taskifLive.setText("处理中");
                        viewHolder.taskifLive.setTextColor(mActivity.getResources().getColor(R.color.juxian_manager_live_yes));
                        break;
                    case 2://已完成
                        viewHolder.taskifLive.setText("已完成");
                        viewHolder.taskifLive.setTextColor(mActivity.getResources().getColor(R.color.juxian_manager_live_end));
                        break;
                }

                String taskDate = taskBean.getCreatetime();
                viewHolder.taskDate.setText(taskDate);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //进入我发布的任务详情界面
                        Intent intent = new Intent(mActivity, TaskDescActivity.class);
                        // The id is passed as a string, and type "1" matches the type sent with
                        // the list request.
                        intent.putExtra("id", taskBean.getId() + "");
                        intent.putExtra("type", "1");

                        // startActivityForResult belongs to the enclosing activity, so the result
                        // comes back to onActivityResult below with request code 1.
                        startActivityForResult(intent, 1);
                    }
                });
            }
            return convertView;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code. 0 is Activity.RESULT_CANCELED,
        // which is also what the back key gives when the details screen sets no result.
        switch (resultCode) {
            case 0:
                mPage = 1;
                mListView.getRefreshableView().setSelection(0);
                // Shows the refreshing header at the top. Because mPage is already 1, any reload
                // started now fetches the first page and replaces the list.
                mListView.setRefreshing(true);
                break;
            default:
                break;
        }
    }
}
