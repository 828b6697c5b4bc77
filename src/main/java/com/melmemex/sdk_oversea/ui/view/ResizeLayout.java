package com.melmemex.sdk_oversea.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of every page (lib_fragment_base): the title bar stacked above the content frame.
 */
public class ResizeLayout extends LinearLayout {
	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}
}
