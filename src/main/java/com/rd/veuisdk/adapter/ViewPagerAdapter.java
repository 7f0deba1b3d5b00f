/*
 * Pages through a fixed list of views, adding a view to the container when the pager creates its
 * page and removing it when the pager destroys it.
 */
package com.rd.veuisdk.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	private List<View> views;

	public ViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return (null != views ? views.size() : 0);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so identity comparison matches
		// a page to its view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup containerView, int position) {
		containerView.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup containerView, int position, Object object) {
		containerView.removeView((View) object);
	}
}
