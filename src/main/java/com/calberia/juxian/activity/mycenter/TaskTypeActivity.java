/*
 * Fetches the list of task types from the server, shows it as a single-choice list and returns the
 * chosen type's code and name to the caller. onCreate wires the views. Each onResume sends a new
 * request, and processData rebuilds typeList and the adapter from the reply. The row whose code
 * matches the "type" extra starts selected. Row taps and complete() share typePosition as the
 * index of the checked row. ColumnListAdapter draws the rows straight from the TaskTypeBean
 * objects in typeList, so changing their checked flag and calling notifyDataSetChanged is enough
 * to redraw the selection.
 */
package com.calberia.juxian.activity.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.TaskTypeBean;
import com.calberia.juxian.net.Constants;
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

public class TaskTypeActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private String TAG = "TaskTypeActivity-->";
	private TaskTypeActivity mActivity = this;
	private List<TaskTypeBean> typeList;
	/**
	 * Passed to setResult; 0 equals Activity.RESULT_CANCELED, and TopicEditActivity's
	 * onActivityResult looks only at whether data is non-null, not at this code.
	 */
	private static final int PUBLIC = 0;

	private LoadingView loadingView;
	private int nTask;
	/**
	 * Code of the type to preselect, taken from the "type" extra; getColumnCode compares it with
	 * each bean's code.
	 */
	private int type;
	private TextView mTitle;
	private TextView mRtitle;
	private TextView mBack;
	/**
	 * Index into typeList of the checked row, read by complete(); it is set by getColumnCode after
	 * a load and by row taps.
	 */
	private int typePosition = 0;

	private ListView mColumnListView;
      /**
       * Holds the most recently built bean; processData assigns a fresh one for each JSON entry
       * before adding it to typeList.
       */
      TaskTypeBean typeBean;

	private List<CheckBox> cbList;
	ColumnListAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juxian_activity_task_type);
		initView();
		setListerner();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initView() {
		Intent intent=getIntent();
		type=intent.getIntExtra("type",0);
		mBack = (TextView) findViewById(R.id.my_top_back);
		mBack.setTypeface(IconfontUtils.getTypeface(mActivity));
		mTitle = (TextView) findViewById(R.id.my_top_title);
		mRtitle = (TextView) findViewById(R.id.my_top_store);
		mColumnListView = (ListView) findViewById(R.id.column_list_view);

		mRtitle.setVisibility(View.VISIBLE);
		mRtitle.setText("完成");
		mTitle.setText("任务类型");
		loadingView = (LoadingView) findViewById(R.id.column_loading_view);
		loadingView.loading();
		typePosition = 0;

	}

	private void setListerner() {
		mRtitle.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mColumnListView.setOnItemClickListener((new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Single choice: every flag is cleared before the tapped row is set, so at most
				// one bean is checked.
				for (int j = 0; j < typeList.size(); j++) {
					typeList.get(j).setChecked(false);
				}
				typeList.get(position).setChecked(true);

				mAdapter.notifyDataSetChanged();
				typePosition = position;
			}
		}));

	}

	@Override
	public void onClick(View v) {
		{
			switch (v.getId()) {
			case R.id.my_top_store:
				complete();
				break;
			case R.id.my_top_back:
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 返回选中的任务类型
	 */
	private void complete() {
		// Nothing to return before the types have loaded, or when none came back.
		if (typeList == null || typeList.isEmpty()) return;
		 int code=typeList.get(typePosition).getCode();
		 String name=typeList.get(typePosition).getType();

		Intent intent = new Intent();
		intent.putExtra("typeid", code);
		intent.putExtra("typename",name);
		// The chosen code and name travel as the "typeid" and "typename" extras, which
		// TopicEditActivity reads under those keys.
		setResult(PUBLIC, intent);
		finish();
	}

	/**
	 * 请求任务类型列表
	 */
	private void initData() {
		RequestParams params = new RequestParams(Constants.URL_TASK_TYPE);
		String sessionid = LoginUtils.getUserSession(mActivity);
		params.addBodyParameter("sessionid", sessionid);
		x.http().get(params,
				new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(
							Callback.CancelledException cex) {

					}

					@Override
					public void onError(Throwable ex,
							boolean isOnCallback) {
						LogUtils.i(TAG, "onError:"
								+ ex.toString());
					}

					@Override
					public void onFinished() {

					}

					@Override
					public void onSuccess(String result) {
						// The loader is hidden before parsing, so it also goes away when the
						// server answers with a non-200 code.
						loadingView.loadSuccess();// 初始化成功后，隐藏初始化加载界面
						LogUtils.i(
								TAG,
								"请求地址:"
										+ Constants.URL_TASK_TYPE
										+ "\n请求结果:"
										+ result.toString());
						processData(result);
					}

				});
		loadingView
				.setOnFailedClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
	}

	/**
	 * 解析数据
	 */
	private void processData(String result) {
		try {
			JSONObject root = new JSONObject(result);
			// getString throws if "message" is absent, and the catch below then drops the whole
			// reply; optInt returns 0 when "code" is absent, which leads to the toast branch.
			String message = root.getString("message");
			int code = root.optInt("code");
			if (code == 200) {
				JSONArray arrayResult = root.getJSONArray("result");
				// A new list replaces the old one on each successful reply.
				typeList = new ArrayList<TaskTypeBean>();
				for (int i = 0; i < arrayResult.length(); i++) {
					JSONObject columnObject = arrayResult
							.getJSONObject(i);
					String typeName = columnObject.getString("type");
					int typeId = columnObject.getInt("code");

					typeBean = new TaskTypeBean();
					typeBean.setCode(typeId);
					typeBean.setType(typeName);
					typeList.add(typeBean);
				}
				// With an empty array no adapter is set and typeList stays empty, so complete()
				// returns without a result.
				if (!typeList.isEmpty()) {
					mAdapter = new ColumnListAdapter(mActivity, typeList);
					mColumnListView.setAdapter(mAdapter);
					typePosition=getColumnCode();
					// The adapter keeps a reference to this same list, so the flag set here shows
					// up when the rows are drawn.
					typeList.get(typePosition).setChecked(true);

				}
			}else {
				ToastUtils.displayToast(mActivity, message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the index of the first bean whose code equals type, or 0 when none match. For
	 * example, type 3 with codes [1, 3, 5] gives 1, and type 7 gives 0, which selects the first
	 * row.
	 */
	private int getColumnCode() {
		for (int i = 0; i < typeList.size(); i++) {
			if(type==typeList.get(i).getCode()){
				return i;
			}
		}
		return 0;
	}

	public class ColumnListAdapter extends BaseAdapter {

		private TaskTypeActivity mActivity;
		private List<TaskTypeBean> list;

		public ColumnListAdapter(TaskTypeActivity mActivity, List<TaskTypeBean> list) {
			this.mActivity = mActivity;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position, because beans carry no separate stable id here.
			return position;
		}
		/**
		 * Replaces the backing list without notifying the list view; a caller must call
		 * notifyDataSetChanged afterwards.
		 */
		public void setChecks(List<TaskTypeBean> data) {
			this.list=data;
		}
		@Override
		public View getView(int position, View convertView,
							ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// saved in the tag is reused.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.juxian_column_item, parent, false);

				viewHolder.cbColumn = (CheckBox) convertView
						.findViewById(R.id.item_public_column_cb);
				viewHolder.tvColumn = (TextView) convertView
						.findViewById(R.id.item_public_column);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			TaskTypeBean tyBean = list.get(position);
			String columnName;
			if (tyBean == null) {
				convertView = null;
			} else {
				 columnName =tyBean.getType();
				viewHolder.tvColumn.setText(columnName);
				// Both branches show the same icon glyph and differ only in colour: the theme
				// colour marks the checked row, and the app background colour is used for all
				// others.
				if (list.get(position).isChecked()) {
					viewHolder.cbColumn.setText(R.string.juxian_checked_live_ic);
					viewHolder.cbColumn.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_theme_color));

				} else {
					viewHolder.cbColumn.setText(R.string.juxian_checked_live_ic);
					viewHolder.cbColumn.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_app_bg));
				}
				// The icon font is applied on every bind, so recycled rows also render the glyph.
				viewHolder.cbColumn.setTypeface(IconfontUtils.getTypeface(mActivity));
			}
			return convertView;
		}

		class ViewHolder {
			CheckBox cbColumn;
			TextView tvColumn;
		}

	}

}
