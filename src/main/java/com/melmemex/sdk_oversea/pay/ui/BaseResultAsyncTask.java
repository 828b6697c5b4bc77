/*
 * Base for background tasks whose doInBackground returns a BaseResult. onPreExecute shows a
 * loading dialog built from the constructor's message. onPostExecute dismisses that dialog and
 * routes on the result code. Code 0 goes to onSuccess. Codes 1 and any unlisted code toast the
 * result's message or a generic error, then call onFailure. Code -1 toasts a network error before
 * onFailure. Code 10004 toasts an invalid-token message, calls onFailure, then logs out through
 * GooglePayManager.
 */
package com.melmemex.sdk_oversea.pay.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melmemex.sdk_oversea.pay.google.GooglePayManager;
import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.pay.resource.ResourceUtils;
import com.melmemex.sdk_oversea.pay.ui.view.DialogCreater;
import com.melmemex.sdk_oversea.util.Logger;
import com.melmemex.sdk_oversea.pay.util.ToastUtils;

public abstract class BaseResultAsyncTask<T> extends AsyncTask {
	private Context context;
	/** 是否显示正在加载的进度条，默认为是 */
	private boolean showLoading;
	/**
	 * Null until onPreExecute creates it with the constructor's loading message; dismissed in
	 * onPostExecute.
	 */
	private Dialog loadingDialog;
	private String loadingMessage;
	
    public BaseResultAsyncTask(Context context, String loadingMessage) {
    	this.context = context;
        this.loadingMessage = loadingMessage;
        this.showLoading = true;
    }
    
   	// ---------------------------------------------------------------
   	// 		 区域：私有方法
   	// ---------------------------------------------------------------
    private void showErrorMessage(BaseResult<T> result) {
        // A null result or an empty message falls back to the generic error string, so this method
        // shows some text on either branch.
        if (result != null && !TextUtils.isEmpty(result.getMsg())) {
            ToastUtils.getInstance(context).showToast(result.getMsg());
        } else {
            ToastUtils.getInstance(context).showToast(
            		ResourceUtils.getString(context, "Pay_BaseResultAsyncTask_unknow_error"));
        }
    }
    
   	// ---------------------------------------------------------------
   	// 		 区域：继承方法
   	// ---------------------------------------------------------------
    protected void onSuccess(BaseResult<T> result) {
    }

    protected void onFailure(BaseResult<T> result) {
    }

    /**
     * 成功：0
     */
    @Override
    protected void onPostExecute(Object result) {
    	// Unchecked cast: a subclass's doInBackground must return a BaseResult or null, otherwise
    	// this line throws ClassCastException.
    	BaseResult<T> bResult = (BaseResult<T>) result;
    	
    	// Any exception from dismissing is only printed, so the result is still dispatched below.
    	try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With a null result or context no callback runs, so the subclass gets neither onSuccess
        // nor onFailure.
        if (context != null && bResult != null) {
        	Logger.info("BaseResultAsyncTask", "BaseResultAsyncTask:onPostExecute(): result:code=" + bResult.getCode() + "; ");
            switch (bResult.getCode()) {
                case 1:
                	showErrorMessage(bResult);
                    onFailure(bResult);
                    break;
                case 0:
                	onSuccess(bResult);
                    break;
                case -1:
                	// 网络错误
                	ToastUtils.getInstance(context).showToast(
        					ResourceUtils.getString(context, "BaseResultAsyncTask_netword_error"));
                	onFailure(bResult);
                    break;
                case 10004:
                	// 用户令牌非法
                	ToastUtils.getInstance(context).showToast(
        					ResourceUtils.getString(context, "BaseResultAsyncTask_invalid_token"));
                	onFailure(bResult);
                	// Logout runs after onFailure, so the subclass handles the failure before the
                	// logout happens.
                	GooglePayManager.getInstance().logout();
                    break;
                default:
                	showErrorMessage(bResult);
                	onFailure(bResult);
                    break;
            }
        }
    }
    
    /**
     * 显示"进度条"
     */
    @Override
    protected void onPreExecute() {
        // A null context cancels the task, and by AsyncTask's rules a cancelled task does not get
        // onPostExecute.
        if (context == null) {
        	cancel(true);
        }
        if (showLoading) {
            if (loadingDialog == null) {
                loadingDialog = DialogCreater.createLoadingDialog(context, loadingMessage);
            }
            // Any exception from show() is only printed, and the task goes on without a visible
            // dialog.
            try {
            	loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
