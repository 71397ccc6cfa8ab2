/*
 * Banner header that pages through a list of photos with a ViewPager and a dot indicator.
 * setBannerInfos installs a new adapter for the list and, when there is more than one photo, jumps
 * to item count×100. Any pager position maps to a photo index as position modulo the count. The
 * page listener keeps the selected dot in step while the user swipes.
 */
package com.oblalio.mmv.setting.userinfo.fragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.util.ImageUtils;
import com.oblalio.mmv.comm.util.Logger;
import com.oblalio.mmv.setting.bean.CamgirlPhotoBean;
import com.oblalio.mmv.setting.userinfo.adapter.CamgirlViewPagerAdapter;
import com.oblalio.mmv.view.CustomViewPager;
import com.oblalio.mmv.view.DotLayout;

import java.util.ArrayList;
import java.util.List;

public class CamgirlPhotoHeadView extends FrameLayout {


    private CustomViewPager viewPager;
    private DotLayout indicator;
    private CamgirlViewPagerAdapter pagerAdapter;

    public CamgirlPhotoHeadView(Context context) {
        this(context, null);
    }

    public CamgirlPhotoHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public CamgirlPhotoHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {

        // Inflates the layout into this FrameLayout itself, then finds the pager and indicator so
        // setupPager can size them.
        LayoutInflater.from(getContext()).inflate( R.layout.camgirl_photo_head_view, this,
                true);

        viewPager = (CustomViewPager) findViewById(R.id.camgirlphoto_pager);
        indicator = (DotLayout) findViewById(R.id.camgirlphoto_indicator);


        setupPager();
    }


    // 初始化头部滚动分页model
    private void setupPager() {
        // 先设置好高度
        int h = ImageUtils.bannerHeight;
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        params.height = h;
        viewPager.setLayoutParams(params);
        viewPager.setCurrentItem(4000);


        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Last scroll state, used to spot a drag turning into a settle.
            private int previousState = 0;
            private boolean settling = false;

            @Override
            public void onPageSelected(int position) {
                if (settling) {
                    // 手指抬起后下一轮的起始点, 很重要!!!
                    settling = false;
                }
                // With one photo or none the dots are left alone. With 3 photos, position 301
                // selects dot 1.
                if (pagerAdapter.getPhotos() != null && pagerAdapter.getPhotos().size()>1) {
                    indicator.selectDot(position % pagerAdapter.getPhotos().size());
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // settling is true from the end of a drag until the pager comes to rest or the
                // next page is selected.
                if (previousState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
                    settling = true;

                } else if (previousState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_IDLE) {
                    settling = false;
                }

                if (!settling) {
                } else {
                }

                previousState = state;
            }
        });
    }

    // Banner 信息
    public void setBannerInfos(List<CamgirlPhotoBean> photos) {
        // A null list becomes an empty one, so the adapter and refreshIndicator always get a list.
        if (photos == null){
            photos = new ArrayList<CamgirlPhotoBean>();
        }
        pagerAdapter = null;
        pagerAdapter = new CamgirlViewPagerAdapter(getContext(), photos);
        viewPager.setAdapter(pagerAdapter);
        // With 3 photos the pager starts at item 300, and 300 % 3 = 0 selects the first photo and
        // the first dot; a single photo stays at item 0.
        if (pagerAdapter.getPhotos().size() > 1){
            int startItem = pagerAdapter.getPhotos().size() * 100;
            viewPager.setCurrentItem(startItem);
        }

        refreshIndicator();
    }

    // 刷新Banner索引
    private void refreshIndicator() {
        Logger.debug("dev", "refreshIndicator");
        // With no photos the dots keep their earlier setup.
        if (pagerAdapter.getPhotos() == null || pagerAdapter.getPhotos().isEmpty()) {
            Logger.debug("dev", "Banner is empty");
            return;
        }

        // Builds one dot per photo and selects the index of the current item.
        indicator.setupDots(pagerAdapter.getPhotos().size(),
                viewPager.getCurrentItem() % pagerAdapter.getPhotos().size(), R.drawable.point_nomal,
                R.drawable.point_choose);
    }
}
