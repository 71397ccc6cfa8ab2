/*
 * Collects feedback text, an optional contact and optional pictures, then posts them with device
 * details to the feedback endpoint. Sending starts in onClick. Text with no pictures goes straight
 * to submitFeedback. Otherwise uploadPics encodes one picture in an AsyncTask, and uploadEncoded
 * uploads it on uploadExecutor. Each successful response loops back to upload the next picture
 * until every selected path has a URL, and then submitFeedback runs. URLs are kept in a static map
 * keyed by local path and saved to preferences, so already uploaded pictures are skipped on a
 * later send. Upload failures reach the main thread as message 102 on UiHandler.
 */
package com.oblalio.mmv.setting.userinfo;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalio.callback.EventListener;
import com.oblalio.callback.StatusListener;
import com.oblalio.device.BitmapEncoder;
import com.oblalio.device.CommonUtils;
import com.oblalio.device.PrefsHelper;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.BaseActivity;
import com.oblalio.mmv.comm.CommUtils;
import com.oblalio.mmv.comm.util.DeviceInfo;
import com.oblalio.mmv.comm.util.HttpRequestHelper;
import com.oblalio.mmv.comm.util.ImageUtils;
import com.oblalio.mmv.comm.util.UrlUtils;
import com.oblalio.mmv.setting.helper.Navigator;
import com.oblalio.mmv.setting.helper.ReceiverUtils;
import com.oblalio.mmv.setting.helper.SettingHelper;
import com.oblalio.mmv.setting.head.SelectPicActivity;
import com.oblalio.mmv.view.CommonDialog;
import com.oblalio.mmv.view.LoadingDialog;
import com.oblalio.mmv.view.PhotoGridHelper;
import com.oblalio.mmv.view.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText feedbackEdit, contactEdit;
    private TextView imageCountView, sendTextView;
    private TextView titleView;
    private ImageButton backButton;
    private PhotoGridHelper imageGridView;
    private View noNetworkView;
    private FrameLayout optionsLayout;
    private ImageView selectImageIcon;
    private boolean keyboardShown;
    // 保存反馈图片的key
    private String savedPicUrlKey = "save_bug_pic_url";
    /**
     * Maps a local picture path to the URL the server returned for it. It is static and filled
     * from preferences by loadPicUrls, so it outlives a single activity and is shared by every
     * instance.
     */
    private static Map<String, String> uploadedPicUrls = new HashMap();
    /**
     * Static, so the 800 ms window in isDoubleClick also spans activity instances.
     */
    private static long lastClickTime;
    private Resources resources;
    private Handler uiHandler = new UiHandler(this);
    private ArrayList<String> selectedPicPaths = new ArrayList<>();
    private LoadingDialog loadingDialog;
    /**
     * The picture that the current upload pass works on. onResponse files the returned URL under
     * this path, so it must not change until that pass ends.
     */
    private String currentPicPath = "";
    /**
     * Incremented once per uploadPics pass and reset to 0 on any upload response; onError and a
     * failed encoding retry only while it is below 3.
     */
    private int retryCount = 0;
    /**
     * While false, uploadPics keeps currentPicPath instead of picking the next missing picture, so
     * the failed picture is retried.
     */
    private boolean uploadOk = true;
    /**
     * Sent as bug_pic. It is empty for text-only feedback, and otherwise holds the URLs joined by
     * getUploadedPicUrls.
     */
    private String picUrlParam = "";
    /**
     * Runs each upload Runnable; it is shut down in onDestroy.
     */
    private ExecutorService uploadExecutor = Executors.newFixedThreadPool(5);

    /**
     * Holds the activity weakly so a queued message does not keep a destroyed activity alive, and
     * it drops messages once the activity is finishing.
     */
    private static class UiHandler extends Handler {
        private final WeakReference<FeedbackActivity> activityRef;

        public UiHandler(FeedbackActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            FeedbackActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    // Sent by onUploadFailed, which can run on an upload callback thread. The
                    // dialog is dismissed and the toast shown here on the main thread.
                    case 102:
                        activity.loadingDialog.dismissAndRelease();
                        ToastUtils.showText(activity, activity.resources.getString(R.string.comm_error_time_out));
                        break;

                }

            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);

        CommUtils.tintStatusBar(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        resources = getResources();

        // Runs before any view can trigger an upload, so URLs saved by an earlier send are already
        // in the map when uploadPics checks it.
        loadPicUrls();
        initViews();
        refreshSendButton();
        // Paired with unregisterNetworkReceiver in onDestroy.
        ReceiverUtils.registerReceiver(mActivity, networkReceiver);
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.title_back_iv);
        titleView = (TextView) findViewById(R.id.title_title_tv);

        optionsLayout = (FrameLayout) findViewById(R.id.title_options_fl);
        optionsLayout.setVisibility(View.VISIBLE);
        sendTextView = (TextView) findViewById(R.id.title_options_tv);
        sendTextView.setText(R.string.send_btn);

        contactEdit = (EditText) findViewById(R.id.edit_contact_edt);
        feedbackEdit = (EditText) findViewById(R.id.msg_input_editTextV);
        feedbackEdit.setHint(R.string.feed_input_hint);

        imageCountView = (TextView) findViewById(R.id.id_tv_input_select_img_number);
        imageCountView.setVisibility(View.GONE);
        selectImageIcon = (ImageView) findViewById(R.id.id_iv_select_img_icon);
        imageGridView = new PhotoGridHelper(this, findViewById(R.id.id_view_input_img_layout));
        noNetworkView = findViewById(R.id.head_nonetwork_linear);

        imageGridView.setMode(2);


        feedbackEdit.setOnClickListener(this);
        selectImageIcon.setOnClickListener(this);
        optionsLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        titleView.setText("" + resources.getString(R.string.feedback_main_title));

        // Keeps the badge in step with the grid: a positive count shows the number, and zero hides
        // the badge and clears its text.
        imageGridView.setCountListener(new PhotoGridHelper.OnCountChangeListener() {
            @Override
            public void onCountChanged(int count) {
                if (count > 0) {
                    imageCountView.setVisibility(View.VISIBLE);
                    imageCountView.setText("" + count);
                } else {
                    imageCountView.setVisibility(View.GONE);
                    imageCountView.setText("");
                }
                refreshSendButton();
            }
        });

        // On the first layout with a positive height, this records the content height. A later
        // shrink of more than the dip2px value for 140 is then read as the soft keyboard being
        // open. SOFT_INPUT_ADJUST_RESIZE is what makes the keyboard show up as a height change.
        // For example, with a first height of 1800 px and a threshold of 420 px, a height of 1200
        // px sets keyboardShown.
        findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int contentHeight;

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (contentHeight <= 0) {
                    contentHeight = findViewById(android.R.id.content).getHeight();
                }
                //软件盘
                if (contentHeight - findViewById(android.R.id.content).getHeight() > CommonUtils.DeviceUtils.dip2px(FeedbackActivity.this, 140)) {
                    keyboardShown = true;
                } else {//原始
                    if (keyboardShown) {
                        keyboardShown = false;
                    }
                }
            }
        });

        feedbackEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSendButton();
            }
        });
    }

    /**
     * Sets the same color on every call, whatever text or pictures are present.
     */
    private void refreshSendButton() {
        sendTextView.setTextColor(getResources().getColor(R.color.color_333333));
    }

    /**
     * Builds the request from the common parameters, the feedback text, picUrlParam and device
     * details, then posts it asynchronously. The caller must have shown loadingDialog, because
     * both callbacks dismiss it.
     */
    private void submitFeedback() {
        String equipment_id = DeviceInfo.getPhoneModel(this);
        String os_type = DeviceInfo.getPlatformType(this);
        String os_version = DeviceInfo.getSystemInfo(this);
        // The request is asynchronous; this request carries on at once with whatever getImei
        // returns now. Code 100 matches onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 100);
        }
        String imei = DeviceInfo.getImei(this);
        String mac = DeviceInfo.getMacAddress(this);
        String app_version = DeviceInfo.getAppVersion();

        String network_type = DeviceInfo.getNetworkType(this);
        String device_ip;

        // A network type of "2" takes the local interface IP; any other value takes the Wi‑Fi IP.
        if ("2".equals(network_type)) {
            device_ip = DeviceInfo.getLocalIp(this);
        } else {
            device_ip = DeviceInfo.getWifiIp(this);
        }


        // Always sent as an empty string; the typed contact goes in the separate contact field.
        String mobile = "";
        String contact = contactEdit.getText().toString();
        HashMap<String, Object> params = SettingHelper.buildCommonParams(mActivity);
        params.put("bug_info", feedbackEdit.getText().toString());
        params.put("bug_pic", picUrlParam);
        params.put("equipment_id", equipment_id);
        params.put("os_type", os_type);
        params.put("os_version", os_version);
        params.put("mobile", mobile);
        params.put("imei", imei);
        params.put("mac", mac);
        params.put("app_version", app_version);
        params.put("network_type", network_type);
        params.put("device_ip", device_ip);
        params.put("contact", contact);

        String url = UrlUtils.buildDispatchUrl(100, 106);
        HttpRequestHelper.sendRequestAsync(null, url, params, new StatusListener() {
            @Override
            public void onError() {
                loadingDialog.dismissAndRelease();
                // A connected device gets the timeout message and a disconnected one the
                // no-network message.
                if (CommonUtils.DeviceUtils.isNetworkConnected(FeedbackActivity.this)) {
                    ToastUtils.showText(FeedbackActivity.this, resources.getString(R.string.comm_error_time_out));
                } else {
                    ToastUtils.showText(FeedbackActivity.this, resources.getString(R.string.comm_error_no_network));
                }
            }

            @Override
            public void onStatus(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // A missing status reads as 0 and so counts as success.
                    int statusCode = obj.optInt("status", 0);

                    loadingDialog.dismissAndRelease();
                    // Success finishes the activity through onSubmitSuccess, and the toast is
                    // still shown.
                    if (statusCode == 0) {
                        onSubmitSuccess();
                        ToastUtils.showText(FeedbackActivity.this, resources.getString(R.string.feedback_success_title));
                    } else {
                        String id = obj.optString("id");
                        // The id "106.2" gets the sensitive-content message; every other failure
                        // id gets the generic one.
                        if ("106.2".equals(id)) {
                            ToastUtils.showText(FeedbackActivity.this, resources.getString(R.string.feed_sensitive_fail));

                        } else {
                            ToastUtils.showText(FeedbackActivity.this, resources.getString(R.string.feed_bug_fail));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void showLoading() {
        loadingDialog = new LoadingDialog(this, true);
        loadingDialog.showWithText(resources.getString(R.string.commit_loading));

    }

    /**
     * Returns true when this call comes within 800 ms of the previous one, and records the time of
     * every call either way. For example, clicks at 1000 and 1500 ms are 500 ms apart, so the
     * second is ignored. A third click at 2400 ms is 900 ms after the second and goes through. An
     * interval of zero or less counts as a new click.
     */
    private static boolean isDoubleClick() {
        long curTime = System.currentTimeMillis();
        long intervalTime = curTime - lastClickTime;
        if (0 < intervalTime && intervalTime < 800) {
            lastClickTime = curTime;
            return true;
        } else {
            lastClickTime = curTime;
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hides the group title bar on every resume.
        RelativeLayout titlebar = (RelativeLayout) findViewById(R.id.group_title_bar_relat);
        titlebar.setVisibility(View.GONE);
    }

    /**
     * Request codes 12 and 19 both replace the selection with the picker's selectPicPaths, show it
     * in the grid and store it in SelectPicActivity under this class name. On cancel, the list is
     * rebuilt from the grid so it matches what is shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 12) {
                if (data != null) {
                    selectedPicPaths = data.getStringArrayListExtra("selectPicPaths");
                    SelectPicActivity.putSelectedPics(FeedbackActivity.class.getName(), selectedPicPaths);
                    imageGridView.setPicPaths(selectedPicPaths);
                }

            } else if (requestCode == 19) {
                if (data != null) {
                    selectedPicPaths = data.getStringArrayListExtra("selectPicPaths");
                    imageGridView.setPicPaths(selectedPicPaths);
                    for (int i = 0; i < selectedPicPaths.size(); i++) {
                        Log.e("tom", "selectPicPaths" + selectedPicPaths);
                    }

                    SelectPicActivity.putSelectedPics(FeedbackActivity.class.getName(), selectedPicPaths);
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (imageGridView != null) {
                SelectPicActivity.putSelectedPics(FeedbackActivity.class.getName(), imageGridView.getPicPaths());
                // The field can be null here when an earlier result had no selectPicPaths extra.
                if (selectedPicPaths != null) {
                    selectedPicPaths.clear();
                } else {
                    selectedPicPaths = new ArrayList<String>();
                }

                selectedPicPaths.addAll(imageGridView.getPicPaths());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the selection and its SelectPicActivity entry, stops uploadExecutor from taking
        // new uploads, then unregisters the network receiver.
        clearSelectedPics();
        uploadExecutor.shutdown();
        unregisterNetworkReceiver();
        super.onDestroy();
    }

    private void unregisterNetworkReceiver() {
        unregisterReceiver(networkReceiver);
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connectivity changes, unlock and screen-on all re-check the network and toggle the
            // no-network banner.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) || Intent.ACTION_USER_PRESENT.equals(intent.getAction()) || Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                if (CommUtils.isNetworkAvailable(context)) {
                    noNetworkView.setVisibility(View.GONE);
                } else {
                    noNetworkView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_iv:
                CommonUtils.DeviceUtils.hideSoftInput(this);
                confirmExit();
                break;

            case R.id.title_options_fl:
                // A click within 800 ms of the last is ignored. Otherwise the checks run in order:
                // there is text or a picture, the network is up, and the text has no XML
                // characters. The loading dialog is shown before any request, because every
                // completion path dismisses it.
                if (!isDoubleClick()) {
                    if (TextUtils.isEmpty(feedbackEdit.getText().toString()) && selectedPicPaths.size() <= 0) {
                        ToastUtils.showText(this, resources.getString(R.string.please_input_txt));
                    } else {
                        CommonUtils.DeviceUtils.hideSoftInput(this);
                        if (!CommonUtils.DeviceUtils.isNetworkConnected(this)) {
                            ToastUtils.showText(this, resources.getString(R.string.comm_error_no_network));

                        } else {
                            if (SettingHelper.containsXmlChar(feedbackEdit.getText().toString())) {
                                ToastUtils.showText(this, resources.getString(R.string.name_protect));

                            } else {
                                showLoading();
                                // Text with no pictures is submitted with an empty bug_pic. Any
                                // selected picture, with or without text, goes through the upload
                                // chain. uploadOk starts true so the first missing picture is
                                // chosen.
                                if (!TextUtils.isEmpty(feedbackEdit.getText().toString()) && selectedPicPaths.size() == 0) {
                                    picUrlParam = "";
                                    submitFeedback();
                                } else {
                                    uploadOk = true;
                                    uploadPics();
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.id_iv_select_img_icon:  //选择图片
                // Request code 19 is handled in onActivityResult.
                Navigator.openSelectPic(this, false, 19, getClass().getName(), 0);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * One pass of the upload chain. If every selected path already has a URL, it submits at once.
     * Otherwise it picks currentPicPath and encodes that picture in the background, passing the
     * result to uploadEncoded. For example, with [a, b] selected and a already in the map, it
     * picks b; with an empty map it picks a. onClick only reaches here with at least one selected
     * picture, so get(0) has an element.
     */
    private void uploadPics() {
        boolean finished = false;
        // The full check runs only when the map holds something, so an empty map always leads to
        // an upload.
        if (uploadedPicUrls.size() > 0) {
            finished = true;
            for (int i = 0; i < selectedPicPaths.size(); i++) {
                if (!uploadedPicUrls.containsKey(selectedPicPaths.get(i))) {
                    finished = false;
                    break;
                }
            }
        }

        if (finished) {
            picUrlParam = getUploadedPicUrls();
            submitFeedback();
            return;
        }

        if (uploadOk) {
            if (uploadedPicUrls.size() > 0) {
                for (int i = 0; i < selectedPicPaths.size(); i++) {
                    if (!uploadedPicUrls.containsKey(selectedPicPaths.get(i))) {
                        currentPicPath = selectedPicPaths.get(i);
                        break;
                    }

                }
            } else {
                currentPicPath = selectedPicPaths.get(0);
            }

        }

        // Counts calls since the last upload response; onError and a failed encoding retry only
        // while it is below 3.
        retryCount++;

        // encode bmp
        new AsyncTask<Void, Void, String[]>() {

            @Override
            protected String[] doInBackground(Void... params) {
                // The decode and encode run off the main thread. An empty encoded path becomes a
                // null result, which uploadEncoded treats as a failed encoding.
                Bitmap bitmap = ImageUtils.decodeSampledBitmap(currentPicPath, 250000);
                String encodedPath = BitmapEncoder.encode(bitmap, CommonUtils.StorageUtils.createImageFilePath(),
                        80);
                if (!TextUtils.isEmpty(encodedPath)) {
                    return new String[]{encodedPath};
                }
                return null;
            }

            @Override
            protected void onPostExecute(String[] params) {
                // upload bmp
                uploadEncoded(params);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uploads the encoded file on uploadExecutor. A success stores the URL under currentPicPath,
     * then either submits or starts the next pass. Failures reach the UI only through
     * onUploadFailed and uiHandler.
     */
    protected void uploadEncoded(String[] encodedPath) {
        if (encodedPath != null && encodedPath.length > 0) {
            final String path = encodedPath[0];

            // upload encoded pics
            uploadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    CommUtils.uploadFile(mActivity, path, new EventListener() {
                        @Override
                        public void onUpdate(Long progress, Long max, Object data) {

                        }

                        @Override
                        public void onResponse(String response, Object data) {
                            try {
                                // Any response resets the retry count, so only calls reaching
                                // onError use it up.
                                retryCount = 0;
                                if (response != null && !TextUtils.isEmpty(response)) {
                                    JSONObject json = new JSONObject(response);
                                    int status = json.optInt("status", 0);
                                    if (status == 0) {
                                        JSONObject content = json.getJSONObject("content");
                                        String picUrl = content.getString("url").toString();
                                        uploadedPicUrls.put(currentPicPath, picUrl);
                                        uploadOk = true;
                                        retryCount = 0;
                                        // When this returns false, uploadPics runs. Its own check
                                        // over every selected path submits as soon as all of them
                                        // have URLs.
                                        if (allPicsUploaded()) {
                                            picUrlParam = getUploadedPicUrls();
                                            submitFeedback();
                                        } else {
                                            uploadPics();
                                        }
                                    } else {
                                        onUploadFailed();
                                    }
                                } else {
                                    onUploadFailed();
                                }
                            } catch (Exception e) {
                                onUploadFailed();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Object data) {
                            // For example, the first pass sets retryCount to 1. Two errors lead to
                            // passes 2 and 3 on the same picture, and the third error calls
                            // onUploadFailed.
                            if (retryCount < 3) {
                                uploadOk = false;
                                uploadPics();
                            } else {
                                onUploadFailed();
                            }
                        }
                    }, null);
                }
            });


        } else if (retryCount < 3) {
            // Encoding failed, so start another upload pass, within the same limit as onError.
            uploadPics();
        } else {
            onUploadFailed();
        }
    }

    /**
     * Leaves uploadOk false, so the next send retries the failed picture first. Message 102
     * dismisses the dialog and shows the timeout toast.
     */
    private void onUploadFailed() {
        uploadOk = false;
        uiHandler.sendEmptyMessage(102);
    }

    private void onSubmitSuccess() {
        finish();
    }

    /**
     * Joins the URLs of selected pictures in selection order. When the map holds exactly one
     * entry, that single URL is used with no separator. Otherwise each URL is followed by a comma,
     * so [a, b] gives "ua,ub,". Calling it also saves the map to preferences.
     */
    public String getUploadedPicUrls() {
        String picUrls = "";
        for (int i = 0; i < selectedPicPaths.size(); i++) {
            if (uploadedPicUrls.containsKey(selectedPicPaths.get(i))) {
                if (uploadedPicUrls.size() == 1) {
                    picUrls = uploadedPicUrls.get(selectedPicPaths.get(i));
                } else {
                    picUrls = picUrls + uploadedPicUrls.get(selectedPicPaths.get(i)) + ",";
                }
            }
        }

        savePicUrls();
        return picUrls;
    }

    /**
     * Flattens the map into path,url,path,url and drops the final comma, so {a→u} becomes "a,u".
     * loadPicUrls reads it back by pairing neighbouring entries, so paths and URLs must contain no
     * commas.
     */
    private void savePicUrls() {
        if (uploadedPicUrls != null && uploadedPicUrls.size() > 0) {

            String fpList = "";
            Iterator iter = uploadedPicUrls.keySet().iterator();

            while (iter.hasNext()) {
                String key = (String) iter.next();
                String val = uploadedPicUrls.get(key);
                fpList += key + "," + val + ",";
            }
            fpList = fpList.substring(0, fpList.length() - 1);
            PrefsHelper.saveComm(this, savedPicUrlKey, fpList);
        }
    }

    /**
     * Even indexes are paths and odd indexes their URLs. A final unpaired entry is never stored.
     */
    private void loadPicUrls() {

        String fpList = PrefsHelper.getComm(this, savedPicUrlKey);
        if (!TextUtils.isEmpty(fpList)) {
            String[] entries = fpList.split(",");

            String currentKey = "";
            for (int i = 0; i < entries.length; i++) {
                if (i % 2 == 0) {
                    currentKey = entries[i];
                } else {
                    uploadedPicUrls.put(currentKey, entries[i]);
                }
            }
        }
    }

    /**
     * Also removes this class's entry from SelectPicActivity, so a later picker session starts
     * empty.
     */
    private void clearSelectedPics() {
        if (selectedPicPaths != null) {
            selectedPicPaths.clear();
            SelectPicActivity.removeSelectedPics(FeedbackActivity.class.getName());
        }
    }

    /**
     * Each selected path found in the map is stored under the single key true, so temp holds at
     * most one entry. The result is true only when that size equals the number of selected paths.
     */
    public boolean allPicsUploaded() {
        int picsCount = selectedPicPaths.size();
        int uploadedCount = uploadedPicUrls.size();
        Map<Boolean, Integer> temp = new HashMap<Boolean, Integer>();
        for (int i = 0; i < picsCount; i++) {
            for (int j = 0; j < uploadedCount; j++) {
                if (uploadedPicUrls.containsKey(selectedPicPaths.get(i))) {
                    temp.put(true, i);
                    break;
                }
            }
        }
        if (picsCount != temp.size()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Asks for confirmation before leaving when entered text or pictures would be lost.
     */
    private boolean confirmExit() {
        // With text or pictures present, this shows a dialog: its cancel button finishes the
        // activity and its confirm button leaves it open. With neither, it finishes at once. It
        // returns false on every path.
        String content = feedbackEdit.getText().toString();
        if ((selectedPicPaths != null && selectedPicPaths.size() > 0) || (!TextUtils.isEmpty(content))) {
            CommonDialog dialog = new CommonDialog(mActivity, mActivity.getResources().getString(R.string.feed_title_show), new CommonDialog.CommonDialogListener() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
            dialog.setOkText(mActivity.getResources().getString(R.string.feed_ok));
            dialog.setCancelText(mActivity.getResources().getString(R.string.feed_canncel));
            dialog.show();

            return false;
        }else {
            finish();
        }
        return false;
    }


    /**
     * Matches request code 100 from submitFeedback. On a single granted result it calls getImei
     * again and drops the value; the request that asked for the permission has already been built.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100 && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            DeviceInfo.getImei(this);
        }
    }

}
