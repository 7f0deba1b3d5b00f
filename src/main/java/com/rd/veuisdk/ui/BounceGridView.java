/*
 * A GridView with no fading edge that always allows overscroll, capping the vertical overscroll
 * distance so each extra step shrinks the further the content is already pulled.
 */
package com.rd.veuisdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class BounceGridView extends GridView {
	
	public BounceGridView(Context context) {
		super(context);
		init();
	}
	
	public BounceGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public BounceGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	@SuppressLint("NewApi") private void init() {
		setFadingEdgeLength(0);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	/**
	 * The maxOverScrollY handed in by the framework is replaced by a cap derived from the current
	 * scroll offset.
	 */
	@SuppressLint("NewApi")
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
								   int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
								   int maxOverScrollY, boolean isTouchEvent) {
		// the extra overscroll allowed shrinks as the scroll offset grows
		int up= 20 / ((Math.abs(scrollY) + 20) / 20);
		// Integer division sets the step: scrollY 0 gives up 20 and cap 20; scrollY 30 gives 50 /
		// 20 = 2, up 10, cap 40; scrollY 100 gives 120 / 20 = 6, up 3, cap 103.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
				scrollRangeY, maxOverScrollX, Math.abs(scrollY) + up , isTouchEvent);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
								  boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}
	
	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
	}
	
	@Override
	public boolean requestChildRectangleOnScreen(View child, Rect rectangle,
			boolean immediate) {
		// The rectangle arrives in the child's coordinates. Shifting it by the child's position
		// minus its own scroll expresses it in this grid's coordinates before the parent handling
		// runs.
		rectangle.offset(child.getLeft() - child.getScrollX(),
				child.getTop() - child.getScrollY());
		return super.requestChildRectangleOnScreen(child, rectangle, immediate);
	}
}
