/*
 * Shows coin amounts to choose from in a list, each cell a quarter of the usable screen width,
 * with one highlighted choice. The first getView whose item name equals the amount saved in
 * preferences selects that item and posts it once on the default EventBus; after that only taps
 * change the selection. A tap marks the item with type 2, posts it and rebinds the list so the
 * highlight moves.
 */
package com.oblalio.mmv.pay.list;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalio.device.PrefsHelper;
import com.oblalio.device.DeviceUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.util.ImageUtils;
import com.oblalio.mmv.pay.bean.PayEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class WemePayAdapter extends BaseAdapter {
    
    private Activity activity;
    private LayoutInflater inflater;
    private List<PayEvent> items = null;
    private int selectedPosition = -1;
    private String coinId = "";
    /**
     * Computed once in the constructor: a quarter of the screen width left after a 30dp margin and
     * two 15dp gaps, with a 40dp height. A 1080px screen at density 3 gives (1080 - 90 - 90) / 4 =
     * 225px.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;
    private String savedCoin;
    /**
     * True while the saved amount has not yet matched a bound row; cleared on the first match so
     * the event is posted only once.
     */
    private boolean pendingAutoSelect = false;
    
    public WemePayAdapter(Activity context, List<PayEvent> items) {
        super();
        this.activity = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        itemWidth = (ImageUtils.screenWidth - DeviceUtils.dip2px(context, 30.0F) - DeviceUtils.dip2px(
                context, 15.0F) * 2) / 4;
        itemHeight = DeviceUtils.dip2px(context, 40.0F);
        // coin amount chosen last time, restored on the item bound with that amount
        savedCoin = PrefsHelper.getComm(context, "SELECL_PAY_GOLDCOIN_KEY");
        if (!TextUtils.isEmpty(savedCoin)) {
            pendingAutoSelect = true;
        }
    }
    
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }
    
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        WemeViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.weme_pay_item, parent, false);
            holder = new WemeViewHolder();
            holder.container = (LinearLayout) view.findViewById(R.id.weme_type_select_linear);
            holder.coinText = (TextView) view.findViewById(R.id.weme_guda_coin_item_tv);
            // The size is applied once per inflated view, since every cell uses the same width and
            // height.
            ViewGroup.LayoutParams params = holder.container.getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
            holder.container.setLayoutParams(params);
            view.setTag(holder);
        } else {
            holder = (WemeViewHolder) view.getTag();
        }
        // Matching happens only while binding, so a saved item that is never bound is never
        // auto-selected.
        if (pendingAutoSelect) {
            // Each item bound while the flag is set must have a non-null name.
            if (items.get(position).getName().equals(savedCoin)) {
                selectedPosition = position;
                PayEvent event = items.get(position);
                event.setType(2);
                EventBus.getDefault().post(event);
                pendingAutoSelect = false;
            }
        }
        // Every position other than selectedPosition, so all of them when it is -1, gets the
        // normal background.
        if (selectedPosition == position) {
            holder.container.setBackgroundResource(R.drawable.weme_pay_item_select_bg);
            holder.coinText.setTextColor(activity.getResources().getColor(R.color.color_fc9d1d));
        } else {
            holder.container.setBackgroundResource(R.drawable.reward_edit_bg);
            holder.coinText.setTextColor(activity.getResources().getColor(R.color.color_666666));
        }
        holder.coinText.setText(items.get(position).getName());
        holder.container.setOnClickListener(new ItemClickListener(position, items.get(position)));
        return view;
    }
    
    private class ItemClickListener implements View.OnClickListener {
        
        private int position;
        private PayEvent item;
        
        private ItemClickListener(int position, PayEvent item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // A tap leaves pendingAutoSelect as it is, so a saved amount not yet bound can still
            // take the selection when its row is bound later.
            selectedPosition = position;
            item.setType(2);
            EventBus.getDefault().post(item);
            notifyDataSetChanged();
        }
    }
    
    private class WemeViewHolder {
        private LinearLayout container;
        private TextView coinText;
    }
}
