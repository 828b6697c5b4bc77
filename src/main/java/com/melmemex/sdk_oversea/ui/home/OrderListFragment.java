/*
 * Shows the current account's orders in a pull-to-refresh list that grows page by page.
 * onInitRequest loads page 1 with a progress dialog. The refresh listener resets pageNumber to 1,
 * and the load-more listener raises it before requesting. Each request runs an OrderListTask,
 * whose doInBackground calls ApiClient.getOrders and whose onSuccess replaces or extends the
 * shared orders list that the adapter displays. The fields orders, hasMore and pageNumber are
 * shared by the listener, the task callbacks and updateListView, which ends the list's refresh and
 * load-more states and picks between the list and the empty tip.
 */
package com.melmemex.sdk_oversea.ui.home;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melmemex.sdk_oversea.CorePlatform;
import com.melmemex.sdk_oversea.annotation.Descriptor;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.bean.OrderList;
import com.melmemex.sdk_oversea.net.ApiClient;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.BaseFragment;
import com.melmemex.sdk_oversea.ui.BaseResultAsyncTask;
import com.melmemex.sdk_oversea.ui.view.RefreshListView;
import com.melmemex.sdk_oversea.util.Logger;
import com.melmemex.sdk_oversea.util.NetworkChecker;
import com.melmemex.sdk_oversea.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends BaseFragment {

	@Descriptor(name = "lib_recent_order_listView", value = "id")
	private RefreshListView orderListView;
	@Descriptor(name = "lib_no_order_tipsTextView", value = "id")
	private TextView noOrderTipsView;

	private OrderListAdapter adapter;
	private Account account;

	/**
	 * The same instance is handed to the adapter, so it is always cleared and refilled in place
	 * rather than reassigned.
	 */
	private final List<OrderList.Order> orders = new ArrayList<OrderList.Order>();
	/**
	 * False until a load returns exactly 10 orders, so the list offers no load-more before the
	 * first result.
	 */
	private boolean hasMore;

	/**
	 * The page most recently requested. It is reset to 1 by refresh, increased by more() before
	 * the request goes out, and lowered again by onFinished.
	 */
	int pageNumber = 1;

	@Override
	protected void onInitData() {
		super.onInitData();
		setIsSameLayoutBetweenLandAndPort(false);
		account = CorePlatform.getInstance().getCurrentAccount();
	}

	@Override
	protected void onInitTitle(boolean show) {
		super.onInitTitle(true);
		mTitleReturnTextView.setText(ResourceUtil.getResourceString(mContext,
				"lib_orderList"));
	}

	@Override
	protected View onInitView(View rootView) {
		View view = LayoutInflater.from(mContext).inflate(
				ResourceUtil.getResourceId(mContext, "lib_fragment_order_list",
						"layout"), null);
		ViewInjector.inject(this, view);
		orderListView.setHasMore(hasMore);
		// Without a network, refresh and more do not request anything; they only call
		// updateListView so the list leaves its loading state.
		adapter = new OrderListAdapter(mContext, orders, 2);
		orderListView.setAdapter(adapter);
		orderListView.setOnRefreshListener(new RefreshListView.RefreshListener() {
			@Override
			public final void onRefresh() {
				if (NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
					pageNumber = 1;
					new OrderListTask(false, pageNumber).execute();
				} else
					updateListView();
			}

			@Override
			public final void more() {
				if (NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
					// The pre-increment happens inside the log call, so removing this log line
					// would also stop pageNumber from advancing.
					Logger.debug("Downloader", "more() PageNumber = "
							+ ++pageNumber);
					new OrderListTask(false, pageNumber).execute();
				} else
					updateListView();
			}
		});

		return view;
	}

	@Override
	protected void onInitRequest() {
		super.onInitRequest();
		if (NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
			new OrderListTask(true, pageNumber).execute();
		} else {
			updateListView();
		}
	}

	/**
	 * Carries its own page number, so callbacks compare the page that was asked for with
	 * pageNumber as it stands when the task finishes.
	 */
	final class OrderListTask extends BaseResultAsyncTask {
		private final int page;

		public OrderListTask(boolean showProgressDialog, int page) {
			super(OrderListFragment.this.mContext, "", showProgressDialog);
			this.page = page;
		}

		@Override
		protected final void onSuccess(BaseResult result) {
			super.onSuccess(result);
			OrderList orderResult = (OrderList) result.getResult();
			if (orderResult == null || !orderResult.isHasOrder()) {
				hasMore = false;
				// A refresh that finds no orders empties the list, so the empty tip shows.
				if (page == 1) {
					orders.clear();
					adapter.notifyDataSetChanged();
				}
				updateListView();
			} else {
				List<OrderList.Order> orderList = orderResult.getOrderList();
				// Page 1 replaces the list and a higher page appends to it. For example, loading
				// page 1 and then page 2, each returning 10 orders, leaves 20 rows.
				if (page == 1) {
					orders.clear();
					orders.addAll(orderList);
				} else if (page > 1)
					orders.addAll(orderList);
				adapter.notifyDataSetChanged();
				// The count 10 matches the one passed to getOrders. A short page such as 7 orders
				// ends paging, and a full page of 10 allows another more().
				hasMore = orderList.size() == 10;
				updateListView();
			}
		}

		@Override
		protected final void onFinished(BaseResult result) {
			super.onFinished(result);
			// A failed load-more gives its page back, so the next "more" asks for it again.
			if (page > 1 && page == pageNumber) {
				pageNumber--;
			}
			updateListView();
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			return new ApiClient(OrderListFragment.this.mContext).getOrders(account, page, 10);
		}
	}

	final void updateListView() {
		orderListView.setHasMore(hasMore);
		// On page 1, both loading states end and the screen shows either the list or the empty
		// tip. On later pages, only the load-more state ends and visibility is left as it is.
		if (pageNumber == 1) {
			orderListView.onRefreshComplete();
			orderListView.onGetMoreComplete();
			if (orders.isEmpty()) {
				orderListView.setVisibility(View.GONE);
				noOrderTipsView.setVisibility(View.VISIBLE);
			} else {
				orderListView.setVisibility(View.VISIBLE);
				noOrderTipsView.setVisibility(View.GONE);
			}
		} else
			orderListView.onGetMoreComplete();
	}
}
