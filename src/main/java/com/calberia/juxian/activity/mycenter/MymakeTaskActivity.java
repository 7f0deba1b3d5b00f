/*
 * Shows a paged pull-to-refresh list of tasks requested with type "2". A pull from the start
 * resets mPage to 1, and a pull from the end asks for mPage as it stands. processData parses each
 * reply, then either replaces or appends to mData, rebuilds the adapter and advances mPage.
 * Opening a row starts the detail screen, and a return with result code 0 resets paging and
 * refreshes. A loading view covers the list until the first reply, and on error it offers a retry
 * of the current page.
 */
package com.calberia.juxian.activity.mycenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**我处理的任务页面
 */
public class MymakeTaskActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

    private String TAG = "MymakeTaskFragment";
    private TextView mBack;
    private TextView mTitle;
    /**
     * Next page to request: starts at 1, goes up by one after each applied page, and goes back to
     * 1 on a pull from the start or on return from the detail screen.
     */
    private int mPage = 1;
    private LoadingView loadingView;
    private PullToRefreshListView mListView;
    private MyTaskAdapter mAdapter;
	private View mEmptyView;
	private MymakeTaskActivity mActivity = this;
    /**
     * Accumulates every loaded page; each new adapter is built on this same list, so clearing it
     * also clears the rows the adapter shows.
     */
    private ArrayList<MyTaskBean> mData = new ArrayList<>();

    public void onCreate(@Nullable Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_make_task_fragment);
        initView();
        getDataFromServer(mPage);
    }

    private void initView() {
        mBack = (TextView) findViewById(R.id.my_top_back);
        mBack.setTypeface(IconfontUtils.getTypeface(mActivity));
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTitle = (TextView) findViewById(R.id.my_top_title);
        mTitle.setText("我处理的任务");

        // 下拉刷新和上拉加载的基本设置
        mListView = (PullToRefreshListView) findViewById(R.id.pull_column_list_view);
        // The first flag selects the start (pull-down) layout and the second the end (pull-up)
        // layout, so the end layout gets load-more labels and the start layout gets refresh
        // labels.
        mListView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
        mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
        mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");
        mListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("更新中...");
        mListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开更新");
        mListView.setOnRefreshListener(this);
        loadingView = (LoadingView) findViewById(R.id.column_loading_view);
        // Stays in the loading state until the first callback turns it into success or failure.
        loadingView.loading();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        PullToRefreshBase.Mode currentMode = pullToRefreshBase.getCurrentMode();
        switch (currentMode) {
            case PULL_FROM_START:
                // Reset before the request so processData sees page 1 and replaces the old rows
                // instead of appending.
                mPage = 1;
                LogUtils.i(TAG + "刷新操作:", "PULL_FROM_START");
                getDataFromServer(mPage);
                break;
            case PULL_FROM_END:
                LogUtils.i(TAG + "加载更多操作:", "PULL_FROM_END");
                // No increment here: processData already advanced mPage past the last page it
                // applied.
                getDataFromServer(mPage);
                break;
        }
    }

    private void getDataFromServer(int page) {
        RequestParams params = new RequestParams(Constants.URL_MYTASK);
        String user_session = LoginUtils.getUserSession(mActivity);
        params.addBodyParameter("sessionid", user_session);
        params.addBodyParameter("type", "2");
        params.addBodyParameter("page", "" + page);
        CommonUtils.logRequestParameters(params, TAG + "请求参数：");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Also called in onFinished, which runs after every outcome, so the pull indicator
                // always stops.
                mListView.onRefreshComplete();
                // Marked successful before parsing, so a reply with a non-200 code or bad JSON
                // still hides the loading state.
                loadingView.loadSuccess();
                LogUtils.e(TAG, "请求地址：" + Constants.URL_MYTASK + "\n请求结果：" + result.toString());
                processData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e("出的错误", ex.toString());
                mListView.onRefreshComplete();
                // The failed state shows the retry listener set below.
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

        // Re-registered on each request; a retry asks again for the page that failed, which mPage
        // still names.
        loadingView.setOnFailedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataFromServer(mPage);
            }
        });
    }

    private void processData(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String message = jsonObject.getString("message");
            int code = jsonObject.optInt("code");
            // A missing or non-array "result" throws JSONException, caught below, which leaves the
            // list and mPage unchanged.
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            LogUtils.e(TAG, "resultArray:" + jsonArray.length());
            // Checked before the code, so a non-200 reply with an empty array shows the empty
            // layout instead of the server message.
            if (jsonArray.length() == 0 && mData.isEmpty()) {
                showEmptyLayout();
            } else {
            	if (code == 200) {
                    List<MyTaskBean> columnBeans = MyTaskBean.arrayTaskBeanFromData(jsonArray.toString());
                    if (columnBeans != null) {
                        // When both the page and mData are empty nothing changes and mPage stays
                        // put; an empty later page still passes, so with 20 rows loaded an empty
                        // page 3 rebuilds the adapter and moves mPage to 4.
                        if (!columnBeans.isEmpty() || !mData.isEmpty()) {
                            if (mPage == 1) {
                                // Clear and refill the same list rather than replacing it, since
                                // the adapter and this activity share the reference.
                                mData.clear();
                                mData.addAll(columnBeans);
                                mAdapter = new MyTaskAdapter(mActivity, mData);
                                mListView.setAdapter(mAdapter);
                                mListView.getRefreshableView().setSelection(0);
                            } else {
                                mData.addAll(columnBeans);
                                mAdapter = new MyTaskAdapter(mActivity, mData);
                                mListView.setAdapter(mAdapter);
                                // The formula treats pages as 10 rows: after page 3 loads, mPage
                                // is 3 and the selection is (3-1)*10-2 = 18, two rows before the
                                // new page begins; for page 2 it is 8.
                                mListView.getRefreshableView().setSelection((mPage - 1) * 10 - 2);
                            }
                            // Advanced only after a page has been applied, so a failed or non-200
                            // request leaves mPage naming the same page for a retry.
                            mPage++;
                        }
                    }
                } else {
                    ToastUtils.displayToast(mActivity, message);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***
     * 设置空视图
     */
	private void showEmptyLayout() {
		// Removes the previous empty view before adding a fresh one, so repeated calls leave a
		// single empty view in the list.
		mListView.removeView(mEmptyView);
		mEmptyView = LayoutInflater.from(mActivity).inflate(
				R.layout.juxian_empty_layout, null);
		((TextView) mEmptyView.findViewById(R.id.empty_tv))
				.setText("暂无任务");
		((ImageView) mEmptyView.findViewById(R.id.empty_img))
				.setImageResource(R.mipmap.juxian_ic_list_empty);
		mListView.addView(mEmptyView);
		// From here on the ListView shows this view whenever its adapter has no rows.
		mListView.getRefreshableView().setEmptyView(mEmptyView);
	}

    /**
     * Row count and items are read from mData, while getView binds from list; the constructor
     * points both at the same list.
     */
    public class MyTaskAdapter extends BaseAdapter{

        private MymakeTaskActivity mActivity;
        private List<MyTaskBean> list;
        private final LayoutInflater mInflater;
        private DisplayImageOptions mOptions;
        private ImageLoader mImageLoader;
		private List<MyTaskBean> mData;

        public MyTaskAdapter(MymakeTaskActivity activity, List<MyTaskBean> myActList) {
            this.mActivity = activity;
            this.list = myActList;
            mInflater = LayoutInflater.from(activity);
            mImageLoader = ImageLoader.getInstance();
            mOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.mipmap.juxian_nor_pic)
                    .showImageOnLoading(R.mipmap.juxian_nor_pic)
                    .showImageOnFail(R.mipmap.juxian_nor_pic)
                    .cacheOnDisc(true)  //在SD里缓存
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            // A null list becomes an empty one here, so getCount returns 0 instead of failing.
            setData(myActList);
        }

        private void setData(List<MyTaskBean> myTaskBeans) {
            if (myTaskBeans != null) {
                mData = myTaskBeans;
            } else {
                mData = new ArrayList<>();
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
            this.list = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflating against the parent with attach false gives the row the parent's layout
                // params without adding it twice.
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.juxian_layout_mytask, parent, false);
                viewHolder.taskDate = (TextView) convertView.findViewById(R.id.tv_column_date);    		//任务时间
                viewHolder.taskifLive = (TextView) convertView.findViewById(R.id.tv_if_column_live);	//未处理还是处理中
                viewHolder.taskName = (TextView) convertView.findViewById(R.id.tv_column_name);			//任务名称
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

			final MyTaskBean taskBean = list.get(position);
			if (taskBean == null) {
				return null;
			} else {
				String actNameStr = taskBean.getName();
				viewHolder.taskName.setText(actNameStr);
				int taskState = taskBean.getStatus();
				switch (taskState) {
				case 0:		//未处理
					viewHolder.taskifLive.setText("未处理");
					viewHolder.taskifLive.setTextColor(mActivity.getResources().getColor(R.color.juxian_manager_live_no));
					break;
				case 1:		//处理中
					viewHolder.taskifLive.setText("处理中");
					viewHolder.taskifLive.setTextColor(mActivity.getResources().getColor(R.color.juxian_manager_live_yes));
					break;
				case 2:		//已完成
					viewHolder.taskifLive.setText("已完成");
					viewHolder.taskifLive.setTextColor(mActivity.getResources().getColor(R.color.juxian_manager_live_end));
					break;
				}
				String taskDate = taskBean.getCreatetime();
				viewHolder.taskDate.setText(taskDate);
				
				// Set again on every bind, so a recycled row opens the task it now shows, captured
				// as the final taskBean.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,TaskDescActivity.class);
						intent.putExtra("id", taskBean.getId()+"");			//任务id
						intent.putExtra("type", "2");  		//任务类型
						// Any result from the detail screen comes back through onActivityResult
						// below.
						startActivityForResult(intent,0);
					}
				});
			}
            return convertView;
        }

        /**
         * Cached in the row's tag so recycled rows skip the findViewById lookups.
         */
        class ViewHolder {
            TextView taskDate;
            TextView taskifLive;
            TextView taskName;
        }
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Switches on resultCode, not requestCode; 0 equals Activity.RESULT_CANCELED, which is
    	// also the result when the detail screen finishes without setting one, so a plain back
    	// press reloads the list too.
    	switch (resultCode) {
		case 0:
			{
				mPage = 1;
				mListView.getRefreshableView().setSelection(0);
				// mPage is reset first, so the refresh that follows asks for page 1 and
				// processData replaces the rows instead of appending.
				mListView.setRefreshing(true);
			}
			break;

		default:
			break;
		}
    }
}
