/*
 * A ListView whose measured size is capped at half the screen, less fixed pixel amounts, whatever
 * size its parent offers.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ListView;

public class BucketListView extends ListView {
	
	/**
	 * Half the display size in pixels, read once at construction.
	 */
	private int halfWidth, halfHeight;

	public BucketListView(Context context) {
		super(context);
		initSize();
	}
	
	public BucketListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSize();
	}
	
	public BucketListView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		initSize();
	}
	
	private void initSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		halfWidth = (dm.widthPixels / 2);
		halfHeight = (dm.heightPixels / 2);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(this.halfHeight > -1) {
			// Both specs are replaced by AT_MOST limits, so on a 1080x1920 screen the list is at
			// most 490 wide and 860 tall; smaller content still wraps.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec((halfHeight - 100),
					MeasureSpec.AT_MOST);
		}
		
		if(this.halfWidth > -1) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec((halfWidth - 50),
					MeasureSpec.AT_MOST);
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
