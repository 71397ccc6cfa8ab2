/*
 * Holds one banner page: it finds the single image view, opens the bound banner's target through
 * BannerInfo.handleGoto on click, and loads the banner icon with rounded-corner display options
 * shared by all instances. bindAt stores the banner and its pager position, while bind keeps the
 * stored position. The image view's tag keeps the last requested URL, so rebinding the same
 * picture does not restart loading.
 */
package com.oblalio.mmv.home.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.CommUtils;
import com.oblalio.mmv.comm.util.ImageUtils;
import com.oblalio.mmv.comm.util.UrlUtils;
import com.oblalio.mmv.home.model.BannerInfo;

public class BannerItemHolder extends RecyclerView.ViewHolder {
    
    private Context context;
    private View rootView;
    
    private ImageView imageView;
    
    /**
     * Static and built by the first holder constructed; every later holder reuses the same
     * options.
     */
    private static DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    
    public BannerInfo banner;
    /**
     * Stays -1 until bindAt or setPosition runs; BannerView skips holders still at -1 when it
     * rebinds.
     */
    private int position = -1;

    public BannerItemHolder(Context context, View rootView) {
        super(rootView);
        this.context = context;
        this.rootView = rootView;
        findViews(rootView);
        setListeners();
        initImageLoader();
    }
    
    private void findViews(View view) {
        imageView = (ImageView) view.findViewById(R.id.banner_item_layout_imageV);
    }
    
    private void setListeners() {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so a click follows the latest bind; before any
                // bind it passes null.
                BannerInfo.handleGoto(context, banner);
            }
        });
    }
    
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        if (displayOptions == null) {
            // Loading, empty-URI and failed states all show the uil_failure colour, and corners
            // are rounded by 8dp converted to pixels.
            displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.color.uil_failure)
                    .showImageForEmptyUri(R.color.uil_failure).showImageOnFail(R.color.uil_failure)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(CommUtils.dpToPx(8.0F)))
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
        }
    }
    
    public void bind(BannerInfo banner) {
        bindAt(banner, this.position);
    }
    
    public void bindAt(BannerInfo banner, int position) {
        this.banner = banner;
        this.position = position;
        // A non-http icon leaves both the image and its tag as they were, so the previous picture
        // stays.
        if (UrlUtils.isHttpUrl(banner.getIcon())) {
            String url = ImageUtils.buildPicUrl(banner.getIcon(), ImageUtils.homeBannerWidth, ImageUtils.homeBannerHeight, 0);
            // The tag is set right after displayImage, so the same sized URL is requested only
            // once per view.
            if (!url.equals(imageView.getTag())) {
                imageLoader.displayImage(url, imageView, displayOptions);
                imageView.setTag(url);
            }
        }
    }

    public View getRootView() {
        return rootView;
    }

    public int getPagerPosition() {
        return this.position;
    }
    
    public void setPosition(int position) {
        this.position = position;
    }
}
