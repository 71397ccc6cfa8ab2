/*
 * Supplies a RecyclerView with gift items, each showing a name, a coin price and an icon loaded
 * from a URL. Holders are inflated from one layout with the icon forced to ImageUtils.iconSize
 * square. Binding fills a holder from the GiftInfo at its position and attaches click and
 * long-click callbacks when a listener is set. Image display options live in a static field shared
 * by all instances and are built by the first adapter constructed.
 */
package com.oblalio.mmv.video.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.avchatkit.model.GiftInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.util.ImageUtils;
import com.oblalio.mmv.comm.util.UrlUtils;

import java.util.List;

public class GiftAdapter extends RecyclerView.Adapter{
	
	private Context context;
	private List<GiftInfo> gifts;
	private LayoutInflater inflater;
	private boolean enabled = false;
	private OnItemClickListener listener;
	
	/**
	 * Shared by every adapter instance; later constructors reuse the options built by the first.
	 */
	private static DisplayImageOptions imageOptions;
	
	public GiftAdapter(Context context, List<GiftInfo> gifts) {
		super();
		this.context = context;
		this.gifts = gifts;
		inflater = LayoutInflater.from(context);
		
		if(imageOptions == null)
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.uil_failure) // 使用纯色图片
		.showImageForEmptyUri(R.color.uil_failure)
		.showImageOnFail(R.color.uil_failure)
		.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).imageScaleType(ImageScaleType.EXACTLY).considerExifParams(true)
		.build();
	}

	public void setGifts(List<GiftInfo> gifts) {
		// This only swaps the reference; the caller has to notify the RecyclerView for the rows to
		// refresh.
		this.gifts = gifts;
	}

	public void setOnItemClickListener(OnItemClickListener listener){
		this.listener = listener;
	}
	
	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return gifts == null ? 0 : gifts.size();
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createGiftViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
		// The cast relies on onCreateViewHolder producing only GiftViewHolder.
		bindGift((GiftAdapter.GiftViewHolder)vh, position);
	}
	
	class GiftViewHolder extends RecyclerView.ViewHolder{
		
		TextView nameView;
		TextView priceView;
		ImageView iconView;

		public GiftViewHolder(View itemView) {
			super(itemView);
			
			nameView = (TextView) itemView.findViewById(R.id.gift_item_name_textV);
			priceView = (TextView) itemView.findViewById(R.id.gift_item_price_textV);
			iconView = (ImageView) itemView.findViewById(R.id.gift_item_imageV);
			
			// The cast requires the icon's parent in gift_item to be a LinearLayout.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
			layoutParams.width = ImageUtils.iconSize;
			layoutParams.height = ImageUtils.iconSize;
			iconView.setLayoutParams(layoutParams);
		}
	}
	
	public GiftViewHolder createGiftViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.gift_item, parent, false);
		return new GiftViewHolder(view);
	}
	
	public void bindGift(GiftViewHolder holder, int position){
		if(holder == null)
			return;
		
		// item click listener
		if(listener != null){
			// Listeners are set again on each bind and read the position when clicked, so
			// callbacks get the holder's current layout position, not the one bound here.
			setItemClickListener(holder);
			setItemLongClickListener(holder);
		}
		
		GiftInfo gift = gifts.get(position);
		if(gift != null){
			// name
			if(!TextUtils.isEmpty(gift.getName())){
				holder.nameView.setText(gift.getName());
			}else{
				// Cleared explicitly because a recycled holder still shows its previous text.
				holder.nameView.setText("");
			}
			
			// price
			if(gift.getType() == 0){
				holder.priceView.setText("");
			}else if(gift.getType() == 1){
				holder.priceView.setText(gift.getCoin() + context.getString(R.string.gudacoin_tv));
			}
			
			// icon
			if(UrlUtils.isHttpUrl(gift.getIcon())){
				String picUrl = ImageUtils.buildPicUrl(gift.getIcon(), ImageUtils.iconSize, ImageUtils.iconSize, 4);
				// The view's tag holds the URL last requested for it, so rebinding a row with the
				// same icon does not start another load.
				if(!picUrl.equals(holder.iconView.getTag())){
					ImageLoader.getInstance().displayImage(picUrl, holder.iconView, imageOptions);
					holder.iconView.setTag(picUrl);
				}
			}
		}
	}

	public static interface OnItemClickListener{
		void onItemClick(View itemView, int position); 
		void onItemLongClick(View itemView, int position);
	}
	
	private void setItemClickListener(final GiftViewHolder holder){
		holder.itemView.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				listener.onItemClick(holder.itemView, holder.getLayoutPosition());
			}
		});
	}
	
	private void setItemLongClickListener(final GiftViewHolder holder){
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				listener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
				// Returning true consumes the long press so no click follows it.
				return true;
			}
		});
	}
	
}
