/*
 * Gson target for an order query, where the JSON array under "datas" becomes a list of Order
 * objects. Each Order keeps every value as a string exactly as received, including amounts and
 * statuses. Only payStatus is interpreted here, through isPaySuccess, and getPayResultStr turns
 * that result into a localized string.
 */
package com.melmemex.sdk_oversea.bean;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melmemex.sdk_oversea.resource.ResourceUtil;

import java.util.List;

/**
 * 订单查询 n个订单，包括订单号、价格、充值货币类型、描述、充值状态、支付状态
 */
public class OrderList
{
	/**
	 * This stays null when the response has no "datas" key, so read it through isHasOrder or check
	 * it for null.
	 */
	@Expose
	@SerializedName ("datas")
	private List<Order> orderList;

	public List<Order> getOrderList()
	{
		return orderList;
	}

	/**
	 * Returns false for a missing list and for an empty one, and true as soon as the list holds at
	 * least one order.
	 */
	public boolean isHasOrder()
	{
		return orderList != null && orderList.size() > 0;
	}

	@Override
	public String toString()
	{
		return "OrderList [orderList=" + orderList + "]";
	}

	public static class Order
	{
		/**
		 * 订单号
		 */
		@Expose
		@SerializedName ("id")
		private String orderNumber;
		/**
		 * 游戏订单号
		 */
		@Expose
		@SerializedName ("appOrder")
		private String gameOrderNumber;
		/**
		 * 购买货币
		 */
		@Expose
		@SerializedName ("amount")
		private String amount;
		/**
		 * 货币单位
		 */
		@Expose
		@SerializedName ("currency")
		private String currency;
		/**
		 * 商品描述
		 */
		@Expose
		@SerializedName ("description")
		private String description;
		/**
		 * 支付状态
		 */
		@Expose
		@SerializedName ("payStatus")
		private String payStatus;
		/**
		 * 充值状态
		 */
		@Expose
		@SerializedName ("chargeStatus")
		private String chargeStatus;
		/**
		 * 创建时间
		 */
		@Expose
		@SerializedName ("createTime")
		private String createTime;
		/**
		 * 原价
		 */
		@Expose
		@SerializedName ("originalPrice")
		private String originalPrice;

		public String getAmount()
		{
			return amount;
		}

		public String getCreateTime()
		{
			return createTime;
		}

		public String getCurrency()
		{
			return currency;
		}

		public String getDescription()
		{
			return description;
		}

		public String getGameOrderNumber()
		{
			return gameOrderNumber;
		}

		public String getOrderNumber()
		{
			return orderNumber;
		}

		public String getOriginalPrice()
		{
			return originalPrice;
		}

		/**
		 * Picks between two string resource names using isPaySuccess, so any payStatus other than
		 * "1" shows the failure text.
		 */
		public String getPayResultStr(Context context)
		{
			return ResourceUtil.getResourceString(context, isPaySuccess() ? "lib_order_paySuccess" : "lib_order_payFailed");
		}

		/**
		 * The value is trimmed before comparing, so " 1 " counts as paid. Null, "0", "2" or
		 * anything else counts as not paid. chargeStatus is never checked.
		 */
		public boolean isPaySuccess()
		{
			// 订单查询，如果为1，表示支付成功
			return payStatus != null && "1".equals(payStatus.trim());
		}

		@Override
		public String toString()
		{
			return "Order [orderNumber=" + orderNumber + ", gameOrderNumber=" + gameOrderNumber + ", amount=" + amount + ", currency=" + currency + ", description=" + description + ", payStatus=" + payStatus + ", chargeStatus=" + chargeStatus + ", createTime=" + createTime + ", originalPrice=" + originalPrice + "]";
		}
	}
}
