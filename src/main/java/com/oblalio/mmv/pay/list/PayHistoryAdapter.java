/*
 * Lists payment history orders in a ListView and opens order details on tap. getView caches each
 * row's views in a private holder, shows the description and time, then picks how to show the
 * amount and status. Type 4 orders take a status and description from the JSON order parameters.
 * Other types show a signed amount plus either the coin unit or a closed label, chosen by order
 * status. A red dot marks orders with read status 0, and the click listener updates the tapped
 * bean and calls notifyDataSetChanged so the row is redrawn.
 */
package com.oblalio.mmv.pay.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalio.mmv.R;
import com.oblalio.mmv.pay.bean.OrderInfoBean;
import com.oblalio.mmv.pay.request.PayNavigator;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHistoryAdapter extends BaseAdapter {
    
    private List<OrderInfoBean> orders = null;
    private LayoutInflater inflater;
    /**
     * Both labels are looked up once in the constructor rather than on every getView call.
     */
    private String coinUnitText = "";
    private String closeText = "";
    private Activity activity;
    
    public PayHistoryAdapter(Activity context, List<OrderInfoBean> orders) {
        super();
        this.activity = context;
        this.orders = orders;
        this.inflater = LayoutInflater.from(context);
        coinUnitText = activity.getResources().getString(R.string.gudacoin_tv);
        closeText = activity.getResources().getString(R.string.transaction_close);
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        HistoryViewHolder holder = null;
        // Row views are looked up once per inflation and cached in the tag; recycled rows skip the
        // lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.weme_pay_history_item, parent, false);
            holder = new HistoryViewHolder();
            holder.root = (RelativeLayout) view.findViewById(R.id.pay_histrory_item_relat);
            holder.nameText = (TextView) view.findViewById(R.id.pay_histrory_item_name_tv);
            holder.timeText = (TextView) view.findViewById(R.id.pay_histrory_item_time_tv);
            holder.goldCoinText = (TextView) view.findViewById(R.id.pay_histrory_item_gudacoin_tv);
            holder.statusText = (TextView) view.findViewById(R.id.pay_histrory_item_status_tv);
            holder.redDot = view.findViewById(R.id.pay_history_readstatus_red_dot);
            view.setTag(holder);
        } else {
            holder = (HistoryViewHolder) view.getTag();
        }
        OrderInfoBean order = orders.get(position);
        holder.nameText.setText(order.getOrderDescription());
        holder.timeText.setText(order.getOrderTime());
        // Type 4 orders hide the amount; their status text comes from the order parameters.
        if (order.getType() == 4) {
            holder.goldCoinText.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.VISIBLE);
            // Grey is set before parsing, so the row has a defined colour even when parsing fails
            // or the status is not 1, 2 or 3.
            holder.statusText.setTextColor(activity.getResources().getColor(
                    R.color.color_999999));
            try {
                JSONObject obj = new JSONObject(order.getOrderParam());
                String statusDesc = obj.optString("cash_description");
                // A missing status defaults to 0, which matches no branch below and keeps the grey
                // set above.
                int status = obj.optInt("status", 0);
                holder.statusText.setText(statusDesc);
                if (1 == status) {
                    holder.statusText
                            .setTextColor(activity.getResources().getColor(R.color.color_999999));
                } else if (2 == status) {
                    holder.statusText
                            .setTextColor(activity.getResources().getColor(R.color.color_ff6e53));
                } else if (3 == status) {
                    holder.statusText
                            .setTextColor(activity.getResources().getColor(R.color.color_999999));
                }
            } catch (JSONException e) {
                // If the parameters are not valid JSON, the trace is printed and the status text
                // is left unchanged.
                e.printStackTrace();
            }
            
        } else {
            // Order status "1" shows the amount and coin unit in the highlight colour. Any other
            // value, including null, hides the amount and shows the closed label in grey.
            if ("1".equals(order.getOrderStatus())) {
                holder.goldCoinText.setVisibility(View.VISIBLE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.goldCoinText.setTextColor(activity.getResources().getColor(
                        R.color.color_ff6e53));
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.color_ff6e53));
                holder.statusText.setText(coinUnitText);
            } else {
                holder.goldCoinText.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setTextColor(activity.getResources().getColor(
                        R.color.color_999999));
                holder.statusText.setText(closeText);
            }
            // Types 1 and 3 get a plus sign and type 2 a minus sign; other types leave the amount
            // text as the view last had it.
            if (order.getType() == 1
                    || order.getType() == 3) {
                holder.goldCoinText.setText("+" + order.getGoldCoin());
            } else if (order.getType() == 2) {
                holder.goldCoinText.setText("-" + order.getGoldCoin());
            }
        }
        // A new listener is attached on each bind, so a recycled row acts on the order it now
        // shows.
        holder.root.setOnClickListener(new HistoryClickListener(position, order));
        // Read status 0 shows the dot; any other value hides it.
        if (order.getReadStatus() == 0) {
            holder.redDot.setVisibility(View.VISIBLE);
        } else {
            holder.redDot.setVisibility(View.GONE);
        }
        return view;
    }
    
    private class HistoryViewHolder {
        private RelativeLayout root;
        private TextView nameText;
        private TextView timeText;
        private TextView goldCoinText;
        private TextView statusText;
        private View redDot;
    }
    private class HistoryClickListener implements View.OnClickListener {
        
        /**
         * The order the row was bound with; the listener changes this bean in place, so the change
         * reaches the adapter's list too.
         */
        private OrderInfoBean order;
        
        private HistoryClickListener(int position, OrderInfoBean order) {
            this.order = order;
        }

        @Override
        public void onClick(View v) {
            try {
                // Type 1 copies the order id and pay type out of the JSON parameters into the bean
                // and opens details in mode 1; its read status is left as it was.
                if (order.getType() == 1) {
                    JSONObject obj = new JSONObject(order.getOrderParam());
                    order.setOrderUuid(obj.optString("order_uuid"));
                    order.setOrderPayType(obj.optInt("pay_type"));
                    PayNavigator.openPayDetail(activity, order.getOrderUuid(), 1,
                            order);
                } else if (order.getType() == 2
                        || order.getType() == 3) {
                    // Types 2 and 3 only mark the order read; the parameters are still parsed, so
                    // invalid JSON throws before the read status changes and the refresh is
                    // skipped.
                    JSONObject obj = new JSONObject(order.getOrderParam());
                    order.setReadStatus(1);
                } else if (order.getType() == 4) {
                    // Type 4 fills in the id and pay type, marks the order read, and opens details
                    // in mode 4.
                    JSONObject obj = new JSONObject(order.getOrderParam());
                    order.setOrderUuid(obj.optString("order_uuid"));
                    order.setOrderPayType(obj.optInt("pay_type"));
                    order.setReadStatus(1);
                    PayNavigator.openPayDetail(activity, order.getOrderUuid(), 4, order);
                }
                // Redraws the list so the red dot matches the read status just set.
                notifyDataSetChanged();
            } catch (Exception e) {
                // Any failure, including invalid JSON, only prints the trace and skips the
                // refresh.
                e.printStackTrace();
            }
        }
    }
}
