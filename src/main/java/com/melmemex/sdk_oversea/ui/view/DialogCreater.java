/*
 * Builds the SDK's dialogs from layouts, styles and strings looked up by name at run time. The
 * loading and logging-in factories follow one pattern: inflate a layout, set the message, start
 * the shared loading animation on the icon, wrap the view in a non-cancelable
 * LibLoadingDialog-styled dialog and position its window. The welcome factory has no animation and
 * can be dismissed. These three return the dialog unshown, so callers must show and later dismiss
 * it; showCommonDialog builds and shows a two-button AlertDialog in one step.
 */
package com.melmemex.sdk_oversea.ui.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.util.StringUtils;

/**
 * Holds only static factory methods and keeps no state.
 */
public class DialogCreater {
	
	/** 创建加载进度的Dialog */
	public static Dialog createLoadingDialog(Context context, String message) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// 得到加载View
		View v = inflater.inflate(ResourceUtil.getResourceId(context,
				"lib_dialog_loading", "layout"), null);
		// Found inside the inflated view, so the layout must contain a TextView with the id
		// lib_message.
		TextView textView = (TextView) v.findViewById(ResourceUtil
				.getResourceId(context, "lib_message", "id"));
		// 提示信息
		if(StringUtils.isEmpty(message)) {
			// An empty or null message hides the text, so only the spinning icon shows.
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(message);
		}
		// 加载动画
		ImageView progressIcon = (ImageView) v.findViewById(ResourceUtil
				.getResourceId(context, "lib_progress_icon", "id"));		
		// 使用ImageView显示动画
		progressIcon.startAnimation(AnimationUtils.loadAnimation(context,
				ResourceUtil.getResourceId(context, "lib_loading_animation", "anim")));

		// 创建自定义样式的Dialog
		Dialog loadingDialog = new Dialog(context, ResourceUtil
				.getResourceId(context, "LibLoadingDialog", "style"));
		// 设置返回键无效
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(v); // 设置布局
		// 修改提示框的位置
		WindowManager.LayoutParams wl = loadingDialog.getWindow().getAttributes();
		// Centred on both axes, unlike the logging-in and welcome dialogs, which sit at the top
		// centre.
		wl.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL ;
		loadingDialog.getWindow().setAttributes(wl);
		return loadingDialog;
	}

	/** 创建登录加载进度的Dialog */
	public static Dialog createLoginingDialog(Context context, String message) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// 得到加载View
		View v = inflater.inflate(ResourceUtil.getResourceId(context,
				"lib_dialog_logining", "layout"), null);
		// Here the message is set as given, with no hiding when it is empty.
		TextView textView = (TextView) v.findViewById(ResourceUtil
				.getResourceId(context, "lib_message", "id"));
		// 提示信息
		textView.setText(message);
		// 加载动画
		ImageView progressIcon = (ImageView) v.findViewById(ResourceUtil
				.getResourceId(context, "lib_progress_icon", "id"));		
		// 使用ImageView显示动画
		progressIcon.startAnimation(AnimationUtils.loadAnimation(context,
				ResourceUtil.getResourceId(context, "lib_loading_animation", "anim")));

		// 创建自定义样式的Dialog
		Dialog loadingDialog = new Dialog(context, ResourceUtil
				.getResourceId(context, "LibLoadingDialog", "style"));
		// 设置返回键无效
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(v); // 设置布局
		// 修改提示框的位置
		WindowManager.LayoutParams wl = loadingDialog.getWindow().getAttributes();
		// Placed at the top centre of the screen.
		wl.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP ;
		loadingDialog.getWindow().setAttributes(wl);
		return loadingDialog;
	}
	
	/** 创建欢迎信息的Dialog */
	public static Dialog createWelcomeDialog(Context context, String nickName) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// 得到加载View
		View v = inflater.inflate(ResourceUtil.getResourceId(context,
				"lib_dialog_welcome_toast", "layout"), null);
		// Resolves lib_message directly in the context's package instead of through ResourceUtil;
		// the text is the lib_welcome_back string followed directly by nickName, with no separator
		// added here.
		TextView textView = (TextView) v.findViewById(context.getResources().getIdentifier(
				"lib_message", "id", context.getPackageName()));
		// 提示信息
		textView.setText(ResourceUtil.getResourceString(context, "lib_welcome_back")+nickName);

		// 创建自定义样式的Dialog
		Dialog welcomeDialog = new Dialog(context, ResourceUtil
				.getResourceId(context, "LibLoadingDialog", "style"));
		// 允许返回键及点击外部取消
		welcomeDialog.setCancelable(true);
		// The back key and touches outside close it.
		welcomeDialog.setCanceledOnTouchOutside(true);
		welcomeDialog.setContentView(v); // 设置布局
		// 修改提示框的位置
		WindowManager.LayoutParams wl = welcomeDialog.getWindow().getAttributes();
		wl.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP ;
		welcomeDialog.getWindow().setAttributes(wl);
		return welcomeDialog;
	}	

	/**
	 * 自定义Dialog
	 */
	public static void showCommonDialog(Context context, String title,
			String msg, DialogInterface.OnClickListener onConfirmClickListener,
			DialogInterface.OnClickListener onCancelClickListener) {
		// Title and message come from the arguments and the button labels from resources; the
		// dialog is shown at once and nothing is returned, and a null listener leaves that button
		// to just dismiss the dialog.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(ResourceUtil.getResourceString(context, "DialogCreater_confrim"), onConfirmClickListener)
				.setNegativeButton(ResourceUtil.getResourceString(context, "DialogCreater_cancel"), onCancelClickListener)
				.create().show();
	}

}
