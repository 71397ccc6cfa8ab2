/*
 * Lets the user withdraw part of a balance passed in by intent. Three fields take the amount, a
 * name and an account, and one watcher restyles the submit button as they fill. A submit runs
 * validateInput and a network check, then fetches a token and sends the withdrawal with it, and a
 * success replaces balance with the value the server returns. updateMoneyText shows the balance,
 * and onDestroy posts it on EventBus so that subscribers receive the final figure.
 */
package com.oblalio.mmv.pay;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.BaseActivity;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.comm.CommUtils;
import com.oblalio.mmv.pay.bean.PayEvent;
import com.oblalio.mmv.pay.request.PayApi;
import com.oblalio.mmv.view.LoadingDialog;
import com.oblalio.mmv.view.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * 提现
 */
public class WithdrawalsPayActivity extends BaseActivity {

    private View backView;
    private TextView titleView;
    private View optionsView;
    private TextView optionsTextView;
    private TextView moneyView;
    private EditText moneyEdit,nameEdit,accountEdit;
    private Button submitButton;

    /**
     * This is a whole-number balance, read from the intent extra in initTexts (0 when the extra is
     * missing) and replaced after each successful withdrawal.
     */
    private int balance = 0;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdrawalspay_activity);
        initViews();
        initTexts();
        bindListeners();
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        backView = findViewById(R.id.title_back_iv);
        titleView = (TextView) findViewById(R.id.title_title_tv);
        optionsView = findViewById(R.id.title_options_fl);
        optionsTextView = (TextView) findViewById(R.id.title_options_tv);
        moneyView = (TextView) findViewById(R.id.withdrawals_money_tv);
        moneyEdit = (EditText) findViewById(R.id.withdrawals_money_edit);
        nameEdit = (EditText) findViewById(R.id.withdrawals_name_edit);
        accountEdit = (EditText) findViewById(R.id.withdrawals_appliy_edit);
        submitButton = (Button) findViewById(R.id.withdrawals_sure_btn);
    }

    /**
     * 初始化文字
     */
    private void initTexts() {
        titleView.setText(R.string.withdrawals_title);
        optionsTextView.setText(R.string.withdrawals_pay_all);
        // One watcher serves all three fields, so editing any of them restyles the submit button.
        moneyEdit.addTextChangedListener(textWatcher);
        nameEdit.addTextChangedListener(textWatcher);
        accountEdit.addTextChangedListener(textWatcher);
        // It is read before updateMoneyText so that the first display shows the balance that was
        // passed in.
        balance = getIntent().getIntExtra("gudaMoney",0);
        updateMoneyText();
    }

    /**
     * 设置监听
     */
    private void bindListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        optionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //一键输入
                moneyEdit.setText("" +balance);
                // The whole balance is filled in and the cursor goes after it; for example, a
                // balance of 150 fills "150" and puts the cursor at 3.
                moneyEdit.setSelection(("" +balance).length());
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String money = moneyEdit.getText().toString();
                String name = nameEdit.getText().toString();
                String account = accountEdit.getText().toString();
                // validateInput runs first and && stops on a field error, so the network check and
                // its message come only for valid input.
                if(validateInput(money,name,account)&&CommUtils.checkNetwork(mActivity)){
                    //请求服务器
                    submitWithdrawal(money,name,account);
                }
            }
        });
    }

    /**
     * 提交
     * @param money
     * @param name
     * @param account
     */
    private void submitWithdrawal(final String money,final String name,final String account){

        showLoading();
        // The token must be fetched first because the withdrawal request carries it. Both calls
        // share one loading dialog, and every success and failure path hides it.
        PayApi.fetchWithdrawToken(mActivity, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                // The token from the first call goes straight into the second call, and nothing
                // else keeps it.
                String  token = (String) object;
                PayApi.submitWithdrawal(mActivity, money, name, account,token, new ResultCallback() {
                    @Override
                    public void onSuccess(Object object) {

                        hideLoading();
                        // The server's result becomes the new balance and the amount field is
                        // cleared, so the same amount can't be sent again without retyping; the
                        // empty field also greys the button through the watcher.
                        balance = (int) object;
                        updateMoneyText();
                        moneyEdit.setText("");
                        ToastUtils.showIconToast(mActivity.getApplicationContext(), 0, 7, getResources().getString(R.string.withdrawals_money_success));
                    }

                    @Override
                    public void onFailure(Object object) {
                        hideLoading();
                        // The failure object is read as an Integer state: 1 gives the
                        // amount-too-large message, and any other value gives the general failure
                        // message.
                        int state = (Integer)object;
                        if(1==state){
                            ToastUtils.showIconToast(mActivity.getApplicationContext(), 0, 7, getResources().getString(R.string.withdrawals_money_edit_greate));
                        }else{
                            ToastUtils.showIconToast(mActivity.getApplicationContext(), 0, 7, getResources().getString(R.string.withdrawals_money_fail));
                        }

                    }
                });

            }

            @Override
            public void onFailure(Object object) {
                // A token failure ends the flow here, and the withdrawal is never sent.
                hideLoading();
                ToastUtils.showIconToast(mActivity.getApplicationContext(), 0, 7, getResources().getString(R.string.withdrawals_money_fail));
            }
        });
    }

    /**
     * The checks run in a fixed order and stop at the first problem, showing one toast: empty
     * amount, empty name, empty account, then an amount of 0 or above balance. For example, with a
     * balance of 100, "150" fails as too large, "0" fails on size, and "100" passes.
     */
    public boolean validateInput(String money,String name,String account){

        boolean isTrue = false;
        if(TextUtils.isEmpty(money)){
            ToastUtils.showIconToast(mActivity.getApplicationContext(), 0, 7, getResources().getString(R.string.withdrawals_money_edit_empty));
        }else if (TextUtils.isEmpty(name)){
            ToastUtils.showIconToast(mActivity.getApplicationContext(), 0, 7, getResources().getString(R.string.withdrawals_name_edit_empty));
        }else if (TextUtils.isEmpty(account)){
            ToastUtils.showIconToast(mActivity.getApplicationContext(), 0, 7, getResources().getString(R.string.withdrawals_appliy_edit_empty));
        }else{
            if(!TextUtils.isEmpty(money)){
                int mon;
                try {
                    mon = Integer.parseInt(money);
                } catch (NumberFormatException e) {
                    // The field takes digits only, so an amount that does not parse is too large for
                    // an int, and so above the balance.
                    ToastUtils.showIconToast(mActivity.getApplicationContext(), 0, 7, getResources().getString(R.string.withdrawals_money_edit_greate));
                    return isTrue;
                }
                if(mon==0){
                    ToastUtils.showIconToast(mActivity.getApplicationContext(), 0, 7, getResources().getString(R.string.withdrawals_money_edit_size));
                    return isTrue;
                }
                if(mon>balance){
                    ToastUtils.showIconToast(mActivity.getApplicationContext(), 0, 7, getResources().getString(R.string.withdrawals_money_edit_greate));
                    return isTrue;
                }
            }
            isTrue = true;
        }
        return isTrue;
    }

    //输入变化监听
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshSubmitButton();
        }
    };

    /**
     * This only restyles the button; the button stays clickable either way, and validateInput
     * still decides on each tap.
     */
    private void refreshSubmitButton() {
        String money = moneyEdit.getText().toString();
        String name = nameEdit.getText().toString();
        String account = accountEdit.getText().toString();

        if(TextUtils.isEmpty(money)||TextUtils.isEmpty(name)||TextUtils.isEmpty(account)){
            submitButton.setTextColor(getResources().getColor(R.color.color_999999));
            submitButton.setBackgroundResource(R.drawable.shape_f1f1f1_corner_bg);
        }else{
            submitButton.setTextColor(getResources().getColor(R.color.white));
            submitButton.setBackgroundResource(R.drawable.selector_shape_btn_green_main_theme);
        }
    }

    /**
     * A new dialog is made on each call and the field keeps the latest one, which hideLoading
     * dismisses.
     */
    private void showLoading(){
        loadingDialog = new LoadingDialog(mActivity, false);
        loadingDialog.showWithText(mActivity.getResources().getString(R.string.commit_loading));
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissAndRelease();
        }
    }

    @Override
    protected void onDestroy() {
        // The event is posted before super.onDestroy with type 4 and the balance as text, and it
        // is sent on every close, whether or not a withdrawal took place.
        PayEvent payEvent = new PayEvent();
        payEvent.setType(4);
        payEvent.setName(balance+"");
        EventBus.getDefault().post(payEvent);
        super.onDestroy();
    }

    //刷新显示余额
    private void updateMoneyText(){
        // The balance is passed as a string into the formatted resource; for example, a balance of
        // 80 puts the text "80" in its placeholder.
        moneyView.setText(String.format(getResources().getString(R.string.withdrawals_money), ""+ balance));
    }
}
