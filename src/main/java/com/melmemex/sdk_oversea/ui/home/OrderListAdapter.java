/*
 * Adapter that shows a list of orders, one row per order, with the order number, product
 * description, creation time and a payment-result line. Rows reuse inflated views through a holder
 * kept in each view's tag. The product-name line limit given to the constructor is applied when a
 * row is first inflated.
 */
package com.melmemex.sdk_oversea.ui.home;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmemex.sdk_oversea.bean.OrderList;
import com.melmemex.sdk_oversea.resource.ResourceUtil;

import java.util.List;

public final class OrderListAdapter extends BaseAdapter {

    private Context context;
    private List<OrderList.Order> orders;
    private LayoutInflater inflater;
    /**
     * Fixed at construction, so applying it only to newly inflated rows still gives every row the
     * same limit.
     */
    private final int maxLines;

    public OrderListAdapter(Context context, List<OrderList.Order> orders,int maxLines) {
        this.context = context;
        this.orders = orders;
        inflater = LayoutInflater.from(context);
        this.maxLines = maxLines;
    }

    public final int getCount() {
        // The adapter keeps the caller's list reference, so the row count follows that list, and
        // changes made to it show after notifyDataSetChanged.
        return this.orders.size();
    }

    public final Object getItem(int position) {
        return null;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        OrderList.Order order = orders.get(position);
        // A null convertView means there is no recycled row: a new one is inflated, its four text
        // views are looked up once, and they are stored in the tag. Otherwise the stored holder is
        // reused.
        if (convertView == null) {
            holder = new OrderViewHolder();
            convertView = inflater.inflate(ResourceUtil.getResourceId(context, "lib_order_item", "layout"), null);
            holder.orderNumberView = (TextView) convertView.findViewById(ResourceUtil.getResourceId(context, "lib_order_number_textView", "id"));
            holder.productNameView = (TextView) convertView.findViewById(ResourceUtil.getResourceId(context, "lib_order_product_name_textView", "id"));
            holder.productNameView.setMaxLines(maxLines);
            holder.createTimeView = (TextView) convertView.findViewById(ResourceUtil.getResourceId(context, "lib_order_create_time_textView", "id"));
            holder.payResultView = (TextView) convertView.findViewById(ResourceUtil.getResourceId(context, "lib_order_pay_result_textView", "id"));
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        holder.orderNumberView.setText(String.format(ResourceUtil.getResourceString(context,"lib_orderNum_format"),order.getOrderNumber()));
        holder.productNameView.setText(order.getDescription());
        holder.createTimeView.setText(order.getCreateTime());
        String resultStr;
        // The success or failure format string is picked by the payment result, filled with the
        // original price and parsed as HTML, so the format resource may contain markup.
        if (order.isPaySuccess()) {
            resultStr = ResourceUtil.getResourceString(context,"lib_order_paySuccess_format");
        } else {
            resultStr = ResourceUtil.getResourceString(context,"lib_order_payFailed_format");
        }
        holder.payResultView.setText(Html.fromHtml(String.format(resultStr,order.getOriginalPrice())));

        return convertView;
    }

    private static final class OrderViewHolder {
        TextView orderNumberView;
        TextView productNameView;
        TextView createTimeView;
        TextView payResultView;
    }


}
