/*
 * Fills PullToRefreshBase with a ListView whose header and footer rows hold the two loading
 * layouts. It tells the base whether the list sits at its top or its bottom. The header and footer
 * rows are not selectable, and setAdapter and setOnItemClickListener pass straight through to the
 * list.
 */
package com.calberia.juxian.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that refreshes on pull-down and loads more on pull-up. Its header loading layout is
 * the list's first row, so item click positions count it.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        FrameLayout header = new FrameLayout(context);
        header.addView(mHeaderLayout);
        // The header is added while no adapter is set, and its position is 0, so adapter positions
        // start at 1.
        listView.addHeaderView(header, null, false);
        FrameLayout footer = new FrameLayout(context);
        footer.addView(mFooterLayout);
        listView.addFooterView(footer, null, false);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Ready only when position 0, the header row, is visible and not scrolled above the top
        // padding. A list with no children also counts as ready.
        if (mRefreshableView.getFirstVisiblePosition() > 0) return false;
        View first = mRefreshableView.getChildAt(0);
        return first == null || first.getTop() >= mRefreshableView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        int count = mRefreshableView.getCount();
        // Ready only when the last position, the footer row, is visible and its bottom lies within
        // the bottom padding. getCount includes the header and the footer.
        if (mRefreshableView.getLastVisiblePosition() < count - 1) return false;
        View last = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);
        return last == null || last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }
}
