/*
 * Collects a contact email and a question, checks them, and sends them to the server in a
 * background task together with the current account and the game server and role ids. onInitData
 * copies the ids from the hosting CustomerServiceActivity. The title-bar submit button runs the
 * checks and starts SubmitQuestionTask, and on success the task closes the host activity. Typed
 * text is copied into fields before a configuration change and written back afterwards.
 */
package com.melmemex.sdk_oversea.ui.customerService;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melmemex.sdk_oversea.CorePlatform;
import com.melmemex.sdk_oversea.annotation.Descriptor;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.net.ApiClient;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.BaseFragment;
import com.melmemex.sdk_oversea.ui.BaseResultAsyncTask;
import com.melmemex.sdk_oversea.util.NetworkChecker;
import com.melmemex.sdk_oversea.util.StringUtils;
import com.melmemex.sdk_oversea.pay.util.ToastUtils;
import com.melmemex.sdk_oversea.util.ViewInjector;

public class SubmitQuestionFragment extends BaseFragment {

    @Descriptor(name = "lib_user_email_editText", value = "id")
    private EditText emailEditText;
    @Descriptor(name = "lib_question_editText", value = "id")
    private EditText questionEditText;
    private String savedEmail;
    private String savedQuestion;

    private String serverId;
    private String roleId;

    @Override
    protected void onInitData() {
        super.onInitData();
        setIsSameLayoutBetweenLandAndPort(false);
        // The cast requires the host to be CustomerServiceActivity, and any other host throws
        // ClassCastException here.
        serverId = ((CustomerServiceActivity) mActivity).serverId;
        roleId = ((CustomerServiceActivity) mActivity).roleId;
    }

    @Override
    protected void onInitRequest() {
        super.onInitRequest();
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        // The title bar is always shown.
        super.onInitTitle(true);
        mTitleReturnTextView.setText(ResourceUtil.getResourceString(mActivity, "lib_submit_question"));
        mTitleRightTextView.setText(ResourceUtil.getResourceString(mActivity, "lib_submit"));

        // 提交按钮点击
        mTitleRightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEditText.getText().toString();
                String question = questionEditText.getText().toString();
                NetworkChecker checker = NetworkChecker.getInstance(mContext);
                // Without a network the click does nothing and shows no message.
                if (checker.isNetworkAvailable()) {
                    boolean canSubmit = false;
                    // The email is checked first, so an email that is blank or fails
                    // StringUtils.isEmail shows only the format-error toast and the question is
                    // never checked.
                    boolean isEmailRight = email != null && !"".equals(email.trim()) && StringUtils.isEmail(email);

                    if (!isEmailRight) {
                        ToastUtils.getInstance(mActivity).showToast(ResourceUtil.getResourceString(mActivity, "lib_email_format_error"));

                    } else {

                        // A question made only of whitespace counts as empty.
                        boolean isQuestionNotNull = question != null && !"".equals(question.trim());
                        if (!isQuestionNotNull) { // 问题不能为空
                            ToastUtils.getInstance(mActivity).showToast(ResourceUtil.getResourceString(mActivity, "lib_question_null_error"));
                        } else {
                            canSubmit = true;
                        }
                    }

                    if (canSubmit) {
                        // The untrimmed text is sent, and each valid click creates and runs a new
                        // task.
                        new SubmitQuestionTask(mActivity, email, question).execute();
                    }
                }

            }
        });
    }

    @Override
    protected View onInitView(View parent) {
        View view = mActivity.getLayoutInflater().inflate(ResourceUtil.getResourceId(mActivity, "lib_fragment_ask_question", "layout"), null);
        ViewInjector.inject(this, view);

        return view;
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        // Empty saved values are skipped, which leaves that field untouched.
        if (!TextUtils.isEmpty(savedEmail)) {
            emailEditText.setText(savedEmail);
        }
        if (!TextUtils.isEmpty(savedQuestion)) {
            questionEditText.setText(savedQuestion);
        }
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // Empty text is stored as an empty string instead of keeping an older value, so the later
        // restore leaves that field alone.
        String email = emailEditText.getText().toString();
        if (!TextUtils.isEmpty(email)) {
            savedEmail = email;
        } else {
            savedEmail = "";
        }

        String question = questionEditText.getText().toString();
        if (!TextUtils.isEmpty(question)) {
            savedQuestion = question;
        } else {
            savedQuestion = "";
        }
    }

    /**
     * Declared as a non-static inner class so doInBackground can read the enclosing fragment's
     * serverId, roleId and activity.
     */
    final class SubmitQuestionTask extends BaseResultAsyncTask {

        private String email;
        private String question;

        public SubmitQuestionTask(Context context, String email, String question) {
            super(context, ResourceUtil.getResourceString(SubmitQuestionFragment.this.mActivity, "lib_submit_question_tips"));
            this.email = email;
            this.question = question;
        }

        @Override
        protected final void onSuccess(BaseResult baseResult) {
            // Shows the success tip and then finishes the host activity, which closes both
            // customer-service screens together.
            super.onSuccess(baseResult);
            ToastUtils.getInstance(SubmitQuestionFragment.this.mContext).showToast(ResourceUtil.getResourceString(SubmitQuestionFragment.this.mActivity, "lib_submit_success_tips"));
            SubmitQuestionFragment.this.getActivity().finish();
        }

        @Override
        protected final void onFinished(BaseResult baseResult) {
            super.onFinished(baseResult);
            // Shows the submit-failed tip after the base class has handled the result.
            ToastUtils.getInstance(SubmitQuestionFragment.this.mContext).showToast(ResourceUtil.getResourceString(SubmitQuestionFragment.this.mContext, "lib_submit_failed_tips"));
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // The account is read when the request runs, so the user id and token belong to
            // whichever account is current then. The email and question are the values captured
            // when the task was built.
            ApiClient client = new ApiClient(SubmitQuestionFragment.this.mActivity);
            Account account = CorePlatform.getInstance().getCurrentAccount();
            return client.submitQuestion(account.getUserId(), account.getToken(), serverId, roleId, email, question);
        }
    }
}
