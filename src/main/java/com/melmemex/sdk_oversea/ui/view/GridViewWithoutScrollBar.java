/*
 * A GridView that measures tall enough for all its rows instead of scrolling.
 */
package com.melmemex.sdk_oversea.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewWithoutScrollBar extends GridView {
	public GridViewWithoutScrollBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public GridViewWithoutScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewWithoutScrollBar(Context context) {
		super(context);
	}

	/*
	 * 设置不滚动.wrap_content才有效; Integer.MAX_VALUE>>2
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the
		// largest size it can carry; AT_MOST with it lets the grid take its full content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
