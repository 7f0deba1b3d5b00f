package com.rd.veuisdk.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

/**
 * 可以设置是否允许滚动的ViewPager。
 * 
 */
public class ExtViewPagerNoScroll extends ViewPager
{
    /**
     * Starts not scrollable.
     */
    private boolean scrollable = false;
    /**
     * Half the screen height in pixels, e.g. 960 for a 1920 px high display.
     */
    private int halfHeight = 300;

    public ExtViewPagerNoScroll(Context context)
    {
        super(context);
        init(context);
    }

    public ExtViewPagerNoScroll(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        halfHeight = dm.heightPixels / 2;
    }

    /**
     * Set the ViewPagerNoScroll can scroll or not. if you can't scroll it, you
     * only programly change the PagerItem by the code below: ExtViewPagerNoScroll
     * viewpager; viewpager.setCurrentItem(number);
     * 
     * @param scrollable
     */
    public void setScrollable(boolean scrollable)
    {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // When not scrollable, touches are never intercepted and stay with the child views; pages
        // change through setCurrentItem.
        if (scrollable)
        {
            return super.onInterceptTouchEvent(event);
        } else
        {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return scrollable && super.onTouchEvent(event);
    }

}
