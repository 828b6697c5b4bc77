/*
 * Adds a clear icon to the right of a text field, shown only while the field has focus and is not
 * empty. Each constructor ends in init, which loads the icon and wires a text watcher and a focus
 * listener. Both of these recheck visibility through manageClearButton. A touch listener empties
 * the field when the icon is tapped. The icon takes the right compound-drawable slot and leaves
 * the other three as they are.
 */
package com.melmemex.sdk_oversea.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 有清除按钮的EditText
 */
public class EditTextWithClearButton extends EditText {

	/**
	 * 清除按钮图片
	 */
	private Drawable mDrawable;
	/**
	 * Kept for its package name when resolving resource ids in getResId.
	 */
	private Context mContext;

	public EditTextWithClearButton(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public EditTextWithClearButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public EditTextWithClearButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	@SuppressLint("NewApi")
	private void init() {
		// 3.0及以上版本使用软件层绘制
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
		mDrawable = getResources().getDrawable(getResId("lib_select_account_delete", "drawable"));
		// setCompoundDrawables draws nothing without bounds, so they are set once to the icon's
		// natural size.
		mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
		manageClearButton();// 隐藏清除按钮
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EditTextWithClearButton et = EditTextWithClearButton.this;
				// Index 2 is the right drawable; with no icon there, the touch cannot clear
				// anything.
				if (et.getCompoundDrawables()[2] == null)
					return false;
				// Only the release of a touch is tested.
				if (event.getAction() != MotionEvent.ACTION_UP)
					return false;
				// Hit test: with width 300, right padding 10 and a 40-pixel icon, any x above 250
				// counts as a tap on the icon.
				if (event.getX() > et.getWidth() - et.getPaddingRight()
						- mDrawable.getIntrinsicWidth()) {
					et.setText("");
					removeClearButton();
				}
				// Always false, so the field still handles the touch normally for focus and cursor
				// placement.
				return false;
			}
		});
		this.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				EditTextWithClearButton.this.manageClearButton();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		});
		this.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditTextWithClearButton.this.manageClearButton();
			}
		});
	}

	/**
	 * 如果输入框为空则隐藏清除按钮；如果获取焦点且输入框有内容则显示清除图标
	 */
	private void manageClearButton() {
		if (this.getText().toString().equals("") || !this.isFocused()) {
			removeClearButton();
		} else {
			addClearButton();
		}
	}

	/**
	 * 显示清除按钮
	 */
	protected void addClearButton() {
		// Replaces only the right slot and reuses the current left, top and bottom drawables.
		this.setCompoundDrawables(this.getCompoundDrawables()[0],getCompoundDrawables()[1],
				this.mDrawable, this.getCompoundDrawables()[3]);
	}

	protected int getResId(String name, String defType) {
		return getResources().getIdentifier(name, defType, mContext.getPackageName());
	}

	/**
	 * 移除清除按钮
	 */
	protected void removeClearButton() {
		this.setCompoundDrawables(this.getCompoundDrawables()[0],
				this.getCompoundDrawables()[1], null, this.getCompoundDrawables()[3]);
	}
}
