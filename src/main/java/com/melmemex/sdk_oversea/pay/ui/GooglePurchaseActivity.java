/*
 * Runs one in-app purchase of the SKU named by the launching Intent's "sku" extra. onCreate starts
 * IabHelper setup. When setup succeeds, an OrderTask reads the SKU's details, fills the shared
 * GoogleOrder and asks the server for an order. On server success it launches the purchase flow
 * with the order id as a string. The outcome reaches purchaseFinishedListener, which consumes the
 * purchase with ConsumeTask. If the item is already owned, it first queries inventory and consumes
 * the first owned purchase. Every ending path goes through finishSelf, and a null billingHelper
 * tells late callbacks the activity is already disposed.
 */
package com.melmemex.sdk_oversea.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Window;

import com.melmemex.sdk_oversea.ResponseCode;
import com.melmemex.sdk_oversea.ui.ActivityStack;
import com.evdavan.pay.BasePayManager;
import com.melmemex.sdk_oversea.pay.google.ConsumeTask;
import com.melmemex.sdk_oversea.pay.google.GoogleOrder;
import com.melmemex.sdk_oversea.pay.google.GooglePayManager;
import com.melmemex.sdk_oversea.pay.billing.iab.IabHelper;
import com.melmemex.sdk_oversea.pay.billing.iab.IabResult;
import com.melmemex.sdk_oversea.pay.billing.iab.Inventory;
import com.melmemex.sdk_oversea.pay.billing.iab.Purchase;
import com.melmemex.sdk_oversea.pay.billing.iab.SkuDetails;
import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.pay.bean.OrderResult;
import com.melmemex.sdk_oversea.pay.client.PayClient;
import com.melmemex.sdk_oversea.pay.resource.ResourceUtils;
import com.melmemex.sdk_oversea.util.Logger;
import com.melmemex.sdk_oversea.pay.util.RegexUtils;
import com.melmemex.sdk_oversea.pay.util.ToastUtils;

import org.json.JSONException;

/**
 * Google购买Activity
 */
public class GooglePurchaseActivity extends Activity {
	// ---------------------------------------------------------------
	// 		 区域：常量
	// ---------------------------------------------------------------
	private static final String TAG = "GooglePurchaseActivity";

   	// ---------------------------------------------------------------
   	// 		 区域：私有属性
   	// ---------------------------------------------------------------
    private IabHelper billingHelper;
    /**
     * Read from the Intent in onCreate, so it is null if the extra is missing. Used for the
     * inventory query, the order and the purchase flow.
     */
    private String sku;
    
    /** sdk支付返回接口 */
    private BasePayManager.PayResultListener purchaseListener/*支付结果侦听器*/;
    
   	// ---------------------------------------------------------------
   	// 		 区域：侦听器
   	// ---------------------------------------------------------------
    IabHelper.OnPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnPurchaseFinishedListener(){
		// Called by billingHelper with the outcome of launchPurchaseFlow started in
		// OrderTask.onSuccess.
		@Override
		public void onPurchaseFinished(IabResult result, Purchase purchase) {
			Logger.info(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            // A null helper means finishSelf or onDestroy already disposed billing, so the late
            // callback is dropped.
            if (billingHelper == null) {
                return;
            }
            // 商品已拥有的响应码
            final int itemAlreadyOwnedResultCode = 7;
            // An already-owned SKU is not ended as a plain failure. Inventory is queried instead
            // so inventoryListener can consume the owned purchase and ask the user to buy again.
            if (result.getResponse() == itemAlreadyOwnedResultCode) {
                Logger.error(TAG, "Failure to purchase since item is already owned");
                // 查询库存，消耗已拥有的商品
                billingHelper.queryInventoryAsync(inventoryListener);
            } else if (result.isFailure()) {
            	Logger.info(TAG, "购买失败：" + result.toString());
                finishSelf(ResourceUtils.getString(GooglePurchaseActivity.this, "GooglePurchaseActivity_purchasing_error"));
            } else {
                Logger.info(TAG, "Purchase successful. Purchase is :" + purchase.getSku() + ". Starting gas consumption.");
                // 启动消耗
                new ConsumeTask(GooglePurchaseActivity.this, purchase, billingHelper, new ConsumeTask.ConsumeListener(){
            		// The activity finishes, without a message, only after consumption reports
            		// back, so billingHelper stays alive for ConsumeTask until then.
            		@Override
            		public void onFinished() {
                        finishSelf(null);
                    }
                }).execute();
            }
        }
    };

    /**
     * Used only after an already-owned response. It consumes an owned purchase and then finishes
     * with a purchase-again message.
     */
    IabHelper.OnInventoryListener inventoryListener = new IabHelper.OnInventoryListener(){
		@Override
		public void onInventoryFinished(IabResult result, Inventory inv) {
			Logger.info(TAG, "Query inventory finished.");
			// 有可能Activity已经释放了帮助类
			if (billingHelper == null) {
				return;
			}

			if (result.isFailure()) {
				Logger.info(TAG, "消耗失败：" + result);
				finishSelf(ResourceUtils
								.getString(GooglePurchaseActivity.this,
										"GooglePurchaseActivity_purchasing_error"));
				return;
			}
			Logger.info(TAG, "Query inventory was successful.");

			// A null or empty purchase list leaves nothing to consume, so the activity ends
			// without any message.
			if (inv.getAllPurchases() == null || inv.getAllPurchases().isEmpty()) {
				finishSelf(null);
				return;
			}

			// 消耗购买
			new ConsumeTask(GooglePurchaseActivity.this, inv.getAllPurchases().get(0), billingHelper, new ConsumeTask.ConsumeListener(){
        		// Only the first purchase in the inventory is consumed. Once that finishes, the
        		// user is told to purchase again.
        		@Override
        		public void onFinished() {
        			finishSelf(ResourceUtils.getString(GooglePurchaseActivity.this, "GooglePurchaseActivity_purchase_again"));
                }
            }).execute();
        }
    };

   	// ---------------------------------------------------------------
   	// 		 区域：私有方法
   	// ---------------------------------------------------------------
    private void disposeBilling() {
        // Nulling the field is what the listeners, the setup callback and onActivityResult test to
        // ignore later callbacks. The null check makes a second call, as from onDestroy after
        // finishSelf, do nothing.
        if (billingHelper != null) {
        	billingHelper.dispose();
        	billingHelper = null;
        }
    }
    
   	// ---------------------------------------------------------------
   	// 		 区域：公有方法
   	// ---------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info(TAG, "onActivityResult:" + requestCode + "," + resultCode + "," + data);
        // After disposal the result is neither passed to the helper nor to the superclass.
        if (billingHelper == null) {
            return;
        }
        // 如果挂起的异步操作（刷新、购买等）完成，传递结果给IabHelper是必要的
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // 不是IabHelper处理的结果，交给父类处理
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Logger.info(TAG, "onActivityResult handled by IABUtil.");
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Registered here and unregistered in onDestroy, so the stack holds the activity only
        // while it exists.
        ActivityStack.getInstance().register(this);
        Logger.info(TAG, "onCreate");

        // 获取回传接口
        purchaseListener = GooglePayManager.getInstance().getCallback();

        // 初始化
        this.sku = getIntent()/*获取此Activity的意向*/.getStringExtra("sku");

        // 创建，并启动iab帮助
        billingHelper = new IabHelper(this);
        // Setup is asynchronous and the order is created only from its callback, so no server
        // order is requested unless billing setup succeeds.
        billingHelper.startSetup(new IabHelper.OnSetupFinishedListener(){
        	@Override
        	public void onSetupFinished(IabResult result) {
                Logger.info(TAG, "startSetup onIabSetupFinished.");
                if (!result.isSuccess()) {
                    // IAB初始化失败
                    Logger.error(TAG, result.toString());
                    finishSelf(ResourceUtils.getString(GooglePurchaseActivity.this, "GooglePurchaseActivity_inapp_billing_probem"));
                    return;
                }
                // have we been disposed of in the meantime? if so, quit.
                if (billingHelper == null) {
                	return;
                }
                // 生成订单信息
                new OrderTask(GooglePurchaseActivity.this).execute();
            }
        });
    }

    /* finish this Activity. */
    private void finishSelf(String message) {
        Logger.info(TAG, "GooglePurchaseActivity finishSelf");
        // A null or empty message finishes silently; otherwise it is shown as the custom toast and
        // also logged as an error.
        if (!RegexUtils.isEmpty(message)) {
            ToastUtils.getInstance(this).showCustomToast(message);
            Logger.error(TAG, message);
        }
        // Disposing before finish() makes pending callbacks see a null helper at once. onDestroy's
        // later call then does nothing.
        disposeBilling();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeBilling();
        ActivityStack.getInstance().unregister(this);
    }
    
   	// ---------------------------------------------------------------
	// 		 区域：异步任务OrderTask
   	// ---------------------------------------------------------------
    private final class OrderTask extends BaseResultAsyncTask<OrderResult> {
    	/**
    	 * Kept here because the superclass field is private; it holds the same Activity passed to
    	 * the constructor.
    	 */
    	private Context context;
    	
        public OrderTask(Context context) {
            super(context, ResourceUtils.getString(context, "order_waiting"));
            this.context=context;
        }

        /**
         * Runs on the background thread. It queries inventory synchronously for this one SKU, and
         * only when that returns 0 and details exist does it fill GoogleOrder and call the server.
         * Any other case yields a local result with code 1.
         */
        private BaseResult<OrderResult> createOrder() {
            // 查询库存：获取当前的道具信息
            final Inventory inventory = new Inventory();
            // Starts at -1 so that an exception from queryInventory counts as a failed query and
            // no details are read.
            int iapRes = -1;
            try {
            	iapRes = billingHelper.queryInventory("inapp", inventory, sku);
            } catch (RemoteException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
            BaseResult<OrderResult> result = null;
            SkuDetails product = null;
            // 查询成功时获取商品信息
            if (iapRes == 0) {
            	product = inventory.getSkuDetails(sku);
            }
            if (product != null) {
            	final PayClient payClient= new PayClient(context);
            	// Without details the order is still sent, with price 1 and an empty currency, and
            	// the flag is passed on to createGoogleOrder.
            	final boolean dataAvailable = product.hasDetails();
                // 订单内容
                final GoogleOrder googleOrder = GooglePayManager.getInstance().getGoogleOrder();
                googleOrder.setDescription(product.getDescription());
                long price = 1;
                String currency = "";
                if (dataAvailable) {
                	price = product.getPrice();
                	currency = product.getCurrency();
                }
                googleOrder.setPrice(price);
                googleOrder.setCurrency(currency);
                googleOrder.setPriceStr(product.getPriceStr());
                // 向服务器创建Google订单
                result = payClient.createGoogleOrder(GooglePayManager.getInstance(), googleOrder, dataAvailable);
            } else {   
                // Code 1 makes BaseResultAsyncTask show this message; the default -1 would read
                // as a network error.
                result = new BaseResult<OrderResult>();
                result.setCode(1);
                result.setMsg(ResourceUtils.getString(GooglePurchaseActivity.this, "GooglePurchaseActivity_order_fail"));
            }
            return result;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return createOrder();
        }

        @Override
        protected void onSuccess(BaseResult<OrderResult> result) {
            if (purchaseListener != null) {
                purchaseListener.onResult(ResponseCode.PLATFORM_ORDER_SUCCESS);
            }
            long orderId = result.getResult().getOrderId();
            billingHelper.launchPurchaseFlow(GooglePurchaseActivity.this, sku, purchaseFinishedListener, Long.toString(orderId));
        }

        @Override
        protected void onFailure(BaseResult<OrderResult> result) {
            finishSelf(null);
            if (purchaseListener != null) {
                if (result.getCode() == 10013) {
                    purchaseListener.onResult(ResponseCode.PLATFORM_ORDER_INVALID_ORDERNUM);
                } else {
                    purchaseListener.onResult(ResponseCode.PLATFORM_ORDER_FAIL);
                }
            }
        }
    }
}
