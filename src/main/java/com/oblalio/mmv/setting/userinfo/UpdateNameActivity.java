/*
 * Edits one text field of the user's profile and submits it to the server: the nickname when the
 * fromeType extra is 1 (the default) and the signature when it is 2. The type read in onCreate
 * fixes which input box is shown, the limit (16 or 50) and, on save, the request code, the DAO
 * column and the SettingItem type posted on EventBus. A TextWatcher keeps the remaining-width hint
 * current and cuts input that goes past the limit. The save button strips all whitespace, closes
 * without a request when nothing changed, and validates before submitChange. A loading dialog
 * covers the request, and on success the page closes.
 */
package com.oblalio.mmv.setting.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblalio.callback.StatusListener;
import com.oblalio.device.DeviceUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.BaseActivity;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.cache.UserInfoDao;
import com.oblalio.mmv.comm.util.CacheFileUtils;
import com.oblalio.mmv.comm.util.HttpRequestHelper;
import com.oblalio.mmv.comm.util.UrlUtils;
import com.oblalio.mmv.home.model2.SettingItem;
import com.oblalio.mmv.setting.helper.SettingHelper;
import com.oblalio.mmv.view.LoadingDialog;
import com.oblalio.mmv.view.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

public class UpdateNameActivity extends BaseActivity {

    private ImageButton backButton;
    private TextView titleText;
    private FrameLayout titleOptionsLayout;
    private TextView saveText;// 保存
    private EditText   nameEdit;// 昵称或签名输入框
    private TextView   inputNumsText;// 输入字数限制
    private ImageButton clearButton;// 清除输入
    private Activity activity;
    private Resources resources; 
    private LoadingDialog loadingDialog;//加载框

    /**
     * Starting text from the "nickname" extra; after whitespace is stripped, an equal input counts
     * as unchanged and just closes the page.
     */
    private String originalName = ""; 
    private String inputText = ""; //统一输入字符
    /**
     * The watcher compares this against SettingHelper.getDisplayWidth, but the save check compares
     * it against the plain character count.
     */
    private int maxLength = 16; //支持字符最大长度
    private String lengthTipFormat = ""; //格式化输入剩余字符
	private String userId="";
	/**
	 * 1 edits the nickname and 2 the signature; each branch keyed on it handles only these two
	 * values.
	 */
	private int fromType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.update_name_activity);
        resources = getResources();
        Intent intent = getIntent();
        originalName = intent.getStringExtra("nickname");
        fromType = intent.getIntExtra("fromeType", 1);
        userId = UserInfoBean.getUserId(activity);
        // The window resizes for the soft keyboard instead of being covered by it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initViews();
        initData();
        bindListeners();
    }

    public void initViews(){
        backButton  = (ImageButton)findViewById(R.id.title_back_iv);
        titleText = (TextView)findViewById(R.id.title_title_tv);
        titleOptionsLayout = (FrameLayout)findViewById(R.id.title_options_fl);
        saveText = (TextView)findViewById(R.id.title_options_tv);
        inputNumsText = (TextView)findViewById(R.id.input_nums);
        // Both input boxes exist in the layout; only the one for the current type is shown and
        // bound to nameEdit.
        if(fromType == 1){
        	nameEdit = (EditText)findViewById(R.id.info_update_name);
        	findViewById(R.id.info_update_name_linear).setVisibility(View.VISIBLE);
        	findViewById(R.id.info_update_single_linear).setVisibility(View.GONE);
        }else if(fromType == 2){
        	nameEdit = (EditText)findViewById(R.id.info_update_single);
        	findViewById(R.id.info_update_name_linear).setVisibility(View.GONE);
        	findViewById(R.id.info_update_single_linear).setVisibility(View.VISIBLE);
        }
        clearButton = (ImageButton)findViewById(R.id.info_update_delete_btn);
        inputNumsText = (TextView)findViewById(R.id.input_nums);
        View v = findViewById(R.id.title_bottom_view);
        v.setVisibility(View.GONE);
    }

    public void initData(){
        saveText.setText(R.string.save);
        saveText.setTextColor(resources.getColor(R.color.color_474747));
        if(fromType == 1){
        	maxLength = 16;
        	titleText.setText(resources.getString(R.string.updatename_top)); 
        	// The nickname hides the count hint, so the remaining-width text is visible only for
        	// signatures.
        	inputNumsText.setVisibility(View.GONE);
        }else if(fromType == 2){
        	maxLength = 50;
        	titleText.setText(resources.getString(R.string.updatsingle_top));	
        }
        // The format must be loaded before the first updateCountHint below, which fills it with
        // the remaining width.
        lengthTipFormat = resources.getString(R.string.update_name_tip);
        try {
            nameEdit.setText(originalName);
            int currLen = 0;
            if (!TextUtils.isEmpty(originalName)) {
                currLen = originalName.length();
            }
            // Puts the cursor after the prefilled text; a null or empty name leaves it at 0.
            nameEdit.setSelection(currLen); 
            // For example, if getDisplayWidth gives 10 for the old signature, the hint starts at
            // 50 - 10 = 40.
            int diffLen = maxLength - SettingHelper.getDisplayWidth(originalName);
            updateCountHint(diffLen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindListeners(){ 
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });

        nameEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Empty text shows the full limit as remaining.
                if (s.toString().length() <= 0) {	
                    updateCountHint(maxLength);
                } else {
                    // With maxLength 16 and a width of 18, diffLen is -2, so the hint shows 0 and
                    // the text is cut below.
                    int diffLen = maxLength - SettingHelper.getDisplayWidth(s.toString());
                    if (diffLen == 0) {
                        updateCountHint(0);
                    } else if (diffLen < 0) {
                        // 超出长度时截断输入
                        updateCountHint(0);
                        // Index up to which the text fits maxLength in display width; the setText
                        // below runs this watcher again with the shortened text, and the cursor
                        // then moves to its end.
                        int modifyLen = SettingHelper.getIndexByWidth(s.toString(), maxLength);
                        nameEdit.setText(s.toString().substring(0, modifyLen));
                        nameEdit.setSelection(nameEdit.getText().toString().length());
                    } else if (diffLen > 0) {
                        updateCountHint(diffLen);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Switches only between VISIBLE and INVISIBLE, so the clear button shows exactly
                // when the box has text; a button that is GONE is never changed here.
                if (s.length() == 0 && clearButton.getVisibility() == View.VISIBLE) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else if (s.length() > 0 && clearButton.getVisibility() == View.INVISIBLE) {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // 清除原昵称
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setText("");
                nameEdit.requestFocus();
            }
        });

        titleOptionsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace is removed before comparing, so " a b " becomes "ab" and inner spaces
                // are dropped as well.
                inputText = nameEdit.getText().toString();
                //去除2端空格
                inputText = inputText.trim();
                //去除所有空白字符并赋值给inputText
                inputText =inputText.replaceAll("\\s*", "");
                if(!originalName.equals(inputText)){
                    // Length is counted here in characters, not display width; empty input falls
                    // through to the empty-name toast below.
                    if(inputText != null && !"".equals(inputText) && inputText.length() <= maxLength){
                        // The network is checked before the content; text flagged by
                        // containsXmlChar is refused locally without a request.
                        if (!DeviceUtils.isNetworkConnected(activity)) {
                        	ToastUtils.showIconToast(activity, 0, 14, resources.getString(R.string.comm_error_no_network));
                        }else{
                            if (SettingHelper.containsXmlChar(inputText)) {//特殊符号
                                ToastUtils.showIconToast(activity, 0, 13, resources.getString(R.string.name_protect));
                            }else{
                                //提交修改
                                submitChange();
                                // The dialog is created after the request is sent; both callbacks
                                // dismiss it.
                                showLoading();
                            }
                        }
                    }else if(inputText != null && !"".equals(inputText) && inputText.length() > maxLength){
                    	if(fromType == 1){
                    		ToastUtils.showIconToast(activity, 0, 13, resources.getString(R.string.updatename_length_show));
                    	}else if(fromType == 2){
                    		ToastUtils.showIconToast(activity, 0, 13, resources.getString(R.string.updatesingle_length_show));
                    	}
                    }else{
                    	ToastUtils.showIconToast(activity, 0, 13, resources.getString(R.string.updatename_show_null));
                    }
                }else{
                    exitPage();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

	// 提交
	public void submitChange() {
		HashMap<String, Object> params = SettingHelper
				.buildCommonParams(getApplicationContext());
		String url = "";
		// The nickname goes to dispatch code 108 under "nickname" and the signature to 112 under
		// "signature"; the error ids checked below share these prefixes.
		if (fromType == 1) {
			url = UrlUtils.buildDispatchUrl(100, 108);
			params.put("nickname", inputText);
		} else if (fromType == 2) {
			url = UrlUtils.buildDispatchUrl(100, 112);
			params.put("signature", inputText);
		}
		HttpRequestHelper.sendRequestAsync(null, url, params,
				new StatusListener() {

					@Override
					public void onStatus(String result) {
						try {
							// Dismissed first, so the dialog closes whatever the reply holds,
							// including a body that fails to parse.
							loadingDialog.dismissAndRelease();
							JSONObject jsonObject = new JSONObject(result);
							// A missing status reads as 0 and counts as success.
							int status = jsonObject.optInt("status", 0);
							if (status == 0) {// 成功
								String dbColumn = "nickname";// 数据库对应的字段
								// The defaults describe the nickname, and only the nickname also
								// refreshes the "LOGIN_USER_NICKNAME" cached value; the signature
								// switches to type 3 and the signature column.
								int type = 1;
								if (fromType == 1) {
									CacheFileUtils.putCachedValue(activity,
											"LOGIN_USER_NICKNAME",
											inputText);
								} else if (fromType == 2) {
									type = 3;
									dbColumn = "signature";
								}
								ToastUtils.showIconToast(
										activity,
										0,
										13,
										activity.getString(R.string.setting_success));
								// Writing the DAO lets MyUserInfoActivity show the new value on
								// its next onResume, while the SettingItem event informs other
								// subscribers.
								UserInfoDao.updateUserField(activity, userId,
										inputText, dbColumn);
								EventBus.getDefault().post(
										new SettingItem(type, inputText));
								// Closes only on success; each failure path keeps the page open
								// with the text in place for another try.
								exitPage();
							} else {
								// Ids map to toasts as follows: 108.1 or 112.1 give a server
								// error, 108.2 a taken name, and 108.3 or 112.2 sensitive content;
								// any other id shows nothing.
								String id = jsonObject.optString("id");
								if ("108.1".equals(id) || "112.1".equals(id)) {// 修改昵称服务器错误
									ToastUtils
											.showIconToast(
													activity,
													0,
													13,
													resources
															.getString(R.string.comm_error_server));

								} else if ("108.2".equals(id)) {// 用户名已存在
									ToastUtils
											.showIconToast(
													activity,
													0,
													13,
													resources
															.getString(R.string.nickname_existence_show));
								} else if ("108.3".equals(id) || "112.2".equals(id)) {// 敏感字
									ToastUtils
											.showIconToast(
													activity,
													0,
													13,
													resources
															.getString(R.string.content_sensitive_show));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onError() {
						// A request error also dismisses the dialog and leaves the page open.
						loadingDialog.dismissAndRelease();
						SettingHelper.showNetworkError(activity);
					}
				});

	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showLoading(){
        loadingDialog = new LoadingDialog(this, true);
        loadingDialog.showWithText(resources.getString(R.string.commit_loading));
    }

    /**
     * Negative counts are clamped to 0 before being formatted with lengthTipFormat.
     */
    private void updateCountHint(int count){
        if (count < 0) {
            count = 0;
        }
        String text = String.format(lengthTipFormat, count);
        inputNumsText.setText(text);
    }

    public void exitPage() {
    	// The keyboard is hidden before finishing, whether on back, on an unchanged save or after
    	// a successful save.
    	DeviceUtils.hideSoftInput(activity);
    	finish();
    }
}
