/*
 * Base for adapters over scenes: subclasses fill items and supply getView, and each position
 * doubles as its item id. getScene returns null out of range rather than throwing.
 */
package com.rd.veuisdk.adapter;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.rd.vecore.models.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over a list of scenes.
 */
public abstract class ListBaseAdapter extends BaseAdapter {
    protected List<Scene> items = new ArrayList<>();
    protected LayoutInflater inflater;

    public ListBaseAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        // items is protected and may be set to null by a subclass; null counts as empty.
        return items == null ? 0 : items.size();
    }

    public Scene getScene(int position) {
        // Example: with three scenes, positions -1 and 3 give null.
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    @Override
    public Object getItem(int position) {
        return getScene(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
