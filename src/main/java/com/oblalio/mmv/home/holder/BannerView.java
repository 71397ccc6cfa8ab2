/*
 * Shows banners in a horizontally centred view pager sized to the home banner dimensions, with a
 * transformer that shrinks pages as they move off centre. The first non-empty list passed to
 * setBanners builds a fixed pool of holders and the adapter, then jumps to a high start item.
 * Later lists rebind those holders in place and pass the data to the adapter. If the count
 * changed, they also move the current item to the nearest multiple of the new count. The selection
 * listener keeps currentPosition current for that step, and a null or empty list hides the view.
 */
package com.oblalio.mmv.home.holder;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.util.ImageUtils;
import com.oblalio.mmv.home.adapter.BannerPagerAdapter;
import com.oblalio.mmv.home.model.BannerInfo;
import com.oblalio.mmv.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends FrameLayout {
    
    private Context context;
    private CustomViewPager viewPager;
    private BannerPagerAdapter adapter;
    private List<BannerInfo> banners;
    private int currentPosition;
    
    private List<BannerItemHolder> holders = new ArrayList<BannerItemHolder>();
    private int previousCount = 0;
    
    public BannerView(Context context) {
        this(context, null);
        this.context = context;
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupViewPager(attrs);
    }
    
    private void setupViewPager(AttributeSet attrs) {
        setClipChildren(false);
        viewPager = new CustomViewPager(context);
        LayoutParams params = new LayoutParams(ImageUtils.homeBannerWidth, ImageUtils.homeBannerHeight);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        viewPager.setLayoutParams(params);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int value) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Tracks the selected item so setBanners can realign from it after the list size
                // changes.
                if (currentPosition != position) {
                    currentPosition = position;
                }
            }
        });
        addView(viewPager);
    }

    public void setBanners(List<BannerInfo> banners, View view) {
        this.banners = banners;
        // The field is replaced even for a null or empty list, but the adapter and holders are
        // left as they were.
        if (this.banners == null || this.banners.size() <= 0) {
            setVisibility(View.GONE);
        } else {
            // Only the first non-empty list creates the adapter; later calls reuse it together
            // with the same holder list.
            if (adapter == null) {
                previousCount = this.banners.size();
                adapter = new BannerPagerAdapter(context, this.banners, createHolders());
                viewPager.setAdapter(adapter);
                viewPager.setOffscreenPageLimit(2);
                // start far from 0 so the banner can be scrolled in both directions
                currentPosition = 5040;
                viewPager.setCurrentItem(currentPosition);
                viewPager.setPageTransformer(true, new ScalePageTransformer());
            } else {
                // Holders already placed on a page get the banner at their position modulo the new
                // size; e.g. position 5041 with 3 banners binds index 1.
                for (int i = 0; i < holders.size(); i++) {
                    int pagerPosition = holders.get(i).getPagerPosition();
                    if (pagerPosition != -1) {
                        holders.get(i).bind(this.banners.get(pagerPosition % this.banners.size()));
                    }
                }
                adapter.setData(this.banners, holders);
                adapter.notifyDataSetChanged();
                if (this.banners.size() != previousCount) {
                    // Moves to the nearest multiple of the new size, ties going forward. From 5042
                    // with 4 banners, 5042 % 4 = 2, and 2 >= 4 - 2 turns it into -2, so the item
                    // becomes 5044. From 5041 the offset 1 stays and the item becomes 5040.
                    int tempPosition = currentPosition % this.banners.size();
                    if (tempPosition >= this.banners.size()-tempPosition) {
                        tempPosition = -(this.banners.size()-tempPosition);
                    }
                    currentPosition -= tempPosition;
                    viewPager.setCurrentItem(currentPosition, false);
                }
                previousCount = this.banners.size();
            }
            setVisibility(View.VISIBLE);
        }
    }
    
    private List<BannerItemHolder> createHolders() {
        // Refills the field's own list and returns that same object; the pool size comes from
        // BannerPagerAdapter.defaultLimit.
        holders.clear();
        for (int i = 0; i < BannerPagerAdapter.defaultLimit; i++) {
            // Uses the pager as parent only for layout params; the view is not attached here.
            View view = LayoutInflater.from(context).inflate(R.layout.banner_item_layout, viewPager, false);
            BannerItemHolder holder = new BannerItemHolder(context, view);
            holders.add(holder);
        }
        return holders;
    }
    
    private class ScalePageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            // Pages shrink with distance from centre down to a floor of 0.95: offset 0 gives 1,
            // 0.03 gives 0.97, and 0.05 or more gives 0.95. Every branch below applies this same
            // factor.
            float scaleFactor = Math.max(0.95f, 1 - Math.abs(position));
            
            if (position < -1) {
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            } else if (position < 0) {
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            } else if (position < 1) {
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            } else if (position >= 1) {
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            }
        }
    }
}
