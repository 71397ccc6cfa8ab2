/*
 * Renders one call or payment record row. The row's views are found once, then each bind picks the
 * title, icon, amount colour and sign from the adapter's type and the record's kind, and rewires
 * the click handlers to match. Type 1 rows show the coin amount with a plus sign and type 2 rows
 * with a minus sign. bind must run before any handler fires, since the handlers read the record it
 * stores. The holder is reused across rows, so type 1 clears the handlers for kinds that should
 * not respond to clicks.
 */
package com.oblalio.mmv.pay.list;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.oblalio.device.DeviceUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.util.ImageLoaderHelper;
import com.oblalio.mmv.comm.util.TimeSync;
import com.oblalio.mmv.pay.bean.CallRecordBean;
import com.oblalio.mmv.pay.request.PayNavigator;
import com.oblalio.mmv.setting.helper.Navigator;
import com.oblalio.mmv.view.UserInfoDialog;

public class CallRecordViewHolder {
    private View itemLayout;
    private ImageView headImage;
    private TextView nameText;
    private TextView markText;
    private TextView callTimeText;
    private TextView recordTimeText;
    private TextView typeText;
    
    /**
     * Record from the latest bind; the click handlers read this field at click time, so they act
     * on the row's current record.
     */
    private CallRecordBean record;
    /**
     * Display mode from the adapter: 1 and 2 choose the sign and colour of the amount, and any
     * other value skips the kind-specific text and all click wiring.
     */
    private int type;
    private Activity activity;
    
    public CallRecordViewHolder(Activity activity, int type, View convertView) {
        this.activity = activity;
        this.type = type;
        initViews(convertView);
    }

    /**
     * The mark and record-time views are hidden here and nothing in bind shows them again; the
     * amount text size is fixed at 20 for every row.
     */
    private View initViews(View container) {
        itemLayout = container.findViewById(R.id.callrecord_item_linear);
        headImage = (ImageView) container.findViewById(R.id.callrecord_head_img);
        nameText = (TextView) container.findViewById(R.id.callrecord_name_tv);
        
        markText = (TextView) container.findViewById(R.id.callrecord_mark_tv);
        markText.setVisibility(View.GONE);
        callTimeText = (TextView) container.findViewById(R.id.callrecord_calltime_tv);
        recordTimeText = (TextView) container.findViewById(R.id.callrecord_recordtime_tv);
        recordTimeText.setVisibility(View.GONE);
        typeText = (TextView) container.findViewById(R.id.callrecord_calltype_tv);
        typeText.setTextSize(20);
        
        return container;
    }

    /**
     * A null bean is ignored, so the row keeps showing whatever it held before.
     */
    public void bind(CallRecordBean crb) {
        if (null == crb) {
            return;
        }
        record = crb;
        // Empty defaults let a bean without a user skip the avatar load and still run the nickname
        // highlighting without a null string.
        String headUrl = "";
        String nickName = "";
        if (null != crb.getUser()) {
            headUrl = crb.getUser().getHeadSmallUrl();
            nickName = crb.getUser().getNickname();
        }
        // Kinds 4, 5, 7, 8, 9 and 10 show a fixed icon and a label followed by the coin amount.
        // Kind 6 shows a label only. Kinds 1 and 3 show the user's nickname with its ends tinted.
        if (type == 1) {
            if (crb.getRecord().getKind() == 5) {
                headImage.setImageResource(R.drawable.pay_in_icon);
                nameText.setText(activity.getResources().getString(R.string.wemechat_type_tv) + crb.getRecord().getCoin());
            } else if (crb.getRecord().getKind() == 4) {
                headImage.setImageResource(R.drawable.pay_in_icon);
                nameText.setText(activity.getResources().getString(R.string.aliy_type_tv) + crb.getRecord().getCoin());
            } else if (crb.getRecord().getKind() == 1) {
                nickName += "";
                // For a nickname of length 10, start 2 and end 6 tint characters 0 to 2 and 6 to
                // 10, leaving the middle four in the default colour.
                SpannableStringBuilder span = highlightName(nickName, 2, nickName.length() - 4);
                nameText.setText(span);
            } else if (crb.getRecord().getKind() == 3) {
                nickName += "";
                SpannableStringBuilder span = highlightName(nickName, 1, nickName.length() - 4);
                nameText.setText(span);
            } else if (crb.getRecord().getKind() == 6) {
                headImage.setImageResource(R.drawable.pay_back_in_icon);
                nameText.setText(activity.getResources().getString(R.string.pay_back_tv));
            } else if (crb.getRecord().getKind() == 7) {
                headImage.setImageResource(R.drawable.pay_in_icon);
                nameText.setText(activity.getResources().getString(R.string.ios_type_tv) + crb.getRecord().getCoin());
            } else if (crb.getRecord().getKind() == 8) {
                headImage.setImageResource(R.drawable.pay_in_icon);
                nameText.setText(activity.getResources().getString(R.string.public_type_tv) + crb.getRecord().getCoin());
            } else if (crb.getRecord().getKind() == 9) {
                headImage.setImageResource(R.drawable.pay_in_icon);
                nameText.setText(activity.getResources().getString(R.string.wemechat_type_h5_tv) + crb.getRecord().getCoin());
            } else if (crb.getRecord().getKind() == 10) {
                headImage.setImageResource(R.drawable.pay_in_icon);
                nameText.setText(activity.getResources().getString(R.string.aliy_type_h5_tv) + crb.getRecord().getCoin());
            }
            // The plus sign and colour are set for every record in type 1, including kinds that
            // match none of the branches above.
            typeText.setTextColor(activity.getResources().getColor(R.color.color_11d41d));
            typeText.setText("+" + crb.getRecord().getCoin());
        } else if (type == 2) {
            if (crb.getRecord().getKind() == 1) {
                nickName += "";
                SpannableStringBuilder span = highlightName(nickName, 1, nickName.length() - 4);
                nameText.setText(span);
            } else if (crb.getRecord().getKind() == 3) {
                nickName += "";
                SpannableStringBuilder span = highlightName(nickName, 1, nickName.length() - 4);
                nameText.setText(span);
            }
            typeText.setTextColor(activity.getResources().getColor(R.color.color_f75237));
            typeText.setText("-" + crb.getRecord().getCoin());
        }
        // The avatar load runs only when the user has a small head URL; otherwise the icon set
        // above, or the image already in the view, stays.
        if (!TextUtils.isEmpty(headUrl)) {
            loadHeadImage(crb.getUser().getHeadSmallUrl());
        }
        // The record time is formatted against the synced server time rather than the device
        // clock.
        String callTime = DeviceUtils.formatMessageTime(crb.getRecord().getTime(), TimeSync.getInstance(activity)
                .getServerTime());
        callTimeText.setText(callTime);
        // Listeners are refreshed last because they depend on the record stored at the top of
        // bind.
        updateClickListeners();
    }

    /**
     * In type 1, pay kinds open the pay detail screen on a row tap with a pressed-state
     * background, and other kinds clear the row listener and use a white background. Kinds 1 and 3
     * open a user info dialog from the avatar. In type 2, both avatar and row taps open the user's
     * info page.
     */
    private void updateClickListeners() {
        if (type == 1) {
            if (record.getRecord().getKind() == 5 || record.getRecord().getKind() == 4 || record.getRecord().getKind() == 7
                    || record.getRecord().getKind() == 8 || record.getRecord().getKind() == 9 || record.getRecord().getKind() == 10) {
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The order id is read from the record when tapped, not when the listener
                        // is attached.
                        PayNavigator.openPayDetail(activity, record.getRecord().getOrderUuid(), 1, null);
                    }
                });
                itemLayout.setBackgroundResource(R.drawable.user_info_item_selector_bg);
            } else {
                // A recycled row may still hold a pay record's listener.
                itemLayout.setOnClickListener(null);
                itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
            }
            // Clearing the avatar listener for other kinds stops a reused row from opening a
            // dialog for a user it no longer shows.
            if (record.getRecord().getKind() == 1 || record.getRecord().getKind() == 3) {
                headImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserInfoDialog dialog = new UserInfoDialog(activity, 1);
                        dialog.setUserInfo(record.getUser());
                        dialog.show();
                    }
                });
            } else {
                headImage.setOnClickListener(null);
            }
        } else if (type == 2) {
            // Type 2 rows always get both listeners, whatever the record's kind.
            headImage.setOnClickListener(new ContactClickListener());
            itemLayout.setOnClickListener(new ContactClickListener());
        }
    }

    /**
     * Tints the first start characters and the characters from end to the end of the name. min and
     * max clamp the offsets so short names do not throw: a name of length 3 with end -1 is tinted
     * from 0, covering the whole name.
     */
    private SpannableStringBuilder highlightName(String nickName, int start, int end) {
        SpannableStringBuilder span = new SpannableStringBuilder(nickName);
        ForegroundColorSpan color1 = new ForegroundColorSpan(activity.getResources().getColor(
                R.color.color_999999));
        ForegroundColorSpan color2 = new ForegroundColorSpan(activity.getResources().getColor(
                R.color.color_999999));
        // SPAN_EXCLUSIVE_INCLUSIVE makes text inserted at a span's end take the tint, but not text
        // inserted at its start.
        span.setSpan(color1, 0, Math.min(start, nickName.length()), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        span.setSpan(color2, Math.max(end, 0), nickName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return span;
    }

    class ContactClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The user is read at tap time, so the bound record must carry a user by then.
            Navigator.openCamgirlInfo(activity, record.getUser().getUserId());
        }
    }

    /**
     * Shows the avatar through the shared image loader; only the completion callback does any
     * work.
     */
    private void loadHeadImage(String url) {
        if (TextUtils.isEmpty(url))
            return;
        ImageLoaderHelper.displayAvatar(headImage, url, true, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

            @Override
            public void onLoadingCancelled(String loadingUri, View loadingView) {
                
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // On success, the loaded URI is stored as the view's tag; the other callbacks are
                // left empty.
                view.setTag(imageUri);
            }

            @Override
            public void onLoadingFailed(String loadingUri, View loadingView, FailReason reason) {
                
            }

            @Override
            public void onLoadingStarted(String loadingUri, View loadingView) {
                
            }
            
        });
    }
}
