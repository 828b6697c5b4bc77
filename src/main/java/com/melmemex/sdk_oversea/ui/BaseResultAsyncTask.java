/*
 * Runs background work that yields a BaseResult and turns the outcome into feedback on the main
 * thread. onPreExecute can show a loading dialog from DialogCreater. onPostExecute dismisses it
 * and, based on the result code, calls onSuccess, onFailure, onFinished, or the network-error or
 * invalid-token path. Subclasses implement doInBackground and override the hooks they need; the
 * default hooks toast the server message or a generic text.
 */
package com.melmemex.sdk_oversea.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melmemex.sdk_oversea.CorePlatform;
import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.view.DialogCreater;
import com.melmemex.sdk_oversea.util.Logger;
import com.melmemex.sdk_oversea.pay.util.ToastUtils;

public abstract class BaseResultAsyncTask<T> extends AsyncTask {

    public static final String LOG_TAG = BaseResultAsyncTask.class.getSimpleName();
    private Context context;
    private String loadingMessage;
    private Dialog loadingDialog;
    /**
     * Defaults to true when the two-argument constructor is used.
     */
    private boolean showLoading;

    public BaseResultAsyncTask(Context context, String message) {
        this(context, message, true);
    }

    public BaseResultAsyncTask(Context context, String message, boolean displayLoading) {
        this.context = context;
        loadingMessage = message;
        showLoading = displayLoading;
    }

    protected void onFailure(BaseResult<T> result) {
        if (result != null && !TextUtils.isEmpty(result.getMsg())) {
            ToastUtils.getInstance(context).showToast(result.getMsg());
        } else {
            ToastUtils.getInstance(context).showToast(ResourceUtil.getResourceString(context, "BaseResultAsyncTask_unknow_error"));
        }
    }

    protected void onSuccess(BaseResult<T> baseResult) {
    }

    protected void onFinished(BaseResult<T> result) {
    }

    protected void onError() {
        ToastUtils.getInstance(context).showToast(ResourceUtil.getResourceString(context, "BaseResultAsyncTask_error"));
    }

    protected void onPostExecute(Object response) {
        // doInBackground must return a BaseResult or null; any other type fails this cast with a
        // ClassCastException.
        BaseResult<T> result = (BaseResult<T>) response;
        try {
            // Dismissal is guarded because dismissing can throw once the dialog's window is gone,
            // and an exception here would stop the result handling below.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null result gets only the generic error toast through onError; no other hook is
        // called.
        if (context != null) {
            if (result == null) {
                onError();
            } else {
                // onFinished runs after code 1, -1, 10004 and any unlisted code, but not after
                // code 0 or a null result. Code 1 and unlisted codes both call onFailure first.
                switch (result.getCode()) {
                    case 0:
                        Logger.info(LOG_TAG, "HttpResponseCode.SUCCEED");
                        onSuccess(result);
                        break;
                    case 1:
                        Logger.info(LOG_TAG, "HttpResponseCode.FAILED");
                        onFailure(result);
                        onFinished(result);
                        break;
                    case -1:
                        Logger.info(LOG_TAG, "HttpResponseCode.NETWORK_ERROR");
                        ToastUtils.getInstance(context).showToast(ResourceUtil.getResourceString(context, "BaseResultAsyncTask_network_error"));
                        onFinished(result);
                        break;
                    // Code 10004 shows a login-invalid toast, runs onFinished, then asks
                    // CorePlatform to start a new login with this context.
                    case 10004:
                        Logger.info(LOG_TAG, "HttpResponseCode.INVALID_TOKEN");
                        ToastUtils.getInstance(context).showToast(ResourceUtil.getResourceString(context, "BaseResultAsyncTask_login_invalid"));
                        onFinished(result);
                        // 被踢下线要重新登录
                        CorePlatform.getInstance().relogin(context);
                        break;
                    default:
                        Logger.info(LOG_TAG, "HttpResponseCode.default");
                        onFailure(result);
                        onFinished(result);
                        break;
                }
            }
        }
    }

    protected void onPreExecute() {
        if (context == null) {
            this.cancel(true);
        }
        if (showLoading) {
            if (loadingDialog == null) {
                loadingDialog = DialogCreater.createLoadingDialog(context, loadingMessage);
            }
            // Showing is guarded because it can throw when the context's window is no longer
            // valid; the task then goes on without a visible dialog.
            try {
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
