/*
 * Shows a three-page first-run guide in a GuidPager, with three dot images marking the selected
 * page. onCreate binds views, builds the page views into a list, then attaches an adapter that
 * serves those same views; page setup relies on the dots and skip text already being bound. The
 * last page's button enters the app when PermissionUtil.checkPermissionAllGranted returns true,
 * and otherwise opens a permission dialog. Below Android M a skip text also enters directly.
 * Entering saves a first-run flag, goes home or to login, and closes the guide.
 */
package com.oblalio.mmv.aini;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nim.avchatkit.common.util.PermissionUtil;
import com.oblalio.device.PrefsHelper;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.BaseActivity;
import com.oblalio.mmv.home.data.HomeNavigator;
import com.oblalio.mmv.view.GuidPager;
import com.oblalio.mmv.view.PermissionRequireDialog;

import java.util.ArrayList;
import java.util.List;

public class GuidActivity extends BaseActivity {

    /**
     * Prebuilt page views, filled once in initPages; the adapter adds and removes these same
     * instances instead of inflating new ones.
     */
    private List<View> pages = new ArrayList<>();
    private GuidPager pager;
    /**
     * Dot indicators in page order; updatePoints assumes initViews has bound all three.
     */
    private ImageView pointImages[] = new ImageView[3];
    /**
     * Created on first need in showPermissionDialog and reused afterwards.
     */
    private PermissionRequireDialog permissionDialog;
    private TextView skipText;
    private Button immediatelyButton;
    /**
     * Created in initPages, handed to the dialog, and released in onDestroy.
     */
    private PermissionUtil permissionUtil;

    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guid_activity);
        // Views must be bound first because initPages calls updatePoints and configures skipText.
        initViews();
        initPages();
        // The adapter is attached after the list is filled, so getCount reports all three pages
        // from the start.
        initPager();
    }

    private void initViews() {
        pager = findViewById(R.id.guid_pager);
        pointImages[0] = findViewById(R.id.guid_first_point_img);
        pointImages[1] = findViewById(R.id.guid_seconde_point_img);
        pointImages[2] = findViewById(R.id.guid_thirds_point_img);
        skipText = findViewById(R.id.guid_skip_tv);
    }

    private void initPager() {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page view itself is the key returned by instantiateItem, so an identity
                // comparison matches it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Adds the stored view rather than a new one; destroyItem removes it again, so the
                // same instance can be re-added later.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setOnPageChangeListener(new GuidPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updatePoints(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initPages() {
        permissionUtil = new PermissionUtil(this);
        // guid_first_page
        ImageView page0 = (ImageView) LayoutInflater.from(this).inflate(R.layout.guid_page, null);
        page0.setImageResource(R.drawable.guid_first_icon);
        pages.add(page0);

        // guid_second_page
        ImageView page1 = (ImageView) LayoutInflater.from(this).inflate(R.layout.guid_page, null);
        page1.setImageResource(R.drawable.guid_seconde_icon);
        pages.add(page1);

        // guid_third_page
        View pages2View = LayoutInflater.from(this).inflate(R.layout.guid_thirds_page, null);
        immediatelyButton = pages2View.findViewById(R.id.guid_immediately_btn);
        ImageView immediatelyImageView = pages2View.findViewById(R.id.guid_immediately_img);
        immediatelyImageView.setImageResource(R.drawable.guid_thirds_icon);
        pages.add(pages2View);

        // Highlights the first dot before any page change is reported.
        updatePoints(0);
        // On Android M (API 23) and later the skip text is hidden, so the only way on is the
        // button and its permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            skipText.setVisibility(View.GONE);
        }else {
            skipText.setVisibility(View.VISIBLE);
            skipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enterApp();
                }
            });
        }
        immediatelyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the check fails the user stays on the guide and sees the dialog; tapping
                // again repeats the check.
                if (permissionUtil.checkPermissionAllGranted()) {
                    enterApp();
                } else {
                    showPermissionDialog();
                }
            }
        });
    }

    private void enterApp() {
        // Stored before the login check, so the first-run flag is saved whether or not the user is
        // logged in.
        PrefsHelper.saveInit(mActivity, "first_ini_app", "1");
        // Request code 0 is passed; when logged out this call opens the login screen itself, whose
        // onLoginSuccess then starts home because its request code is 0.
        boolean loginReady = LoginActivity.checkLoginOrRedirect(mActivity, 0);
        if (loginReady){
            HomeNavigator.startHome(this);
        }
        // The guide finishes in both cases, leaving either home or login on top.
        finish();
    }

    private void showPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = new PermissionRequireDialog(this);
            permissionDialog.setPermissionUtil(permissionUtil);
        }
        permissionDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (permissionUtil != null) {
            permissionUtil.destroy();
        }
    }

    /**
     * Selects the dot whose position equals index and resets the others; an index outside 0 to 2
     * leaves every dot unselected.
     */
    public void updatePoints(int index) {
        for (int i = 0; i < pointImages.length; i++) {
            if (index == i) {
                pointImages[i].setImageResource(R.drawable.guid_normal_select_point);
            } else {
                pointImages[i].setImageResource(R.drawable.guid_normal_point);
            }
        }
    }
}
