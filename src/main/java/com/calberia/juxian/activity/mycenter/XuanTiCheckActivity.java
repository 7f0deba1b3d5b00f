/*
 * Shows a pull-to-refresh, paged list of topics and their review state, loaded from a server as
 * JSON. On create, initView wires the list, header and pull handler, then starts an automatic
 * refresh. A refresh resets mPage to 1 and a load-more reuses the current mPage; both call
 * getDataFromServer, whose reply goes to processData. processData replaces or appends rows in
 * mData, rebinds a new MyTopicAdapter over that same list, and advances mPage. Tapping a row opens
 * XuantiDescActivity for a result, and a resultCode of 0 triggers a fresh page-1 reload.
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

public class XuanTiCheckActivity extends BaseFragmentActivity {
	
	private String TAG = "XuanTiCheckActivity";
    private ListView mListView;
    private PtrClassicFrameLayout mPtrFrame;
    private TextView mtitle;
     /**
      * Page number the next request asks for: it starts at 1, is set back to 1 on every refresh,
      * and is incremented only after a code 200 reply with usable data.
      */
     private int mPage = 1;
     /**
      * Kept so anonymous listeners and the inner adapter can use the activity as their Context.
      */
     private XuanTiCheckActivity mActivity = this;
     /**
      * Rows on screen; every adapter built here is handed this same list object, so changes to it
      * show after the next notify or rebind.
      */
     private ArrayList<TopicBean> mData = new ArrayList<>();
     private MyTopicAdapter mAdapter;
     private LoadingView loadingView;
     /**
      * Empty-state view added by showEmptyLayout; it stays null until the first empty reply.
      */
     private View mEmptyView;
     private TextView mBack;

     @Override
     protected void onCreate( Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.juxian_activity_xuan_ti_check);
         initView();
     }

     private void initView() {
    	 mtitle = (TextView) findViewById(R.id.my_top_title);
    	 mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
         mListView = (ListView) findViewById(R.id.list_ass_task);
         mAdapter = new MyTopicAdapter(mActivity, mData);
         mtitle.setText("选题审核");
         mBack = (TextView) findViewById(R.id.my_top_back);
         mBack.setTypeface(IconfontUtils.getTypeface(mActivity));
         mBack.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick( View v) {
                 finish();
             }
         });
         mtitle.setTypeface(IconfontUtils.getTypeface(mActivity));
         mPtrFrame.setLastUpdateTimeRelateObject(this);
         // One handler serves both directions: pulling down refreshes from page 1, and pulling up
         // loads the page held in mPage.
         mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {
             @Override
             public void onLoadMoreBegin( PtrFrameLayout frame) {
                 getDataFromServer(mPage);
             }

             @Override
             public void onRefreshBegin( PtrFrameLayout frame) {
                 LogUtils.i(TAG + "刷新操作:", "PULL_FROM_START");
                 // Resetting before the request makes processData treat the reply as page 1,
                 // clearing the old rows instead of appending.
                 mPage = 1;
                 getDataFromServer(mPage);
             }

             @Override
             public boolean checkCanDoLoadMore( PtrFrameLayout frame, View content, View footer) {
                 // The list is passed in place of the frame's content view, so the scroll-position
                 // check is done on the ListView itself.
                 return super.checkCanDoLoadMore(frame, mListView, footer);
             }

             @Override
             public boolean checkCanDoRefresh( PtrFrameLayout frame, View content, View header) {
                 return super.checkCanDoRefresh(frame, mListView, header);
             }
         });

         mPtrFrame.setResistance(1.7f);
         mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
         mPtrFrame.setDurationToClose(1000);
         // With false, the refresh starts when the user releases the pull rather than as soon as
         // the threshold is crossed.
         mPtrFrame.setPullToRefresh(false);
         mPtrFrame.setKeepHeaderWhenRefresh(true);

         // The first load goes through autoRefresh, so it runs onRefreshBegin and shows the
         // header; posting it 100 ms later queues it to run after onCreate returns.
         mPtrFrame.postDelayed(new Runnable() {
             @Override
             public void run() {
                 mPtrFrame.autoRefresh();
             }
         }, 100);

     }

     /**
      * Sends sessionid, a fixed type of "2" and the page number as a string; the reply text goes
      * to processData, and the header is closed in onFinished after either success or error.
      */
     private void getDataFromServer( int page) {
         RequestParams params = new RequestParams(Constants.URL_XAUNTI_SHENHE);
         String sessionid = LoginUtils.getUserSession(mActivity);
         params.addBodyParameter("sessionid", sessionid);
         params.addBodyParameter("type", "2");
         params.addBodyParameter("page", page + "");
         CommonUtils.logRequestParameters(params, TAG + "请求参数：");
         x.http().get(params, new Callback.CommonCallback<String>() {

             @Override
             public void onSuccess(final String result) {

                 LogUtils.e(TAG, "请求地址：" + Constants.URL_XAUNTI_SHENHE + "\n请求结果：" + result.toString());
                 processData(result);
             }

             @Override
             public void onError(final Throwable ex, final boolean isOnCallback) {
                 LogUtils.e("出的错误", ex.toString());
                 // The header is closed here as well, so the toast shows with the spinner already
                 // stopped.
                 mPtrFrame.refreshComplete();
                 ToastUtils.displayToast(mActivity, "网络连接不可用，请稍后重试");
             }

             @Override
             public void onCancelled(final Callback.CancelledException cex) {
             }

             @Override
             public void onFinished() {
                 mPtrFrame.refreshComplete();
             }
         });

     }

     /**
      * A missing "message" or "result" key throws JSONException, which is only printed, so the
      * list and mPage stay as they were.
      */
     private void processData(final String result) {
         try {
             JSONObject json = new JSONObject(result);
             String message = json.getString("message");
             int code = json.optInt("code");
             JSONArray resultArray = json.getJSONArray("result");
             LogUtils.e(TAG, "resultArray:" + resultArray.length());
             // An empty page counts as "no topics" only when nothing is shown yet; an empty page
             // after earlier rows still reaches the code check below.
             if (resultArray.length() == 0 && mData.isEmpty()) {
                 showEmptyLayout();
             } else {
                 if (code == 200) {
                     ArrayList<TopicBean> data = (ArrayList<TopicBean>) TopicBean.arrayTopicFromData(resultArray.toString());
                     // Returning here skips the mPage increment, so a later load-more asks for the
                     // same page again.
                     if (data == null || (data.isEmpty() && mData.isEmpty())) {
                         return;
                     }
                     if (mPage == 1) {
                         mData.clear();
                         mData.addAll(data);
                         // A new adapter is made over the same mData and set on the list, which
                         // rebinds every row and is why the scroll position is set again just
                         // after.
                         mAdapter = new MyTopicAdapter(mActivity, mData);
                         mListView.setAdapter(mAdapter);
                         mListView.setSelection(0);
                     } else {
                         mData.addAll(data);
                         mAdapter = new MyTopicAdapter(mActivity, mData);
                         mListView.setAdapter(mAdapter);
                         // Keeps the view near where the user was: with ten rows per page, mPage 2
                         // selects row 7 and mPage 3 selects row 17, three rows before the end of
                         // the earlier rows.
                         mListView.setSelection((mPage - 1) * 10 - 3);
                     }
                     mPage++;
                 } else {
                     // For any code other than 200, the server's message is shown and the rows are
                     // left unchanged.
                     ToastUtils.displayToast(mActivity, message);
                 }
             }
         } catch (JSONException e) {
             e.printStackTrace();
         }
     }

     /**
      * Puts an empty-state view ("暂无选题") beside the list in its parent and registers it, so the
      * ListView hides itself and shows this view while its adapter is empty.
      */
     private void showEmptyLayout() {
         ((ViewGroup) mListView.getParent()).removeView(mEmptyView);//the one an earlier empty reply added
         mEmptyView = LayoutInflater.from(mActivity).inflate(R.layout.juxian_empty_layout, null);
         ((TextView) mEmptyView.findViewById(R.id.empty_tv)).setText("暂无选题");
         ((ImageView) mEmptyView.findViewById(R.id.empty_img)).setImageResource(R.mipmap.juxian_ic_list_empty);
         ((ViewGroup) mListView.getParent()).addView(mEmptyView);
         mListView.setEmptyView(mEmptyView);
     }

     /**
      * Reacts to resultCode only, whatever the request code; rows open the detail screen with
      * request code 1.
      */
     @Override
     protected void onActivityResult( int requestCode, int resultCode, Intent data) {
         super.onActivityResult(requestCode, resultCode, data);
         switch (resultCode) {
             case 0:
                 // Page and scroll are reset before the delayed autoRefresh, so the reload starts
                 // from the top with page 1.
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
      * getCount and getItem read mData, while getView reads list; the constructor sets both from
      * the same argument, but setChecks replaces only list.
      */
     public class MyTopicAdapter extends BaseAdapter {

         private final LayoutInflater mInflater;
		private ImageLoader mImageLoader;
		private DisplayImageOptions mOptions;
		private XuanTiCheckActivity mActivity;
		private List<TopicBean> list;
		private List<TopicBean> mData;

         public MyTopicAdapter(XuanTiCheckActivity activity, List<TopicBean> list) {
        	 mActivity = activity;
        	 this.list = list;
             mInflater = LayoutInflater.from(mActivity);
             mImageLoader = ImageLoader.getInstance();
             // Image options use one placeholder for a missing URL, while loading and on failure;
             // they also cache on disk, honour EXIF orientation and decode to RGB_565 to save
             // memory.
             mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.juxian_nor_pic)
                     .showImageOnLoading(R.mipmap.juxian_nor_pic)//
                     .showImageOnFail(R.mipmap.juxian_nor_pic).cacheOnDisc(true)//
                     .considerExifParams(true)//
                     .bitmapConfig(Bitmap.Config.RGB_565)//
                     .build();
             setData(list);
         }
         /**
          * A null list becomes an empty one, so getCount returns 0 rather than throwing.
          */
         private void setData(List<TopicBean> list) {
             if (list != null) {
                 mData = list;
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
        	   // The row position doubles as the id, so ids are not stable across reloads.
        	   return position;
         }

         public void setChecks(List<TopicBean> data) {
        	   list = data; 
         }
         /**
          * Caches the row's text views in the view's tag, so a recycled row skips the findViewById
          * lookups.
          */
         class ViewHolder {
        	    private TextView topicName;
        	    private TextView topicContent;
        	    private TextView topicDate;
        	    private TextView publishDate;
        	    private TextView topicState;
        	    private TextView topicpublisher;
        	    private TextView checker;
         }

         @Override
         public View getView(final int position, View convertView, ViewGroup parent) {
         	ViewHolder viewHolder;
         	if (convertView == null) {
         		 viewHolder = new ViewHolder();
         		 // Inflating with the parent but false keeps the item layout's params without
         		 // attaching it, because the ListView attaches rows itself.
         		 convertView = LayoutInflater.from(mActivity).inflate(
         				 R.layout.juxian_item_assign_xuanti, parent,false);
         		viewHolder.topicDate = (TextView) convertView.findViewById(R.id.tv_check_date);
         		 viewHolder.topicState = (TextView) convertView.findViewById(R.id.tv_check);
         		
         		 viewHolder.topicName = (TextView) convertView.findViewById(R.id.tv_xuanti_name);
         		viewHolder.topicpublisher = (TextView) convertView.findViewById(R.id.tv_user);
         		 viewHolder.topicContent = (TextView) convertView.findViewById(R.id.tv_xuanti_content);
         		 viewHolder.publishDate = (TextView) convertView.findViewById(R.id.vt_date);
         		viewHolder.checker = (TextView) convertView.findViewById(R.id.tv_user_check);
         		 convertView.setTag(viewHolder);
         	     } else {
         		 viewHolder = (ViewHolder) convertView.getTag();
         	      }
         	 // A null bean makes this method return null instead of a row view.
         	 final TopicBean taskBean = list.get(position);
             if (taskBean == null) {
                 return null;
             }
             String actNameStr = taskBean.getName();
             viewHolder.topicName.setText(actNameStr);
             String taskState = taskBean.getStatus();
             viewHolder.topicpublisher.setText("报题人:"+taskBean.getPublisher());
             // Set on every row, but the reviewer view is hidden for statuses "0" and "3".
             viewHolder.checker.setText(taskBean.getReviewer()+" ");
             // Status picks label, colour, reviewer visibility and which date goes in topicDate:
             // for example "1" shows 审核通过 in green with the reviewer and the finish date, while
             // "0" shows the review date. Any other value leaves these views as the recycled row
             // last set them.
             switch (taskState) {
                 case "0":
                	 viewHolder.topicState.setText("等待审核");
                	 viewHolder.topicState.setTextColor(mActivity.getResources().getColor(R.color.juxian_theme_color));
                	 viewHolder.checker.setVisibility(View.GONE);
                	 viewHolder.topicDate.setText(taskBean.getReview_date());
                     break;
                 case "1":
                	 viewHolder.topicState.setText("审核通过");
                	 viewHolder.topicState.setTextColor(mActivity.getResources().getColor(R.color.juxian_green));
                	 viewHolder.checker.setVisibility(View.VISIBLE);
                	 viewHolder.topicDate.setText(taskBean.getFinish_date());
                     break;
                 case "2":
                	 viewHolder.topicState.setText("不通过");
                	 viewHolder.topicState.setTextColor(mActivity.getResources().getColor(R.color.juxian_manager_live_yes));
                	 viewHolder.checker.setVisibility(View.VISIBLE);
                	 viewHolder.topicDate.setText(taskBean.getReview_date());
                     break;
                 case "3":
                	 viewHolder.topicState.setText("选题完成");
                	 viewHolder.checker.setVisibility(View.GONE);
                	 viewHolder.topicState.setTextColor(mActivity.getResources().getColor(R.color.juxian_green));
                	 viewHolder.topicDate.setText("完成时间:"+taskBean.getFinish_date());
                     break;
                 default:
                     break;
             }
             String taskDate = taskBean.getPublish_date();
             viewHolder.publishDate.setText("时间:"+taskDate);
             viewHolder.topicContent.setText(taskBean.getSummary());
             // Opens the topic detail in review mode with the id as a string; its result comes
             // back through onActivityResult.
             convertView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     Intent intent = new Intent(mActivity, XuantiDescActivity.class);
                     intent.putExtra("id", taskBean.getId() + "");
                     intent.putExtra("type", XuantiDescActivity.CHECK_TOPIC);// 0为选题审核
                     startActivityForResult(intent, 1);
                 }
             });
             return convertView;
         }
     }
}
