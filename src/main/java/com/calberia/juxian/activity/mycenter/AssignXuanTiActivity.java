/*
 * Shows the signed-in user's raised topics as a paged pull-to-refresh list, with each topic's
 * review state. A pull-down, and an automatic one 100 ms after start, resets mPage to 1 and calls
 * getDataFromServer. A pull-up calls it with the current mPage. processData then replaces or
 * appends to mData, rebuilds MyTopicAdapter over that same list and advances mPage, or shows an
 * empty view when nothing has loaded yet. Tapping a row opens XuantiDescActivity for a result, and
 * a returned result code of 0 reloads the list from page 1.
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
import com.calberia.juxian.bean.TopicBean;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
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

public class AssignXuanTiActivity extends BaseFragmentActivity {

    private String TAG = "AssignXuanTiActivity";

    private ListView mListView;
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * Next page to request. It starts at 1, is reset to 1 before every refresh, and is incremented
     * only after a status-200 page is applied, so a failed load-more asks for the same page again.
     */
    private int mPage = 1;
    private AssignXuanTiActivity mActivity = this;
    private TextView mBack;
    private TextView mtitle;
    private View mEmptyView;
    /**
     * Rows loaded so far, in page order. Each MyTopicAdapter is built over this same list object,
     * so clearing or appending here changes what the list shows.
     */
    private ArrayList<TopicBean> mData = new ArrayList<TopicBean>();
    private MyTopicAdapter mAdapter;
    private LoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_activity_assign_xuan_ti);
        initView();
    }

    private void initView() {
        mtitle = (TextView) findViewById(R.id.my_top_title);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mListView = (ListView) findViewById(R.id.list_ass_task);
        mtitle.setText("我发起的选题");
        mBack = (TextView) findViewById(R.id.my_top_back);
        mBack.setTypeface(IconfontUtils.getTypeface(mActivity));
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AssignXuanTiActivity.this.finish();
            }
        });
        mtitle.setTypeface(IconfontUtils.getTypeface(mActivity));

        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // Both directions end in getDataFromServer. Only refresh resets the page first, so
        // load-more asks for the page after the last one applied.
        mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                getDataFromServer(mPage);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Passing mListView instead of the frame's content makes the default check test
                // the list's own scroll position, so pull-up only starts once the list is at its
                // bottom.
                return super.checkCanDoLoadMore(frame, mListView, footer);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                LogUtils.i(TAG + "刷新操作:", "PULL_FROM_START");
                mPage = 1;
                getDataFromServer(mPage);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Same substitution as for load-more: pull-down only starts while the list is
                // scrolled to its top.
                return super.checkCanDoRefresh(frame, mListView, header);
            }
        });
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(1000);
        // With pull-to-refresh off, the refresh fires when the user releases past 1.2 header
        // heights, not while still pulling.
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        // autoRefresh drives the same path as a manual pull, so the first page is loaded through
        // onRefreshBegin.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);

    }



    /**
     * 从服务器获取数据
     *
     * @param page 分页
     */
    private void getDataFromServer(int page) {
        // The session id, a fixed type of 1 and the page number go with a GET request, and a
        // successful reply is passed to processData.
        RequestParams params = new RequestParams(Constants.URL_XAUNTI_SHENHE);
        String sessionId = LoginUtils.getUserSession(mActivity);
        params.addBodyParameter("sessionid", sessionId);
        params.addBodyParameter("type", "1");
        params.addBodyParameter("page", page + "");
        CommonUtils.logRequestParameters(params, TAG + "请求参数：");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "请求地址：" + Constants.URL_XAUNTI_SHENHE + "\n请求结果：" + result.toString());
                processData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e("出的错误", ex.toString());
                mPtrFrame.refreshComplete();
                ToastUtils.displayToast(mActivity, "网络连接不可用，请稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished runs after success and after error alike, so the pull header always
                // closes.
                mPtrFrame.refreshComplete();
            }
        });
    }

    /**
     * Expects an object with message, code and a result array. A missing message or result throws
     * JSONException, which is only printed, so the list and mPage stay as they were.
     */
    private void processData(String result) {
        try {
            JSONObject root = new JSONObject(result);
            //返回状态码和提示信息
            String message = root.getString("message");
            // optInt gives 0 when code is absent, which leads to the toast branch below.
            int status = root.optInt("code");
            //集合
            JSONArray jsonArray = root.getJSONArray("result");
            LogUtils.e(TAG, "resultArray:" + jsonArray.length());
            // An empty page with nothing loaded shows the empty view whatever code says. An empty
            // page after earlier rows falls through to the status check.
            if (jsonArray.length() == 0 && mData.isEmpty()) {
                showEmptyLayout();
            } else {
                if (status == 200) {
                    ArrayList<TopicBean> list = (ArrayList<TopicBean>) TopicBean.arrayTopicFromData(jsonArray.toString());
                    if (list != null) {
                        // The update is skipped only when both this page and the loaded rows are
                        // empty.
                        if (!list.isEmpty() || !mData.isEmpty()) {
                            // Page 1 replaces all rows and scrolls to the top. Later pages append,
                            // and the adapter is rebuilt rather than notified in both cases.
                            if (mPage == 1) {
                                mData.clear();
                                mData.addAll(list);
                                mAdapter = new MyTopicAdapter(mActivity, mData);
                                mListView.setAdapter(mAdapter);
                                mListView.setSelection(0);
                            } else {
                                mData.addAll(list);
                                mAdapter = new MyTopicAdapter(mActivity, mData);
                                mListView.setAdapter(mAdapter);
                                // 定位到上一页末尾附近
                                mListView.setSelection((mPage - 1) * 10 - 3);
                            }
                            mPage++;
                        }
                    }
                } else ToastUtils.displayToast(mActivity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates a new empty-state view on every call, adds it to the list's parent and registers it
     * as the list's empty view. ListView shows that view while its adapter has no rows.
     */
    private void showEmptyLayout() {
        ((ViewGroup) mListView.getParent()).removeView(mEmptyView);//the one an earlier empty reply added
        mEmptyView = LayoutInflater.from(mActivity).inflate(R.layout.juxian_empty_layout, null);
        TextView mTv = (TextView) mEmptyView.findViewById(R.id.empty_tv);
        mTv.setText("暂无选题");
        ImageView mIv = (ImageView) mEmptyView.findViewById(R.id.empty_img);
        mIv.setImageResource(R.mipmap.juxian_ic_list_empty);
        ((ViewGroup) mListView.getParent()).addView(mEmptyView);
        mListView.setEmptyView(mEmptyView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is the value of RESULT_CANCELED, which a child also returns when it finishes without
        // setting a result. The request code is not checked.
        switch (resultCode) {
            case 0:
                // Resetting the page and scrolling to the top before the delayed autoRefresh
                // reloads from page 1, as on a manual pull-down.
                mPage = 1;
                mListView.setSelection(0);
                mPtrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrFrame.autoRefresh();
                    }
                }, 100);

                break;
        }

    }


    /**
     * Binds TopicBean rows to juxian_item_assign_xuanti. The row count comes from mData, while
     * getView reads from list, and the constructor points both at the list it is given.
     */
    public class MyTopicAdapter extends BaseAdapter {
        private List<TopicBean> mData;
        private AssignXuanTiActivity mActivity;
        private final LayoutInflater mInflater;
        private List<TopicBean> list;
        private DisplayImageOptions mOptions;
        private ImageLoader mImageLoader;

        public MyTopicAdapter(AssignXuanTiActivity activity, List<TopicBean> list) {
            this.mActivity = activity;
            this.list = list;
            mInflater = LayoutInflater.from(activity);
            mImageLoader = ImageLoader.getInstance();
            // Every image state (empty URI, loading, failure) uses the same placeholder. Images
            // are disk-cached, follow EXIF orientation and decode as RGB_565.
            mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.juxian_nor_pic).showImageOnLoading(R.mipmap.juxian_nor_pic).showImageOnFail(R.mipmap.juxian_nor_pic).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
            setData(list);
        }

        /**
         * A null list becomes an empty one, so getCount and getItem always have a list to read.
         */
        private void setData(List<TopicBean> data) {
            if (data != null) {
                mData = data;
            } else {
                mData = new ArrayList<TopicBean>();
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

        public void setChecks(List<TopicBean> data) {
            list = data;
        }

        /**
         * Reuses convertView through a ViewHolder. Each bind resets the texts, the status label
         * and colour, and a new click listener that captures this row's bean.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.juxian_item_assign_xuanti, parent, false);
                holder.topicDate = (TextView) convertView.findViewById(R.id.tv_check_date);
                holder.topicState = (TextView) convertView.findViewById(R.id.tv_check);
                holder.topicName = (TextView) convertView.findViewById(R.id.tv_xuanti_name);
                holder.topicpublisher = (TextView) convertView.findViewById(R.id.tv_user);
                holder.topicContent =(TextView) convertView.findViewById(R.id.tv_xuanti_content);
                holder.publishDate = (TextView) convertView.findViewById(R.id.vt_date);
                holder.checker = (TextView) convertView.findViewById(R.id.tv_user_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final TopicBean taskBean = list.get(position);

            if (taskBean == null) return null;
            String actNameStr = taskBean.getName();
            holder.topicName.setText(actNameStr);
            String taskState = taskBean.getStatus();//根据返回的状态判断选题审核状态
            holder.topicpublisher.setText("报题人:" + taskBean.getPublisher());
            holder.checker.setText(taskBean.getReviewer() + " ");

            // Status "0" means waiting: review date shown, reviewer hidden. "1" means approved:
            // finish date, reviewer shown. "2" means rejected: review date, reviewer shown. "3"
            // means done: prefixed finish date, reviewer hidden. Any other value leaves these
            // views as the recycled row had them.
            switch (taskState) {

                case "0":
                    holder.topicState.setText("等待审核");
                    holder.topicState.setTextColor(mActivity.getResources().getColor(R.color.juxian_theme_color));
                    holder.checker.setVisibility(View.GONE);
                    holder.topicDate.setText(taskBean.getReview_date());
                    break;
                case "1":
                    holder.topicState.setText("审核通过");
                    holder.topicState.setTextColor(mActivity.getResources().getColor(R.color.juxian_green));
                    holder.checker.setVisibility(View.VISIBLE);
                    holder.topicDate.setText(taskBean.getFinish_date());
                    break;
                case "2":
                    holder.topicState.setText("不通过");
                    holder.topicState.setTextColor(mActivity.getResources().getColor(R.color.juxian_manager_live_yes));
                    holder.checker.setVisibility(View.VISIBLE);
                    holder.topicDate.setText(taskBean.getReview_date());
                    break;
                case "3":
                    holder.topicState.setText("选题完成");
                    holder.checker.setVisibility(View.GONE);
                    holder.topicState.setTextColor(mActivity.getResources().getColor(R.color.juxian_green));
                    holder.topicDate.setText("完成时间:" + taskBean.getFinish_date());
                    break;
            }

            String taskDate = taskBean.getPublish_date();
            holder.publishDate.setText("时间:" + taskDate);
            holder.topicContent.setText(taskBean.getSummary());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, XuantiDescActivity.class);
                    intent.putExtra("id", taskBean.getId() + "");
                    intent.putExtra("type", XuantiDescActivity.ASSIGN_TOPIC);
                    // Request code 1. onActivityResult decides only on the result code.
                    startActivityForResult(intent, 1);
                }
            });

            return convertView;
        }

        /**
         * Caches the row's text views so findViewById runs only when a row is first inflated.
         */
        class ViewHolder {
            TextView topicName;
            TextView topicpublisher;
            TextView topicState;
            TextView topicContent;
            TextView topicDate;
            TextView publishDate;
            TextView checker;
        }
    }
}
