/*
 * Caches the child views of one video list item and fills them from the CamgirlInfo inside a
 * UserItem: nickname, introduction, cover, price, star count and online status. The constructor
 * looks up the views, then sets the cover height and prepares the image loader and display options
 * shared by every instance. After that, bind can be called again for each new item. The cover
 * view's tag records the last sized cover URL, so binding the same cover again skips the load.
 */
package com.oblalio.mmv.home.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.bean.CamgirlInfo;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.util.ImageUtils;
import com.oblalio.mmv.home.model.UserItem;
import com.oblalio.mmv.view.OnlineStatusView;

public class VideoItemHolder {
    
    private Context context;
    
    private OnlineStatusView onlineStatusView;
    private TextView nicknameText;
    private TextView signatureText;
    private TextView priceText;
    private TextView starText;
    private ImageView coverImage;
    
    /**
     * Both static: created by the first holder and reused by every later one.
     */
    private static DisplayImageOptions displayOptions;
    private static ImageLoader imageLoader;
    
    public VideoItemHolder(Context context, View view) {
        this.context = context;
        findViews(view);
        reset();
        initImageLoader();
    }
    
    private void findViews(View view) {
        onlineStatusView = (OnlineStatusView) view.findViewById(R.id.video_item_onlineStatusV);
        nicknameText = (TextView) view.findViewById(R.id.video_item_nickname_textV);
        signatureText = (TextView) view.findViewById(R.id.video_item_signature_textV);
        priceText = (TextView) view.findViewById(R.id.video_item_price_textV);
        starText = (TextView) view.findViewById(R.id.video_item_star_textV);
        coverImage = (ImageView) view.findViewById(R.id.video_item_cover_imageV);
    }
    
    private void reset() {
        
    }
    
    private void initImageLoader() {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
        if (displayOptions == null) {
            // Loading, empty and failed states show the uil_failure colour, and the bitmap is
            // stretched to fill the view and cached in memory and on disk.
            displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.color.uil_failure)
                    .showImageOnFail(R.color.uil_failure).showImageOnLoading(R.color.uil_failure).cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .build();
        }
        
        // Sets the cover height to ImageUtils.videoCoverHeight each time a holder is made; the
        // layout must already give the cover layout params.
        ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
        layoutParams.height = ImageUtils.videoCoverHeight;
        coverImage.setLayoutParams(layoutParams);
    }
    
    public void bind(UserItem item) {
        // A null item or a null CamgirlInfo leaves every view unchanged.
        if (item != null) {
            CamgirlInfo camgirl = item.getCamgirl();
            if (camgirl != null) {
                // An empty nickname or introduction leaves whatever text the view already holds.
                if (!TextUtils.isEmpty(camgirl.getNickname())) {
                    nicknameText.setText(camgirl.getNickname());
                }
                if (!TextUtils.isEmpty(camgirl.getIntroduction())) {
                    signatureText.setText(camgirl.getIntroduction());
                }
                if (!TextUtils.isEmpty(camgirl.getFirstCover())) {
                    // The sized URL serves only as the tag key compared below; the loader itself
                    // is handed the raw getFirstCover value.
                    String url = ImageUtils.buildPicUrl(camgirl.getFirstCover(), ImageUtils.videoCoverWidth, ImageUtils.videoCoverHeight, 0);
                    if (!url.equals(coverImage.getTag())) {
                        imageLoader.displayImage(camgirl.getFirstCover(), coverImage, displayOptions);
                        coverImage.setTag(url);
                    }
                } else {
                    // Without a cover a plain colour is shown, and the tag is cleared so a later
                    // cover loads again.
                    coverImage.setImageResource(R.color.color_eaeaea);
                    coverImage.setTag(null);
                }
                //设置价格
                priceText.setText(camgirl.getPrice()+" ");
                // The star count shows only when positive; zero or less hides the view.
                if (camgirl.getStarNum() > 0) {
                    starText.setVisibility(View.VISIBLE);
                    starText.setText(String.valueOf(camgirl.getStarNum()));
                } else {
                    starText.setVisibility(View.GONE);
                }
                //设置状态
                int status = camgirl.getOnlineStatus();
                // A do-not-disturb value of 1 overrides the online status.
                if (camgirl.getNodisturbStatus() == 1) {
                	status = UserInfoBean.ONLINE_NO_DISTURB;
                }
                // Receives the online status, or ONLINE_NO_DISTURB when the do-not-disturb value
                // was 1.
                onlineStatusView.setStatus(status);
            }
        }
    }
}
