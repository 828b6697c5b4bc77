/*
 * Builds a centered, non-cancelable loading dialog whose layout, ids, animation and style are all
 * looked up by name through ResourceUtils, so those resources must exist under these names in the
 * app package. The dialog is returned unshown; BaseResultAsyncTask shows it before its background
 * work and dismisses it afterwards.
 */
package com.melmemex.sdk_oversea.pay.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmemex.sdk_oversea.pay.resource.ResourceUtils;

/**
 * Dialog构造者
 */
public class DialogCreater {

	/**
	 * 创建加载中的Dialog
	 */
	public static Dialog createLoadingDialog(Context context, String message) {
		View layout = LayoutInflater.from(context).inflate(
				ResourceUtils.getResourceId(context, "pay_dialog_loading",
						"layout"), null);// 得到加载view

		((TextView) layout.findViewById(ResourceUtils.getResourceId(context,
				"pay_message", "id"))).setText(message);

		// The animation starts on the icon before the dialog is shown, so it is already running
		// when the dialog appears.
		ImageView imageView = (ImageView) layout.findViewById(ResourceUtils
				.getResourceId(context, "pay_progress_icon", "id"));
		Animation anim = AnimationUtils.loadAnimation(context, ResourceUtils
				.getResourceId(context, "pay_loading_animation", "anim"));
		imageView.startAnimation(anim);

		// 创建自定义样式的对话框
		Dialog loadingDialog = new Dialog(context, ResourceUtils.getResourceId(
				context, "PayLoadingDialog", "style"));
		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(layout);
		// Gravity is applied to the window's attributes after setContentView, which keeps the
		// dialog in the middle of the screen.
		WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		loadingDialog.getWindow().setAttributes(lp);
		return loadingDialog;
	}
}
