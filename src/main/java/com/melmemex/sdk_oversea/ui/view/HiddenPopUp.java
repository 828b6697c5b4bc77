/*
 * Shows a small popup menu list below an anchor view, with one default item that finishes the host
 * Activity. The constructor derives a width from the screen, and setters change the items,
 * adapter, background, size and listeners. popupWindowSetting applies these on every show,
 * creating the list view, adapter and PopupWindow only when they are missing and reusing them
 * after that. showAndHide and showAndHideInMiddle toggle the menu, and the second also shifts it
 * to sit centred under the anchor. Settings changed while the menu is open take effect the next
 * time it is shown.
 */
package com.melmemex.sdk_oversea.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.util.Logger;

import java.lang.reflect.Field;

/**
 * 悬浮菜单，默认提供返回游戏选项
 */
public class HiddenPopUp {
	public static final String RETURNGAME_TEXT = "返回游戏";
	/**
	 * Instance field read by the default adapter; setItems replaces it.
	 */
	public String[] POPUP_ITEM_TEXTS = {RETURNGAME_TEXT};

	/**
	 * The list position that triggers the return action; it matches the index of RETURNGAME_TEXT
	 * in the default items.
	 */
	public static final int RETURNGAME_ID = 0;
	public static final int[] POPUP_ITEM_IDS = {RETURNGAME_ID};
	
	private Context mContext;
	private PopupWindow mUserPopWindow;
	private ListView mListView;
	private DisplayMetrics mDisplayMetrics;
	private int mPopupWindowWidth;
	private int mPopupWindowHeight;
	private BaseAdapter mAdapter;
	/**
	 * A value of 0 means the default lib_menu_hiddenpop_bg background is used.
	 */
	private int mBackgroundDrawableId;
	private PopupWindow.OnDismissListener mOnDismissListener;
	
	public HiddenPopUp(Context context) {
		mContext = context;
		mDisplayMetrics = mContext.getResources().getDisplayMetrics();
		Configuration configuration = mContext.getResources().getConfiguration();
		// Width is a third of widthPixels in portrait and of heightPixels in landscape, so a
		// 1080x1920 screen gives 360 pixels either way. Any other orientation leaves it 0 until
		// setPopupWindowWidth is called.
		switch (configuration.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			mPopupWindowWidth = mDisplayMetrics.widthPixels/3;
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			mPopupWindowWidth = mDisplayMetrics.heightPixels/3;
			break;
		}		
	}

	private void fixPopupWindowSystemBug(final PopupWindow popupWindow) {
		// From API 14 onward the window is left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return;
		}
		try {
			// On older versions, replaces PopupWindow's private scroll listener with a wrapper
			// that skips the original while the anchor field is null; any reflection failure is
			// only printed, and the window stays as it was.
			final Field mAnchor = PopupWindow.class.getDeclaredField("mAnchor");
			mAnchor.setAccessible(true);
			Field mOnScrollChangedListener = PopupWindow.class
					.getDeclaredField("mOnScrollChangedListener");
			mOnScrollChangedListener.setAccessible(true);
			final ViewTreeObserver.OnScrollChangedListener originalListener = (ViewTreeObserver.OnScrollChangedListener) mOnScrollChangedListener
					.get(popupWindow);
			ViewTreeObserver.OnScrollChangedListener listener = new ViewTreeObserver.OnScrollChangedListener() {
				public void onScrollChanged() {
					try {
						View mAnchorView = (View) mAnchor.get(popupWindow);
						if (mAnchorView == null){
							return;
						}
						originalListener.onScrollChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			mOnScrollChangedListener.set(popupWindow, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int getPopWindowWidth() {
		return mPopupWindowWidth;
	}
	
	private int getResId(String name, String defType) {
		return mContext.getResources().getIdentifier(name, defType,
				mContext.getPackageName());
	}

	private void hide() {
		mUserPopWindow.dismiss();
	}
	
	private class PopUpItemAdapter extends BaseAdapter {
		/**
		 * In sp, the default unit of setTextSize.
		 */
		int textSize = 16;
		public int getCount() {
			return POPUP_ITEM_TEXTS.length;
		}

		public Object getItem(int position) {
			return POPUP_ITEM_TEXTS[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new TextView on each call without reusing convertView, with 20 pixels of
			// padding above and below.
			TextView textView = new TextView(mContext);
			textView.setText(POPUP_ITEM_TEXTS[position]);
			textView.setTextColor(mContext.getResources().getColor(getResId("lib_white", "color")));
			textView.setTextSize(textSize);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(0, 20, 0, 20);
			textView.setBackgroundResource(getResId("lib_top_layout_btn_background", "drawable"));
			return textView;
		}
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent,
				View view, int position,
				long id) {
			switch (position) {
			// Position 0 always closes the popup and finishes the context with RESULT_OK, whatever
			// items were set, so mContext must be an Activity here.
			case RETURNGAME_ID:
				mUserPopWindow.dismiss();
				((Activity) mContext).setResult(Activity.RESULT_OK);
				((Activity) mContext).finish();
				break;
			default:
				mUserPopWindow.dismiss();
				break;
			}
		}
	};

	private void popupWindowSetting() {
		// Inflated only when neither an earlier show nor setListView has supplied a list.
		if (mListView == null) {
			Logger.debug("HiddenPopUp popupWindowSetting mListView == null");
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mListView = (ListView) inflater.inflate(
					getResId("lib_menu_hiddenpop_list", "layout"), null);
			mListView.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View view,
						int keyCode, KeyEvent event) {
					boolean handled = false;
					// Only the key-down of MENU or BACK is consumed, closing the popup; other keys
					// pass through.
					if ((event.getAction() != KeyEvent.ACTION_DOWN)
							|| (keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_BACK)) {
						// do nothing
					} else {
						mUserPopWindow.dismiss();
						handled = true;
					}
					return handled;
				}
			});			
		}
		
		if (mBackgroundDrawableId == 0) {
			mListView.setBackgroundResource(ResourceUtil.getResourceId(mContext,
					"lib_menu_hiddenpop_bg", "drawable"));
		} else {
			mListView.setBackgroundResource(mBackgroundDrawableId);
		}

		// Reapplied on every show, so a listener set through setOnItemClickListener takes effect
		// from the next show.
		mListView.setOnItemClickListener(mItemClickListener);
		if (mAdapter == null) {
			mAdapter = new PopUpItemAdapter();
		}
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		if (mUserPopWindow == null) {
			// Created once as a focusable window holding the list view that exists at that moment;
			// later shows only update its width.
			mUserPopWindow = new PopupWindow(mListView, mPopupWindowWidth,
					RelativeLayout.LayoutParams.WRAP_CONTENT, true);
			fixPopupWindowSystemBug(mUserPopWindow);
			// An empty background, which PopupWindow needs to react to outside touches and the
			// back key.
			mUserPopWindow.setBackgroundDrawable(new BitmapDrawable());
			mUserPopWindow.setOutsideTouchable(false);
			mUserPopWindow.setAnimationStyle(getResId("lib_pop_to_left_top", "style"));
		} else {
			mUserPopWindow.setWidth(mPopupWindowWidth);
		}
		
		// A stored height of 0 means wrap content.
		if (mPopupWindowHeight != 0) {
			mUserPopWindow.setHeight(mPopupWindowHeight);
		} else {
			mUserPopWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		// Only a non-null listener is applied, so an earlier one stays in place.
		if (mOnDismissListener != null) {
			mUserPopWindow.setOnDismissListener(mOnDismissListener);
		}
	}

	private void show(View originView) {
		popupWindowSetting();
		mUserPopWindow.showAsDropDown(originView);
	}

	private void showInMiddle(View originView) {
		popupWindowSetting();
		// Shifts left by half the width difference: a 360-pixel menu under a 100-pixel anchor
		// moves 130 pixels left.
		int gapWidth = (getPopWindowWidth() - originView.getWidth())/2;
		mUserPopWindow.showAsDropDown(originView, -gapWidth, 0);
	}

	public int getPopupWindowHeight() {
		return mPopupWindowHeight;
	}

	public void hidePopupWindow() {
		if (mUserPopWindow != null && mUserPopWindow.isShowing()) {
			mUserPopWindow.dismiss();
		}
	}

	public boolean isShowing() {
		return mUserPopWindow != null && mUserPopWindow.isShowing();
	}

	/**
	 * Takes effect at the next show, and the default adapter is then not created.
	 */
	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
	}

	public void setBackground(int drawableId) {
		mBackgroundDrawableId = drawableId;
	}

	public void setItems(String[] items) {
		POPUP_ITEM_TEXTS = items;
	}

	public void setListView(int layoutId) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListView = (ListView) inflater.inflate(layoutId, null);
	}

	public void setOnDismissListener(
			PopupWindow.OnDismissListener listener) {
		mOnDismissListener = listener;
	}

	public void setOnItemClickListener(
			AdapterView.OnItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setPopupWindowHeight(int popupWindowHeight) {
		mPopupWindowHeight = popupWindowHeight;
	}

	public void setPopupWindowWidth(int popupWindowWidth) {
		mPopupWindowWidth = popupWindowWidth;
	}

	/**
	 * View是需要悬浮层出现的在下方的View,不是悬浮层
	 * @param anchorView
	 */
	public void showAndHide(View anchorView) {
		// Acts as a toggle: calling it again while the menu is open closes it.
		if (isShowing()) {
			mUserPopWindow.dismiss();
		} else {
			show(anchorView);
		}
	}

	public void showAndHideInMiddle(View anchorView) {
		if (isShowing()) {
			mUserPopWindow.dismiss();
		} else {
			showInMiddle(anchorView);
		}
	}
	
}
