/*
 * Sends a share request for the current account in the background and reports the outcome to the
 * listener given to share. The singleton keeps only the latest listener, and the task reads it
 * when it ends, so a second share started before the first ends also receives the first's
 * callback. Without network, share returns without starting a task or calling the listener.
 */
package com.melmemex.sdk_oversea;

import android.content.Context;

import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.bean.ShareParams;
import com.melmemex.sdk_oversea.net.ApiClient;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.BaseResultAsyncTask;
import com.melmemex.sdk_oversea.util.NetworkChecker;
import com.melmemex.sdk_oversea.pay.util.ToastUtils;

public final class ShareManager {
    private static final ShareManager INSTANCE = new ShareManager();

    private EvdavanPlatform.OnShareListener shareListener;

    public final void share(Context context, ShareParams params, EvdavanPlatform.OnShareListener onShareListener)
    {
        // The listener is stored before the network check, so it is replaced even when no task
        // starts.
        this.shareListener = onShareListener;
        if (NetworkChecker.getInstance(context).isNetworkAvailable())
            new ShareTask(context, params).execute();
    }

    public static ShareManager getInstance()
    {
        return INSTANCE;
    }

    private ShareManager() {
    }

    private final class ShareTask extends BaseResultAsyncTask
    {
        private Context context;
        private ShareParams params;

        public ShareTask(Context context, ShareParams params)
        {
            super(context, ResourceUtil.getResourceString(context, "lib_share_ing"));
            this.context = context;
            this.params = params;
        }

        @Override
        protected final void onSuccess(BaseResult baseResult)
        {
            // The listener hears success before the toast is shown.
            super.onSuccess(baseResult);
            if (ShareManager.this.shareListener != null)
                ShareManager.this.shareListener.onShareCallBack(ResponseCode.PLATFORM_SHARE_SUCCESS);
            ToastUtils.getInstance(this.context).showToast(ResourceUtil.getResourceString(this.context, "lib_share_success"));
        }

        @Override
        protected final void onFinished(BaseResult baseResult)
        {
            super.onFinished(baseResult);
            // Every result that reaches onFinished is reported as failure.
            if (ShareManager.this.shareListener != null)
                ShareManager.this.shareListener.onShareCallBack(ResponseCode.PLATFORM_SHARE_FAIL);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // The account is read through getAccount on the background thread, which may load it
            // from the database.
            return new ApiClient(this.context).share(CorePlatform.getInstance().getAccount(context), this.params);
        }
    }
}
