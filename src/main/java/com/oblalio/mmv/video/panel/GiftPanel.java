/*
 * Builds the in-call gift panel inside a container and lets a viewer either pick a fixed-price
 * gift or type a custom coin amount, then sends it for the current call. The constructor inflates
 * the views, wires the listeners, shows cached gift data and starts a network refresh. Both the
 * cache and the refresh go through refreshGifts, which feeds the adapter and the coin line. The
 * coin balance lives in the AVChatCallManager singleton: each fetch sets it and each send checks
 * it. showGridPanel and showCustomInput switch between the gift grid and the custom-amount input,
 * and the show and hide methods slide the container vertically.
 */
package com.oblalio.mmv.video.panel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nim.avchatkit.common.util.ScreenUtil;
import com.netease.nim.avchatkit.interf.ICallUserInfo;
import com.netease.nim.avchatkit.model.CallUserData;
import com.netease.nim.avchatkit.model.GiftInfo;
import com.oblalio.device.CommonUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.pay.request.PayNavigator;
import com.oblalio.mmv.video.AVChatCallManager;
import com.oblalio.mmv.video.api.GiftInfoCache;
import com.oblalio.mmv.video.api.VideoCallApi;
import com.oblalio.mmv.video.gift.GiftAdapter;
import com.oblalio.mmv.video.model.CoinGiftInfo;
import com.oblalio.mmv.view.ToastUtils;

import java.util.List;

/**
 * 礼物面板
 */

public class GiftPanel {

    private Activity            activity;
    private ViewGroup           container;
    private View                rootView;
    private RecyclerView        giftRecycler;
    private View                gridLayout;
    private View                customLayout;
    private EditText            customEditText;
    private View                customCloseView;
    private View                customConfirmButton;
    private TextView            coinText;
    private TextView            rechargeText;
    /**
     * Built in initListeners and handed to the adapter when refreshGifts first creates it, so it
     * must exist before that call.
     */
    private GiftAdapter.OnItemClickListener itemClickListener;

    /**
     * Latest gift list and balance, taken from the cache first and then from the server; while it
     * is null the coin line stays empty.
     */
    private CoinGiftInfo giftData;
    /**
     * Gift chosen from the grid for a custom amount; set only for type 0 gifts and cleared when
     * the grid is shown or a custom send succeeds.
     */
    private GiftInfo     selectedGift;
    private List<GiftInfo> gifts;
    private GiftAdapter    adapter;
    private ICallUserInfo  callUserInfo;
    private String         callId;
    private GiftListener   listener;
    /**
     * Read once at construction; 0 is the only value that may send gifts.
     */
    private int            userType;

    public GiftPanel(Activity activity, ViewGroup container, ICallUserInfo callUserInfo, String callId, GiftListener listener) {
        this.activity = activity;
        this.container = container;
        this.callUserInfo = callUserInfo;
        this.callId = callId;
        this.listener = listener;

        userType =  UserInfoBean.getUserInfoType(activity.getApplicationContext());

        // Order matters: views must exist before listeners attach, and the listener must exist
        // before setupRecycler builds the adapter. loadGiftData runs before setupRecycler so the
        // first refreshGifts can already show cached gifts.
        initViews();
        initListeners();
        loadGiftData();
        setupRecycler();
    }

    private void initViews() {
        // Inflated with attachToRoot true, so rootView is the container itself and the panel's
        // views become its children.
        rootView = LayoutInflater.from(activity).inflate(R.layout.send_gift_layout, container, true);
        gridLayout = rootView.findViewById(R.id.send_gift_grid_layout);
        coinText = (TextView) gridLayout.findViewById(R.id.send_gift_coin_textV);
        rechargeText = (TextView) gridLayout.findViewById(R.id.send_gift_recharge_textV);
        giftRecycler = (RecyclerView) gridLayout.findViewById(R.id.send_gift_recyclerView);

        customLayout = rootView.findViewById(R.id.send_gift_custom_layout);
        customCloseView = customLayout.findViewById(R.id.send_gift_custom_close_imageV);
        customConfirmButton = customLayout.findViewById(R.id.send_gift_custom_confirm_btn);
        customEditText = (EditText) customLayout.findViewById(R.id.send_gift_custom_editText);
    }

    private void initListeners() {
        rechargeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayNavigator.openWemePay(activity);
            }
        });
        itemClickListener = new GiftAdapter.OnItemClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {}

            @Override
            public void onItemClick(View view, int position) {

                // Clicks do nothing until a gift list has loaded. For user type 0, type 0 gifts
                // open the amount input, type 1 gifts are sent at once and any other type is
                // ignored; camgirl users get a toast and other user types get nothing.
                if (gifts != null) {
                    if (userType == 0) {//非主播才能送礼物
                        GiftInfo gift = gifts.get(position);
                        if (gift.getType() == 0) {//自定义类型
                            selectedGift = gift;
                            showCustomInput();
                        } else if (gift.getType() == 1) {//非自定义类型
                            sendGift(gift);
                        }
                    } else if (CallUserData.isCamgirl(userType)) {
                        ToastUtils.showText(activity.getApplicationContext(), "主播不能向客户赠送礼物");
                    }
                }
            }
        };
        customCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGridPanel();
            }
        });
        customConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed and parsed, and empty input or an amount of zero or below
                // sends nothing. The amount is written into the selected GiftInfo, which is the
                // same object held in gifts, before it is sent.
                String current = customEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(current)) {
                    int coin = Integer.valueOf(current);
                    if (coin > 0) {
                        selectedGift.setCoin(coin);
                        sendGift(selectedGift);
                    }
                }
            }
        });
        customEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the keyboard's send key, untrimmed empty text is swallowed by returning true.
                // Anything else goes through the confirm button, so whitespace-only text reaches
                // its trim check and is dropped; returning false lets the default editor action
                // still run.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (TextUtils.isEmpty(customEditText.getText().toString())) {
                        return true;
                    }
                    customConfirmButton.performClick();
                }
                return false;
            }
        });
    }

    private void loadGiftData() {
        // setupRecycler shows the cached list at once; the request below replaces it when the
        // server answers.
        giftData = GiftInfoCache.loadGiftInfo();
        requestGiftData();
    }

    private void setupRecycler() {
        // Four gifts per row.
        giftRecycler.setLayoutManager(new GridLayoutManager(activity, 4));
        showGridPanel();
        refreshGifts();
    }

    private void refreshGifts() {
        // The list can be null when there is no cache and no reply yet, and the adapter then gets
        // null. The first call creates and attaches the adapter; later calls swap the list in
        // place.
        gifts = giftData != null ? giftData.getGiftList() : null;
        if (adapter == null) {
            adapter = new GiftAdapter(activity, gifts);
            adapter.setOnItemClickListener(itemClickListener);
            giftRecycler.setAdapter(adapter);
        } else {
            adapter.setGifts(gifts);
            adapter.notifyDataSetChanged();
        }
        refreshCoinText();
    }

    private void requestGiftData() {
        VideoCallApi.fetchGiftInfoList(activity, new ResultCallback() {

            @Override
            public void onFailure(Object result) {

            }

            @Override
            public void onSuccess(Object result) {
                // A successful fetch replaces the gift list and also overwrites the shared balance
                // that sendGift and refreshCoinText read.
                giftData = (CoinGiftInfo) result;
                AVChatCallManager.getInstance(activity.getApplicationContext()).setCustomerCoin(giftData.getCoin());
                refreshGifts();
            }
        });
    }

    public void refreshCoinText() {
        // Camgirl users see a browse caption and no recharge link. Others see the balance held by
        // AVChatCallManager, not by giftData; giftData only decides whether anything has loaded
        // yet.
        if (CallUserData.isCamgirl(userType)) {
            coinText.setText(activity.getString(R.string.scan_gift_list));
            rechargeText.setVisibility(View.GONE);
        } else {
            rechargeText.setVisibility(View.VISIBLE);
            if (giftData != null) {
                coinText.setText(activity.getString(R.string.wealth_text) + AVChatCallManager.getInstance(activity.getApplicationContext()).getCustomerCoin() + activity.getString(R.string.gudacoin_tv));
            } else {
                coinText.setText("");
            }
        }
    }

    private void sendGift(final GiftInfo gift) {
        // The gift is checked against the locally held balance first, so a gift costing more never
        // reaches the server. For example, with a balance of 50 an 80-coin gift goes straight to
        // onNotEnoughCoins.
        if (gift.getCoin() > AVChatCallManager.getInstance(activity.getApplicationContext()).getCustomerCoin()) {
            notifyNotEnoughCoins();
        } else {
            int coin = gift.getCoin();
            // The server can still refuse. A failure result equal to the string "408.4" is
            // reported the same way as the local check, and any other failure as a toast.
            VideoCallApi.sendGift(activity, callId, callUserInfo.getUserId(), coin, gift.getId(), new ResultCallback() {
                @Override
                public void onFailure(Object result) {

                    if (result != null && result instanceof String && "408.4".equals(result)) {
                        notifyNotEnoughCoins();
                    } else {
                        ToastUtils.showText(activity, "赠送礼物失败");
                    }
                }

                @Override
                public void onSuccess(Object result) {

                    // The result is unboxed to int and passed to the listener together with the
                    // gift.
                    if (listener != null) {
                        listener.onGiftSent(gift, (int)result);
                    }
                    // After a custom-amount send the input is cleared and the keyboard hidden, so
                    // the next opening starts empty. In every success case the panel then hides
                    // without animation.
                    if (GiftPanel.this.customLayout.getVisibility() == View.VISIBLE) {
                        GiftPanel.this.selectedGift = null;
                        GiftPanel.this.customEditText.setText("");
                        CommonUtils.DeviceUtils.hideSoftInput(activity.getApplication(), GiftPanel.this.customEditText);;
                    }
                    hideAnimated(false);
                }
            });
        }
    }

    public void notifyNotEnoughCoins() {
        if (listener != null) {
            listener.onNotEnoughCoins();
        }
    }

    private void showCustomInput() {
        customLayout.setVisibility(View.VISIBLE);
        gridLayout.setVisibility(View.GONE);
        customEditText.setText("");
        // The keyboard is requested 400 ms later rather than at once, after the input layout has
        // been made visible.
        customEditText.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.DeviceUtils.showSoftInput(activity.getApplication(), customEditText);
                    }
                }
                , 400);
    }

    /**
     * Drops any custom selection and hides the keyboard. Every showAnimated call runs this, so the
     * panel always reopens on the grid.
     */
    private void showGridPanel() {

        selectedGift = null;
        customLayout.setVisibility(View.GONE);
        gridLayout.setVisibility(View.VISIBLE);
        CommonUtils.DeviceUtils.hideSoftInput(activity.getApplication(), customEditText);
    }

    public void show() {
        showAnimated(true);
        CommonUtils.DeviceUtils.hideSoftInput(activity.getApplication(), customEditText);
    }

    /**
     * Makes the container visible and, when animated, slides it from 275 dp below its place up to
     * 0 over 100 ms.
     */
    public void showAnimated(boolean withAnim) {
        container.setVisibility(View.VISIBLE);
        showGridPanel();
        if (withAnim) {
            ObjectAnimator ani = ObjectAnimator.ofFloat(container, "translationY", ScreenUtil.dip2px(275f), 0);
            ani.setDuration(100);
            ani.start();
        }
    }

    public void hideAnimated(boolean withAnim) {

        // Does nothing after release, which nulls container, or when the panel is already hidden.
        if (container == null || container.getVisibility() != View.VISIBLE) {
            return;
        }
        if (withAnim) {
            container.setVisibility(View.VISIBLE);
            // Slides down by 275 dp over 100 ms and only sets INVISIBLE at the end, so the slide
            // can be seen. INVISIBLE keeps the container's layout space.
            ObjectAnimator ani = ObjectAnimator.ofFloat(container, "translationY", 0, ScreenUtil.dip2px(275f));
            ani.setDuration(100);
            ani.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    container.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            ani.start();
        } else {
            // Without animation, translationY is left as it was.
            container.setVisibility(View.INVISIBLE);
        }
    }

    public void release() {
        // After this call, hideAnimated returns early.
        container = null;
    }

    /**
     * Callbacks to the host: one for a lack of coins, found either locally or by the server, and
     * one for a successful send with the gift and the integer the server returned.
     */
    public interface GiftListener {
        void onNotEnoughCoins();

        void onGiftSent(GiftInfo giftInfo, int coin);
    }
}
