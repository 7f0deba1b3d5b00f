/*
 * Lists the company's live columns and opens a column's activity list on tap. The view loads
 * columns from COLUMN_LIST with the session and company id, and a LoadingView shows progress and
 * failure, its retry reloading. Pull-to-refresh sends the same request. A reply with code 200
 * replaces the ColumnAdapter data, and onFinished ends the pull refresh. One instance is shared
 * through a static field that onDetach clears.
 */
package com.calberia.juxian.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.livemanager.ActListActivity;
import com.calberia.juxian.bean.ColumnBean;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.LoadingView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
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
 * 直播管理：栏目列表，点击进入栏目的活动
 */
public class ManagerLiveFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Shared instance handed out by getManagerLiveFragment; it stays set until onDetach clears it.
     */
    private static ManagerLiveFragment managerLiveFragment;
    private PtrClassicFrameLayout mPtrFrame;
    private LoadingView mLoadingView;
    private ColumnAdapter mAdapter;

    /**
     * Repeat calls before onDetach return the same fragment, with the data it already loaded.
     */
    public static ManagerLiveFragment getManagerLiveFragment() {
        if (managerLiveFragment == null) {
            managerLiveFragment = new ManagerLiveFragment();
        }
        return managerLiveFragment;
    }

    /** The shared instance goes with the screen it was on; the next one gets a new one. */
    @Override
    public void onDetach() {
        super.onDetach();
        // The check keeps an older fragment that detaches late from clearing a newer instance that
        // already took its place.
        if (managerLiveFragment == this) {
            managerLiveFragment = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the circle layout, which supplies the list, loading view and pull-to-refresh
        // frame by id.
        View view = inflater.inflate(R.layout.juxian_fragment_circle, container, false);
        ListView listView = (ListView) view.findViewById(R.id.circle_list_view);
        mAdapter = new ColumnAdapter(getActivity());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        mLoadingView = (LoadingView) view.findViewById(R.id.loading_view);
        mLoadingView.setOnFailedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the failed state sends the same request again.
                loadColumns();
            }
        });
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_list_view_frame);
        // PtrDefaultHandler decides when the list may be pulled; only the start of a refresh is
        // overridden.
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadColumns();
            }
        });
        // The loading state is shown only for the first load; later refreshes show the pull header
        // instead.
        mLoadingView.loading();
        loadColumns();
        return view;
    }

    /**
     * Fetches the columns with a GET carrying sessionid and id. The reply is a JSON object with
     * code, message and a result array.
     */
    private void loadColumns() {
        RequestParams params = new RequestParams(Constants.COLUMN_LIST);
        params.addBodyParameter("sessionid", LoginUtils.getUserSession(getActivity()));
        // The int company id becomes a string by concatenation, e.g. 12 becomes "12".
        params.addBodyParameter("id", "" + LoginUtils.getUserCompanyid(getActivity()));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject root = new JSONObject(result);
                    // Any code other than 200, including a missing one that optInt reads as 0,
                    // shows the server message as a toast and leaves the list and loading state as
                    // they were.
                    if (root.optInt("code") != 200) {
                        ToastUtils.displayToast(getActivity(), root.optString("message"));
                        return;
                    }
                    // A missing result array, or an entry without id or name, throws
                    // JSONException, which the catch turns into the failed state.
                    mAdapter.setData(root.getJSONArray("result"));
                    mLoadingView.loadSuccess();
                } catch (JSONException e) {
                    mLoadingView.loadFailed();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server errors show the failed state, which the user can tap to retry.
                mLoadingView.loadFailed();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the pull-to-refresh header always
                // closes.
                mPtrFrame.refreshComplete();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header, so the click position indexes the adapter directly.
        ColumnBean bean = mAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), ActListActivity.class);
        // The column's code and name travel as the "code" and "name" extras.
        intent.putExtra("code", bean.getColumnCode());
        intent.putExtra("name", bean.getColumnName());
        startActivity(intent);
    }

    /**
     * Static nested, so it holds no reference to the fragment; its list starts empty until setData
     * fills it.
     */
    public static class ColumnAdapter extends BaseAdapter {
        private Context mContext;
        private List<ColumnBean> mData = new ArrayList<ColumnBean>();

        public ColumnAdapter(Context context) {
            mContext = context;
        }

        /** 栏目：[{id, name}] */
        public void setData(JSONArray array) throws JSONException {
            // A fresh list replaces the old one, so a refresh shows exactly the latest reply; e.g.
            // a reply of two columns after one of three leaves two rows.
            mData = new ArrayList<ColumnBean>();
            for (int i = 0; i < array.length(); i++) {
                ColumnBean bean = new ColumnBean();
                bean.setColumnCode(array.getJSONObject(i).getInt("id"));
                bean.setColumnName(array.getJSONObject(i).getString("name"));
                mData.add(bean);
            }
            // Makes the ListView re-read the count and redraw its rows.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public ColumnBean getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.juxian_column_item, parent, false);
                // The checkbox of the shared item layout is hidden here; rows are only tapped to
                // open the column.
                convertView.findViewById(R.id.item_public_column_cb).setVisibility(View.GONE);
            }
            ((TextView) convertView.findViewById(R.id.item_public_column)).setText(getItem(position).getColumnName());
            return convertView;
        }
    }
}
