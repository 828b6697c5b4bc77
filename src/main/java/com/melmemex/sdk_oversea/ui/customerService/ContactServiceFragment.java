/*
 * Shows the customer-service FAQ page in a WebView and offers a title-bar button that switches the
 * host activity to the question-submission screen. The host activity resolves the
 * "tag_submit_question" tag to a fragment class, and the FAQ page address is built from the
 * platform app id.
 */
package com.melmemex.sdk_oversea.ui.customerService;

import android.view.View;
import android.webkit.WebView;

import com.melmemex.sdk_oversea.CorePlatform;
import com.melmemex.sdk_oversea.annotation.Descriptor;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.BaseFragment;
import com.melmemex.sdk_oversea.util.ViewInjector;

import java.util.Locale;

public class ContactServiceFragment extends BaseFragment {

    @Descriptor(name = "lib_faq_webview", value = "id")
    private WebView faqWebView;

    @Override
    protected void onInitData() {
        super.onInitData();
        setIsSameLayoutBetweenLandAndPort(false);
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        mTitleReturnTextView.setText(ResourceUtil.getResourceString(mActivity, "lib_contact_customer_service"));
        mTitleRightTextView.setText(ResourceUtil.getResourceString(mActivity, "lib_ask_a_question"));
        mTitleRightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // No arguments are passed, because the submit screen reads the server and role ids
                // from the host activity itself.
                switchFragment("tag_submit_question", null);
            }
        });
    }

    @Override
    protected View onInitView(View parent) {
        View view = mActivity.getLayoutInflater().inflate(ResourceUtil.getResourceId(mActivity, "lib_fragment_contact_customer_service", "layout"), null);
        ViewInjector.inject(this, view);

        // The page name is the app id in decimal, formatted with Locale.US so the digits stay
        // ASCII. For example, app id 1234 loads page 1234.html, and an id of 0 aborts view
        // creation with an exception before anything loads.
        int appId = CorePlatform.getInstance().getAppId();
        if (appId == 0) {
            throw new IllegalArgumentException("appid can't be 0 !");
        }
        faqWebView.loadUrl(String.format(Locale.US, "https://help.example/html/%d.html", appId));

        return view;
    }
}
