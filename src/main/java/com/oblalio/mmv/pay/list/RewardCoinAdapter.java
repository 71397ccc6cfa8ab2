/*
 * Shows reward coin choices in a RecyclerView with at most one highlighted selection. bindItem
 * colours the selected row and draws edge lines based on the position and the cached item count.
 * It also picks an icon for the first three positions. A tap stores the selected position and
 * rebinds every row. It then marks the event with type 1 and reports it to the listener given to
 * the constructor and through the default EventBus.
 */
package com.oblalio.mmv.pay.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalio.mmv.R;
import com.oblalio.mmv.pay.bean.PayEvent;
import com.oblalio.mmv.pay.reward.RewardDialog;

import de.greenrobot.event.EventBus;

import java.util.List;

public class RewardCoinAdapter extends RecyclerView.Adapter {
    
    private List<PayEvent> coins = null;
    private LayoutInflater inflater;
    private Context context;
    /**
     * -1 means nothing is selected, so no row is highlighted until the first tap.
     */
    private int selectedPosition = -1;
    private RewardDialog.OnRewardSelectListener listener;
    /**
     * Cached by getItemCount and used in bindItem to find the last row, so it must have been
     * refreshed by getItemCount since the list last changed.
     */
    private int count = 0;
    
    public RewardCoinAdapter(Context context, List<PayEvent> coins, RewardDialog.OnRewardSelectListener listener) {
        super();
        this.context = context;
        this.coins = coins;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }
    
    @Override
    public int getItemCount() {
        count = coins == null ? 0 : coins.size();
        return count;
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns holders made by
        // createHolder.
        bindItem((RewardViewHolder) holder, position);
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
    
    public void bindItem(RewardViewHolder holder, int position) {
        PayEvent event = coins.get(position);
        if (selectedPosition == position) {
            holder.coinText.setTextColor(context.getResources().getColor(R.color.color_ff6e53));
            holder.coinText.setText(event.getName() + "");
        } else {
            holder.coinText.setTextColor(context.getResources().getColor(R.color.color_474747));
            holder.coinText.setText(event.getName() + "");
        }
        if (selectedPosition == position) {
            holder.container.setBackgroundResource(R.drawable.reward_conin_select_bg);
        } else {
            holder.container.setBackgroundResource(R.drawable.reward_conin_bg);
        }
        // The first row shows leftLine13; later rows show leftLine16, and only the last adds
        // rightLine13. With 4 items, position 3 equals count - 1 and gets the right line. A
        // one-item list takes the first branch and shows no right line.
        if (position == 0) {
            holder.leftLine13.setVisibility(View.VISIBLE);
            holder.leftLine16.setVisibility(View.GONE);
            holder.rightLine13.setVisibility(View.GONE);
        } else {
            holder.leftLine13.setVisibility(View.GONE);
            holder.leftLine16.setVisibility(View.VISIBLE);
            if (position == count - 1) {
                holder.rightLine13.setVisibility(View.VISIBLE);
            } else {
                holder.rightLine13.setVisibility(View.GONE);
            }
        }
        // Positions 0, 1 and 2 get distinct icons; positions 3 and up reuse the first icon.
        if (position == 0) {
            holder.coinIcon.setImageResource(R.drawable.gudacoin_first_icon);
        } else if (position == 1) {
            holder.coinIcon.setImageResource(R.drawable.gudacoin_seconde_icon);
        } else if (position == 2) {
            holder.coinIcon.setImageResource(R.drawable.gudacoin_thirds_icon);
        } else {
            holder.coinIcon.setImageResource(R.drawable.gudacoin_first_icon);
        }
        // A fresh listener per bind carries this position's event and index.
        holder.root.setOnClickListener(new CoinClickListener(coins.get(position), position));
    }
    
    public RewardViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.reward_item, parent, false);
        return new RewardViewHolder(v);
    }
    
    class RewardViewHolder extends RecyclerView.ViewHolder {
        
        private View root;
        private LinearLayout container;
        private ImageView coinIcon;
        private TextView coinText;
        private View leftLine13;
        private View leftLine16;
        private View rightLine13;
        
        public RewardViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            container = (LinearLayout) itemView.findViewById(R.id.reward_item_linaer);
            coinIcon = (ImageView) itemView.findViewById(R.id.reward_item_gold_img);
            coinText = (TextView) itemView.findViewById(R.id.reward_item_gold_tx);
            leftLine13 = itemView.findViewById(R.id.reward_item_left_13);
            leftLine16 = itemView.findViewById(R.id.reward_item_left_16);
            rightLine13 = itemView.findViewById(R.id.reward_item_right_13);
        }
    }
    
    private class CoinClickListener implements View.OnClickListener {
        
        private PayEvent coin;
        private int position;
        
        private CoinClickListener(PayEvent coin, int position) {
            this.coin = coin;
            this.position = position;
        }
        
        @Override
        public void onClick(View v) {
            // The selection is stored before the rebind so the new highlight is drawn and the old
            // one cleared.
            selectedPosition = position;
            notifyDataSetChanged();
            // Type 1 is set on the shared event object itself before it is handed on;
            // WemePayAdapter posts its events with type 2, so subscribers can tell the sources
            // apart by this field.
            coin.setType(1);
            if (listener != null) {
                listener.onItemSelected(coin);
            }
            // Posted after the listener call, so the listener sees the event before any EventBus
            // subscriber.
            EventBus.getDefault().post(coin);
        }
    }
}
