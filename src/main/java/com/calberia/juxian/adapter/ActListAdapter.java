/*
 * Lists the live activities of a column. Each ActLiveBean in the list given at construction
 * becomes one row of the task-item layout, showing its title, user and date.
 */
package com.calberia.juxian.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.livemanager.ActListActivity;
import com.calberia.juxian.bean.ActLiveBean;

import java.util.ArrayList;

/**
 * 栏目下的直播活动列表
 */
public class ActListAdapter extends BaseAdapter {
    private ActListActivity mActivity;
    private ArrayList<ActLiveBean> mData;

    /**
     * The activity serves only as the context for inflating rows. data is stored as given, and
     * getCount reads its size on every call.
     */
    public ActListAdapter(ActListActivity activity, ArrayList<ActLiveBean> data) {
        mActivity = activity;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ActLiveBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated once and then recycled. Every text is set on each call, so a reused
        // row never keeps the previous item's text.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.juxian_layout_mytask, parent, false);
        }
        ActLiveBean bean = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_column_name)).setText(bean.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_if_column_live)).setText(bean.getUser());
        ((TextView) convertView.findViewById(R.id.tv_column_date)).setText(bean.getDate());
        return convertView;
    }
}
