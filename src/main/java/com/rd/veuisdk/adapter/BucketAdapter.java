/*
 * Feeds an album list with two fixed rows before the names, so position p from 2 up maps to
 * names[p - 2]. Each row is a plain TextView built in code and reused through convertView. The
 * list is held by reference, so it must not change between getCount and getView.
 */
package com.rd.veuisdk.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.lib.utils.CoreUtils;
import com.rd.veuisdk.R;

import java.util.ArrayList;

/**
 * The gallery's albums: row 0 is every photo (or video), row 1 the camera album, then one row per
 * name of the given list, which is read live.
 */
public class BucketAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> names;
    private final boolean videos;

    public BucketAdapter(Context context, ArrayList<String> names, boolean videos) {
        this.context = context;
        this.names = names;
        this.videos = videos;
    }

    @Override
    public int getCount() {
        // An empty list still gives the two fixed rows.
        return names.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return context.getString(videos ? R.string.allvideo : R.string.allphoto);
        }
        // Example: position 3 gives names.get(1).
        return position == 1 ? context.getString(R.string.ablum) : names.get(position - 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast expects any recycled view to be one of the TextViews made here.
        TextView text = (TextView) convertView;
        if (text == null) {
            text = new TextView(context);
            int pad = CoreUtils.dpToPixel(12);
            text.setPadding(pad, pad, pad, pad);
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setTextColor(context.getResources().getColor(R.color.white));
        }
        text.setText((String) getItem(position));
        return text;
    }
}
