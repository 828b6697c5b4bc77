/*
 * Shows the account home screen: the avatar, a short list of recent orders, a link to the full
 * order list and a logout button. onInitData registers the fragment with AccountManager and reads
 * the account, and onDetach unregisters it. onInitView binds the views and paints them from the
 * hasOrders and noOrders flags. When a network is available, onInitRequest starts a
 * PersonOrderTask, which asks for page 1 with a count of 2; its onSuccess fills orders, sets the
 * flags and repaints. onAccountDataUpdate swaps in a new account and reloads the avatar.
 */
package com.melmemex.sdk_oversea.ui.home;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmemex.sdk_oversea.AccountManager;
import com.melmemex.sdk_oversea.EvdavanPlatform;
import com.melmemex.sdk_oversea.annotation.Descriptor;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.bean.OrderList;
import com.melmemex.sdk_oversea.net.ApiClient;
import com.melmemex.sdk_oversea.net.ImageLoader;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.BaseFragment;
import com.melmemex.sdk_oversea.ui.BaseResultAsyncTask;
import com.melmemex.sdk_oversea.ui.login.StartAccountActivity;
import com.melmemex.sdk_oversea.util.NetworkChecker;
import com.melmemex.sdk_oversea.util.StringUtils;
import com.melmemex.sdk_oversea.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

public class PersonCenterFragment extends BaseFragment implements AccountManager.AccountListener {

    @Descriptor(name = "lib_account_avatar", value = "id")
    private ImageView avatarView;
    @Descriptor(name = "lib_recent_order_listView", value = "id")
    private ListView orderListView;
    @Descriptor(name = "lib_personCenter_orderMore_textView", value = "id")
    private TextView orderMoreView;
    @Descriptor(name = "lib_acount_exit", value = "id")
    private Button exitButton;
    @Descriptor(name = "lib_no_order_tipsTextView", value = "id")
    private TextView noOrderTipsView;

    /**
     * Both flags start false, so neither the order list nor the empty tip is visible until a
     * request answers. Without a network they stay false.
     */
    private boolean hasOrders = false;
    private boolean noOrders = false;
    private List<OrderList.Order> orders = new ArrayList<OrderList.Order>();
    private Account account;

    @Override
    protected void onInitData() {
        super.onInitData();
        setIsSameLayoutBetweenLandAndPort(false);
        // Paired with removeListener in onDetach, so updates stop once the fragment leaves its
        // activity.
        AccountManager.getInstance().addListener(this);
        account = mCorePlatform.getAccount(mContext);
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        // The title bar is shown whatever value the caller passes, because true is forwarded
        // unconditionally.
        super.onInitTitle(true);
        mTitleReturnTextView.setText(ResourceUtil.getResourceString(mContext,
                "lib_personCenterFragment_title"));
        mTitleRightTextView.setTextSize(18);
        mTitleRightTextView.setText(ResourceUtil.getResourceString(mContext,
                "PersonHomeFragment_title"));
        mTitleRightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment("PersonHomeFragment", null);
            }
        });
    }

    @Override
    protected View onInitView(View rootView) {
        View view = LayoutInflater.from(mContext).inflate(
                ResourceUtil.getResourceId(mContext, "lib_fragment_person_center", "layout"),
                null);
        ViewInjector.inject(this, view);

        loadAvatar(account);

        orderMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment("OrderListFragment", null);
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters: log out, open the account entry screen, then close this
                // activity so the logged-out home screen cannot be returned to.
                EvdavanPlatform.getInstance().logoutAccount(mContext);

                StartAccountActivity.startAccountEntry(mContext);

                PersonCenterFragment.this.getActivity().finish();
            }
        });
        // Uses the same adapter class as the full order list but with mode 1, where the order list
        // fragment passes 2.
        OrderListAdapter adapter = new OrderListAdapter(mContext, orders, 1);
        orderListView.setAdapter(adapter);
        // Paints the flags' current values before the request finishes. On a rebuilt view these
        // are the results of the previous load.
        updateOrderViews();
        return view;
    }

    @Override
    protected void goBack() {
        mActivity.finish();
    }

    @Override
    protected void onInitRequest() {
        super.onInitRequest();
        if (NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
            new PersonOrderTask().execute();
        }
    }

    private void updateOrderViews() {
        orderListView.setVisibility(hasOrders ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the space of the "more" link in the layout when there
        // are no orders.
        orderMoreView.setVisibility(hasOrders ? View.VISIBLE : View.INVISIBLE);
        noOrderTipsView.setVisibility(noOrders ? View.VISIBLE : View.GONE);
    }

    private void loadAvatar(Account account) {
        // An empty avatar skips loading, so whatever image the view already holds stays in place.
        if (!StringUtils.isEmpty(account.getAvatar())) {
            ImageLoader.getInstance(mContext).displayImage(avatarView, account.getAvatar());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AccountManager.getInstance().removeListener(this);
    }

    /**
     * Called by AccountManager while registered. The new account is also the one the next
     * PersonOrderTask sends to getOrders.
     */
    @Override
    public void onAccountDataUpdate(Account account) {
        this.account = account;
        loadAvatar(account);
    }

    private final class PersonOrderTask extends BaseResultAsyncTask {
        public PersonOrderTask() {
            super(PersonCenterFragment.this.mContext, "", true);
        }

        @Override
        protected final void onSuccess(BaseResult result) {
            super.onSuccess(result);
            OrderList orderResult = (OrderList) result.getResult();
            if (orderResult == null || !orderResult.isHasOrder()) {
                hasOrders = false;
                noOrders = true;
                updateOrderViews();
            } else {
                List<OrderList.Order> orderList = orderResult.getOrderList();
                // The view and this request are made again on returning from a later page.
                orders.clear();
                orders.addAll(orderList);
                ((BaseAdapter) orderListView.getAdapter()).notifyDataSetChanged();
                hasOrders = true;
                noOrders = false;
                updateOrderViews();
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Asks for page 1 with a count of 2, the short preview, whereas OrderListFragment uses
            // a count of 10.
            return new ApiClient(PersonCenterFragment.this.mContext).getOrders(account, 1, 2);
        }
    }
}
