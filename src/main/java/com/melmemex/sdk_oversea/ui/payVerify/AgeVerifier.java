/*
 * Decides what runs before a payment, based on the age limit cached in PreferencesManager. With a
 * cached limit it pays at once when there is no limit or the current account has opted out of the
 * reminder, and otherwise launches NonagePayVerifyActivity. Without a cached limit, LimitAgeTask
 * fetches it in the background, saves it and takes the same limit or no-limit branch, but it
 * launches verification on any limit without the per-account opt-out lookup.
 */
package com.melmemex.sdk_oversea.ui.payVerify;

import android.content.Context;

import com.melmemex.sdk_oversea.CorePlatform;
import com.melmemex.sdk_oversea.PreferencesManager;
import com.melmemex.sdk_oversea.net.ApiClient;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.bean.LimitAge;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.BaseResultAsyncTask;
import com.melmemex.sdk_oversea.pay.util.ToastUtils;

public final class AgeVerifier {

    /**
     * Check age limit and then prompt age verify before pay process if users are needed
     * to be checked age.
     *
     * @param context Execution context
     */
    public static void checkAgeAndProceed(Context context) {
        PreferencesManager pM = PreferencesManager.getInstance();
        if (pM.isAgeLimitLoaded(context)) {
            pM = PreferencesManager.getInstance();
            if (!pM.getAgeLimit(context).hasAgeLimit()) {
                CorePlatform.getInstance().pay(context);
            } else {
                // A null account skips the opt-out lookup and always goes to verification; the
                // lookup key is the user id turned into a string, the same form VerifyAgeFragment
                // stores.
                Account account = CorePlatform.getInstance().getCurrentAccount();
                //Had age verified, not need to remind age
                if (account != null && PreferencesManager.getInstance().isNotRemindNonageVerify(context, "" + account.getUserId())) {
                    CorePlatform.getInstance().pay(context);
                } else {
                    //Need age verify
                    NonagePayVerifyActivity.launch(context);
                }
            }
        } else {
            // The request is asynchronous, so this call returns before any payment or verification
            // starts; onSuccess continues the flow.
            new LimitAgeTask(context).execute();
        }
    }

    /**
     * Fetches the age limit with the current account's id and token in doInBackground, then
     * onSuccess stores it and picks the next step, while onFinished shows the load-failed toast
     * whenever the base class calls it.
     */
    private static final class LimitAgeTask extends BaseResultAsyncTask {
        private Context context;

        public LimitAgeTask(Context context) {
            // Passes the loading tips text and true to the base task together with the context
            // kept for later callbacks.
            super(context, ResourceUtil.getResourceString(context, "lib_load_limit_age_tips"), true);
            this.context = context;
        }

        @Override
        protected final void onSuccess(final BaseResult result) {
            super.onSuccess(result);

            // The cast needs the result to hold a LimitAge, as returned by getAgeLimit below.
            LimitAge limitAge = (LimitAge) result.getResult();
            PreferencesManager pM = PreferencesManager.getInstance();
            // Saved before launching NonagePayVerifyActivity because its fragments read the age
            // back through getAgeLimit to fill their texts.
            pM.saveAgeLimit(context, limitAge);
            if (limitAge.hasAgeLimit()) {
                NonagePayVerifyActivity.launch(context);
            } else {
                CorePlatform.getInstance().pay(context);
            }
        }

        @Override
        protected final void onFinished(final BaseResult result) {
            super.onFinished(result);
            ToastUtils.getInstance(context).showToast(ResourceUtil.getResourceString(context,
                    "lib_load_limit_age_failed"));
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            ApiClient apiClient = new ApiClient(context);
            Account account = CorePlatform.getInstance().getCurrentAccount();
            // Needs a current account, since getUserId and getToken are called on it without a
            // null check.
            return apiClient.getAgeLimit(account.getUserId(), account.getToken());
        }
    }
}
