/*
 * Static helpers for screens: toasts for network errors, measuring and cutting text by display
 * width, compound drawables, status-bar spacing, status view and list footer states, common
 * request parameters, number formatting and one shared rotating loading animation. getDisplayWidth
 * and getIndexByWidth apply the same rule, 2 units for each character DeviceUtils.containsAnyChar
 * matches and 1 for any other, so a cut index matches a measured width. The only static state is
 * loadingAnimation.
 */
package com.oblalio.mmv.setting.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalio.device.DeviceUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.BaseActivity;
import com.oblalio.mmv.comm.CommUtils;
import com.oblalio.mmv.comm.AppConfig;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.util.DeviceInfo;
import com.oblalio.mmv.setting.userinfo.adapter.CamgirlPhotoAdapter;
import com.oblalio.mmv.view.StatusView;
import com.oblalio.mmv.view.ToastUtils;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 界面相关的静态工具方法集合
 */
public class SettingHelper {

    /**
     * Public and mutable: getLoadingAnimation creates it when it is null, and any caller may
     * replace or clear it.
     */
    public static RotateAnimation loadingAnimation = null;

    /** 显示网络错误 Toast */
    public static void showNetworkError(Activity context) {
        // A live connection means the request reached a failing server; otherwise the no-network
        // message is shown.
        if (DeviceUtils.isNetworkConnected(context)) {
            ToastUtils.showIconToast(context, 0, 13,
                    context.getString(R.string.comm_error_server));
        } else {
            ToastUtils.showIconToast(context, 0, 7,
                    context.getString(R.string.comm_error_no_network));
        }
    }

    /**
     * Returns true as soon as isXmlChar reports one character. Null input throws at toCharArray,
     * and an empty string gives false.
     */
    public static boolean containsXmlChar(String str) {
        boolean ret = false;
        char[] ch = str.toCharArray();
        for (char c : ch) {
            if (isXmlChar(c)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /** 字符是否为 XML 中不允许出现的字符 */
    private static boolean isXmlChar(char mChar) {
        // Returns true for a char outside 0x20 to 0xD7FF and 0xE000 to 0xFFFD, unless it is 0x0, a
        // tab, LF or CR. For example, 0x1, 0xD800 and 0xFFFE return true, while 'A', a tab and 0x0
        // return false. Both halves of a surrogate pair are reported, so any supplementary
        // character such as an emoji is reported. The 0x10000 test always holds for a 16-bit char.
        return !((mChar == 0x0) || (mChar == 0x9) || (mChar == 0xA)
                || (mChar == 0xD)) && ((mChar < 0x20) || (mChar > 0xD7FF))
                && ((mChar < 0xE000) || (mChar > 0xFFFD))
                && ((mChar < 0x10000) || (mChar > 0x10FFFF));
    }

    /**
     * Adds 2 for each character DeviceUtils.containsAnyChar matches and 1 for any other. An empty
     * string gives 0.
     */
    public static int getDisplayWidth(String content) {

        int width = 0;
        int end = 0;
        String temp = "";

        // Null content throws a NullPointerException here. For example, two matched characters and
        // one other give 5.
        for (int ch = 0; ch < content.length(); ch++) {

            end++;

            // end is always ch + 1, so temp is the single character at ch. A surrogate pair is
            // counted as two characters.
            temp = content.substring(ch, end);

            if (DeviceUtils.containsAnyChar(temp)) {
                width += 2;
            } else {
                width += 1;
            }
        }

        return width;
    }

    public static int getIndexByWidth(String content, int maxWidth) {
        int resIndex = 0;
        int width = 0;
        int end = 0;
        String temp = "";

        for (int ch = 0; ch < content.length(); ch++) {

            resIndex = ch;
            end++;

            // Width is checked before the current character is added, so the result is the first
            // index whose preceding text already reaches maxWidth. With maxWidth 3 and five
            // single-width characters it returns 3, and substring(0, 3) fits. A double-width
            // character may overshoot by one. If the limit is never reached the last index is
            // returned, and an empty string gives 0.
            if (width >= maxWidth) {
                resIndex = ch;
                break;
            }

            temp = content.substring(ch, end);

            if (DeviceUtils.containsAnyChar(temp)) {
                width += 2;
            } else {
                width += 1;
            }
        }
        return resIndex;
    }

    // 清除四个方向上面的图片
    public static void clearDrawables(TextView textView) {
        textView.setCompoundDrawables(null, null, null, null);
    }

    public static String formatNumber(int num) {
        // Groups thousands, so 1234567 becomes "1,234,567". The separator follows the default
        // locale.
        DecimalFormat df = new DecimalFormat("#,###");
        // Negative numbers keep their sign, so -1500 gives "-1,500" in a locale that groups with
        // commas.
        return df.format(num);
    }

    public static void setCompoundDrawable(Context context, TextView mTv,
                                           int drawableId, int position) {
        Drawable drawable = CommUtils.getDrawableCompat(context, drawableId);
        // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
        // drawable's minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        // Every branch replaces all four slots, so drawables on the other sides are removed. 5
        // clears them all, and any other value leaves the view untouched.
        switch (position) {
            case 1:// left
                mTv.setCompoundDrawables(drawable, null, null, null);
                break;
            case 2:// top
                mTv.setCompoundDrawables(null, drawable, null, null);
                break;
            case 3:// right
                mTv.setCompoundDrawables(null, null, drawable, null);
                break;
            case 4:// bottom
                mTv.setCompoundDrawables(null, null, null, drawable);
                break;
            case 5:// all
                mTv.setCompoundDrawables(null, null, null, null);
                break;
            default:
                break;
        }
    }

    public static void applyStatusBarPadding(View statusbar_holder,
                                             int parent_type) {
        // Three conditions gate the padding: AppConfig.ENABLED, KitKat or later, and a known
        // statusBarHeight. A null holder is ignored in every case.
        if (AppConfig.ENABLED) {
            if (statusbar_holder != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (BaseActivity.statusBarHeight != 0) {
                        // The LayoutParams class must match the holder's parent layout: 1 for
                        // LinearLayout, 2 for RelativeLayout. Other values, or a height still 0,
                        // leave the holder as it is.
                        if (parent_type == 1) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    BaseActivity.statusBarHeight);
                            // Only parent_type decides which LayoutParams class is used; the
                            // holder's actual parent is never checked.
                            statusbar_holder.setLayoutParams(layoutParams);
                        } else if (parent_type == 2) {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    BaseActivity.statusBarHeight);
                            statusbar_holder.setLayoutParams(layoutParams);
                        }

                    }
                } else {
                    // Before KitKat, or with AppConfig.ENABLED off, the placeholder is hidden so
                    // it takes no space.
                    statusbar_holder.setVisibility(View.GONE);
                }
            }
        } else {
            if (statusbar_holder != null) {
                statusbar_holder.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 根据需要显示特定状态的statusView
     */
    public static StatusView showStatus(StatusView statusView, int type) {
        // Made visible for every type. A type outside 0 to 5 changes nothing else, and the same
        // view is returned.
        statusView.setVisibility(View.VISIBLE);
        switch (type) {
            case 0:
                statusView.showLoading();
                break;
            case 1:
                statusView.showEmpty();
                break;
            case 2:
                statusView.showFailed();
                break;
            case 3:
                statusView.showNoNetwork();
                break;
            case 4:
                statusView.showContent();
                break;
            case 5:
                statusView.showLoginRequired();
                break;
        }
        return statusView;
    }

    /**
     * Returns a new map holding the user id, token, device id and channel id, and callers can add
     * their own entries to it.
     */
    public static HashMap<String, Object> buildCommonParams(Context context) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (params != null) {
            params.put("userid", UserInfoBean.getUserId(context));
            params.put("token_id", UserInfoBean.getTokenId(context));
            params.put("did", DeviceInfo.getDid(context));
            params.put("channel_id", AppConfig.CHANNEL_ID);
        }
        return params;
    }

    public static String centsToYuan(int cents) {
        if (cents < 0)
            return "0";
        StringBuffer sb = new StringBuffer();
        // Integer division drops the remainder, so 199 cents gives "1". Any negative amount gives
        // "0".
        int yuan = cents / 100;
        sb.append(yuan);
        return sb.toString();
    }

    public static float ratio(long numerator, long denominator) {
        // Float division, so a zero denominator with a different numerator gives infinity or NaN
        // instead of throwing. A zero numerator, 0 and 0 included, returns 0.
        return numerator == 0 ? 0f : (float) numerator / (float) denominator;
    }

    /**
     * Switches the footer between three states by setting its children's visibility: 1 for
     * loading, 2 for no more data and 3 for hidden. Every id used must exist in footView, or
     * findViewById returns null and the call throws.
     */
    public static void updateFooter(CamgirlPhotoAdapter mAdapter, View footView, int status, RotateAnimation animation) {
        if (status == 1) {
            footView.setVisibility(View.VISIBLE);
            footView.findViewById(R.id.more_default_view).setVisibility(View.VISIBLE);
            footView.findViewById(R.id.more_loading_linear).setVisibility(View.VISIBLE);
            footView.findViewById(R.id.more_no_bottom_linear).setVisibility(View.GONE);
            footView.findViewById(R.id.more_data_progress).setVisibility(View.VISIBLE);
            footView.findViewById(R.id.more_data_progress).startAnimation(animation);
        } else if (status == 2) {
            footView.setVisibility(View.VISIBLE);
            footView.findViewById(R.id.more_loading_linear).setVisibility(View.VISIBLE);
            footView.findViewById(R.id.more_default_view).setVisibility(View.VISIBLE);
            footView.findViewById(R.id.footview_empty_layout).setVisibility(View.GONE);
            footView.findViewById(R.id.more_no_bottom_linear).setVisibility(View.VISIBLE);
            ((TextView) footView.findViewById(R.id.more_data_tv)).setText(R.string.load_no_more);
            footView.findViewById(R.id.more_data_tv).setVisibility(View.GONE);
            footView.findViewById(R.id.more_data_progress).setVisibility(View.GONE);
            // The loading animation repeats forever, so it has to be cleared once loading ends.
            footView.findViewById(R.id.more_data_progress).clearAnimation();
        } else if (status == 3) {
            // INVISIBLE keeps the footer's space, unlike GONE. Status values other than 1, 2 and 3
            // change nothing.
            footView.setVisibility(View.INVISIBLE);
            footView.findViewById(R.id.more_default_view).setVisibility(View.INVISIBLE);
            footView.findViewById(R.id.more_data_progress).setVisibility(View.GONE);
            footView.findViewById(R.id.more_data_progress).clearAnimation();
        }
    }

    public static RotateAnimation getLoadingAnimation() {
        // One shared instance, created on the first call, which the public field can replace. Each
        // 360 degree turn around the view's centre takes 800 ms and repeats forever at constant
        // speed.
        if (loadingAnimation == null) {
            loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            loadingAnimation.setDuration(800);
            loadingAnimation.setRepeatCount(Animation.INFINITE);
            loadingAnimation.setRepeatMode(Animation.RESTART);
            loadingAnimation.setInterpolator(new LinearInterpolator());
        }
        return loadingAnimation;
    }

}
