/*
 * Runs a dialog-style screen that sends the user straight to the picture picker and then uploads
 * the chosen head image while showing a percentage. The picked path arrives in onActivityResult, a
 * pool thread measures the cropped file and the full picture, and the UI thread then starts either
 * a small-then-big upload chain (upload type "0") or a single small upload (type "1"). Upload
 * callbacks push progress and completion through UploadHandler as message codes. The shared fields
 * progress, isSmallSuccess and the retry counters tie callbacks, stall checks and retries
 * together. Success returns both URLs and a default-head flag with result code 10, and any failure
 * shows a toast and closes the screen.
 */
package com.oblalio.mmv.setting.head;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalio.callback.EventListener;
import com.oblalio.device.CommonUtils;
import com.oblalio.device.JsonParser;
import com.oblalio.device.UiHelper;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.BaseActivity;
import com.oblalio.mmv.comm.CommUtils;
import com.oblalio.mmv.comm.util.UrlUtils;
import com.oblalio.mmv.setting.helper.Navigator;
import com.oblalio.mmv.setting.userinfo.MyUserInfoActivity;
import com.oblalio.mmv.view.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * user infomation head def dialog
 */
public class UpdateHeadActivity extends BaseActivity {

    private static final String TAG = "c_user_head_dialog";

    /**
     * Extra keys of the result intent built in finishWithResult.
     */
    private static final String RESULT_FLAG = "flag";
    private static final String RESULT_HEAD_URL_SMALL = "head_url_small";
    private static final String RESULT_HEAD_URL_BIG = "head_url_big";

    private View setHeadLayout;
    private LinearLayout userDefineHeadLayout;
    private LinearLayout duoduoHeadLayout;
    private View optionsLayout;
    private View progressLayout;
    private TextView progressText;

    private TextView takeText;

    /**
     * Used only to prepare a picked image off the UI thread, and shut down in onDestroy.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);
    private Resources resources;

    /**
     * Set by handler message 3, which onActivityResult sends for request codes 3004 and 257, and
     * reported as result flag 1.
     */
    private boolean isDefaultHead;
    private String gotoFlag = "";
    private String croppedPath;
    private String bigImagePath;
    /**
     * Byte sizes from computeFileSizes; totalSize is their sum plus 50, so bytes alone never push
     * a type "0" percentage to 100.
     */
    private long smallFileSize;
    private long bigFileSize;
    private String smallHeadUrl;
    private String bigHeadUrl;
    /**
     * Incremented per failed attempt by retrySmallUpload and retryBigUpload; both are reset in
     * showHeadDialog, and the big one also when a small upload succeeds.
     */
    private int smallRetryCount = 0;
    private int bigRetryCount = 0;
    private boolean isSmallSuccess = false;
    /**
     * Percentage last shown; raised only by updateProgress and reset to 0 on failure paths, and
     * callbacks compare against it to keep the bar from moving backwards.
     */
    private int progress = 0;
    private long totalSize;
    private String uploadType = "0";
    private String topTitleType = "0";
    private int cropType;
    private String headUrl = "";
    /**
     * Last percent computed in single-mode updates; it is only logged.
     */
    private int lastProgress = 0;

    /**
     * Once true, taps outside the dialog no longer close it; nothing in this class sets it back to
     * false.
     */
    private boolean isUploading = false;

    private Handler handler = new UploadHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.MyDialog_alph_Style);
        setContentView(R.layout.update_head_activity);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // On API levels above Gingerbread, lifts StrictMode thread restrictions so disk or network
        // work on the UI thread raises no StrictMode penalty.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy =
                    new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        resources = getResources();

        isDefaultHead = false;
        // readIntent must run before initViews, which reads topTitleType, and showHeadDialog comes
        // last because it leaves for the picker.
        readIntent();
        initViews();
        setListeners();
        showHeadDialog();
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep a finished
     * activity reachable. Code 7 shows arg1 as the percent, code 2 shows 100% and then returns the
     * result, and code 3 marks a default head and returns the result.
     */
    private static class UploadHandler extends Handler {
        private final WeakReference<Activity> activityRef;

        public UploadHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ((UpdateHeadActivity) activityRef.get()).isDefaultHead = false;

            UpdateHeadActivity activity = (UpdateHeadActivity) activityRef.get();
            if (activity != null) {
                if (7 == msg.what) {
                    activity.updateProgress(msg.arg1);
                } else if (2 == msg.what) {
                    activity.updateProgress(100);
                    activity.postResult();
                } else if (3 == msg.what) {
                    ((UpdateHeadActivity) activityRef.get()).isDefaultHead = true;
                    activity.postResult();
                }
            }
        }
    }

    /**
     * String extras are null when absent; topTitleType is null-checked in initViews, and an
     * uploadType other than "0" or "1" starts no upload.
     */
    private void readIntent() {
        Intent intent = getIntent();
        gotoFlag = intent.getStringExtra("goto_flag");
        uploadType = intent.getStringExtra("upload_type");
        topTitleType = intent.getStringExtra("top_title_type");
        cropType = intent.getIntExtra("cropType", 0);
        headUrl = intent.getStringExtra("head_url");
    }

    private void initViews() {
        setHeadLayout = findViewById(R.id.set_head_layout);

        userDefineHeadLayout = (LinearLayout) findViewById(R.id.user_define_head_Layout);
        duoduoHeadLayout = (LinearLayout) findViewById(R.id.duoduo_head_layout);
        takeText = (TextView) findViewById(R.id.comm_take_text);

        optionsLayout = findViewById(R.id.options_layout);
        progressLayout = findViewById(R.id.progress_layout);
        progressText = (TextView) progressLayout.findViewById(R.id.text);

        // Type "1" relabels the screen for a background picture and hides the second option, type
        // "2" relabels it for a head and shows that option, and any other value keeps the layout
        // defaults.
        if (null != topTitleType) {
            if ("1".equals(topTitleType)) {
                takeText.setText(resources.getString(R.string.comm_take_text_up));
                TextView tvUpdateImg = (TextView) findViewById(R.id.id_tv_update_img_txt);
                tvUpdateImg.setText(R.string.user_bg_text);
                duoduoHeadLayout.setVisibility(View.GONE);
            } else if ("2".equals(topTitleType)) {
                takeText.setText(resources.getString(R.string.comm_take_text_set));
                TextView tvUpdateImg = (TextView) findViewById(R.id.id_tv_update_img_txt);
                tvUpdateImg.setText(R.string.head_btn_picture);
                duoduoHeadLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setListeners() {
        userDefineHeadLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        duoduoHeadLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * Clears per-attempt state and opens the picker with 3000, which matches the request code that
     * onActivityResult treats as a picked picture.
     */
    private void showHeadDialog() {
        smallRetryCount = 0;
        bigRetryCount = 0;
        progress = 0;
        isSmallSuccess = false;
        Navigator.openSelectPic(this, true,
                3000, "no_channel_id", cropType);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and closes the screen, even while an upload is running.
        boolean consume = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                consume = true;
                finish();
                break;
            default:
                consume = super.onKeyDown(keyCode, event);
                break;
        }
        return consume;
    }

    /**
     * A size keeps its previous value if its path is empty or its file is missing. Example: a
     * 20,000-byte crop and an 80,000-byte original give totalSize 100,050.
     */
    private void computeFileSizes() {

        if (null != croppedPath && !"".equals(croppedPath)) {
            File file = new File(croppedPath);
            totalSize = 0L;
            if (null != file && file.exists()) {
                smallFileSize = file.length();
            }
        }

        if (null != bigImagePath && !"".equals(bigImagePath)) {
            File file = new File(bigImagePath);
            if (null != file && file.exists()) {
                bigFileSize = file.length();
            }
        }
        totalSize = smallFileSize + bigFileSize + (50L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Requests 3004 and 257 deliver ready URLs instead of a file, so they skip uploading and
        // go straight to message 3.
        if (requestCode == 3004) {
            if (null != data) {
                smallHeadUrl = data.getStringExtra("defaultHeadUrl");
                handler.sendEmptyMessage(3);
            }
        } else if (requestCode == 3000) {
            // A cancelled pick closes the screen, while an OK result with no data leaves it open
            // and does nothing.
            if (resultCode == RESULT_OK) {
                if (null != data) {
                    String path = data.getStringExtra("SelectPicPath");
                    if (!TextUtils.isEmpty(path)) {
                        processPickedImage(path);
                    } else {
                        showErrorAndFinish(R.string.upload_small_head_failed);
                    }
                }
            } else {
                finish();
            }
        } else if (requestCode == 257) {
            if (resultCode == RESULT_OK) {
                // Only a non-negative index counts as a choice; the default is -1 when the extra
                // is absent.
                int pos = data.getIntExtra("index", -1);
                if (pos >= 0) {
                    smallHeadUrl = data.getStringExtra("url_small");
                    bigHeadUrl = data.getStringExtra("url_big");
                    handler.sendEmptyMessage(3);
                }
            } else {
                finish();
            }
        }
    }

    /**
     * If the file does not exist, nothing happens and the screen stays open. Otherwise the
     * progress view replaces the options, and isUploading blocks outside-tap dismissal before the
     * work moves to the pool thread.
     */
    private void processPickedImage(final String path) {
        File fileSmall = new File(path);
        if (fileSmall.exists()) {
            updateProgress(0);
            showProgress();
            isUploading = true;
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    croppedPath = path;
                    // The big head is the picture as picked, which the crop screen kept before
                    // cropping.
                    bigImagePath = MyUserInfoActivity.pickedPicPath;
                    if (!"".equals(croppedPath)) {
                        // Sizes are measured on the pool thread, and the upload is then started
                        // back on the UI thread.
                        computeFileSizes();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                sendProgressMessage(7, 0);
                                if ("0".equals(uploadType)) {
                                    uploadSmallHead();
                                } else if ("1".equals(uploadType)) {
                                    uploadSmallHeadSingle();
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showErrorAndFinish(R.string.crop_head_failed);
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * Second stage of upload type "0", started only after the small upload succeeds. Progress
     * continues from where the small stage ended by adding smallFileSize to the bytes sent. With
     * sizes 20,000 and 80,000 (totalSize 100,050), 40,000 big bytes give 60,000*100/100,050 = 59%.
     */
    private void uploadBigHead(){
        EventListener listener = new EventListener() {

            @Override
            public void onUpdate(Long progress, Long total, Object id) {
                int pt = (int) (((smallFileSize + progress) * 100L) / totalSize);
                // Percentages below the shown one are dropped, so the bar only moves back after an
                // explicit reset to 0.
                if (pt <= 100 && pt >= UpdateHeadActivity.this.progress) {
                    sendProgressMessage(7, pt);
                }
            }

            @Override
            public void onResponse(String result, Object id) {
                JSONObject json;
                try {
                    // The URL is read from content.url; a missing field or an unparsable body goes
                    // to the catch below and is retried like a transport error.
                    json = new JSONObject(result).getJSONObject("content");
                    bigHeadUrl = json.getString("url").toString();
                    progress = 0;
                    // With goto_flag "1", both URLs must pass UrlUtils.isHttpUrl before success is
                    // reported.
                    if (gotoFlag.equals("1")) {
                        if (UrlUtils.isHttpUrl(smallHeadUrl) && UrlUtils.isHttpUrl(bigHeadUrl)) {
                            handler.sendEmptyMessage(2);
                        } else {
                            showErrorAndFinish(R.string.update_show_fail_error);
                        }
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            retryBigUpload();
                        }
                    });
                }
            }

            @Override
            public void onError(Object data) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        retryBigUpload();
                    }
                });
            }
        };

        // Sends the full picture kept in bigImagePath, not the cropped file.
        CommUtils.uploadFile(getApplicationContext(), bigImagePath, listener, null);
    }

    /**
     * Upload type "1" sends only the cropped image and does not set bigHeadUrl. The percent is
     * relative to the small file alone, so 10,000 of 20,000 bytes gives 50. Transport errors and
     * bad responses close the screen at once, and the only retry path is the stall check below.
     */
    private void uploadSmallHeadSingle() {
        if (!isSmallSuccess) {
            EventListener listener = new EventListener() {

                @Override
                public void onUpdate(Long progress, Long total, Object id) {
                    // A zero size, as when the file was missing, skips both the progress update
                    // and the stall check and avoids dividing by zero.
                    if (smallFileSize != 0) {
                        int pt = (int) (progress * 100L / smallFileSize);
                        lastProgress = pt;
                        // A stall check is queued on every update, but only before the first
                        // retry. After 10 s, if the percent computed for that update still equals
                        // the shown one, is below 100, and no success was seen, all pending
                        // handler work is cleared and the upload is retried.
                        if (smallRetryCount == 0) {
                            // retry when the progress has not moved for 10 seconds
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "upload_crop_small_head_to_svr_single 检查上传进度 lasttime:"
                                            + lastProgress + ", current: " + UpdateHeadActivity.this.progress
                                            + ", is_success_small: " + isSmallSuccess);
                                    if (UpdateHeadActivity.this.progress != 100
                                            && pt == UpdateHeadActivity.this.progress
                                            && !isSmallSuccess) {
                                        handler.removeCallbacksAndMessages(null);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                retrySmallUpload();
                                            }
                                        });
                                    } else {
                                        handler.removeCallbacks(this);
                                    }
                                }
                            }, 10 * 1000);
                        }
                        Log.d(TAG, "upload_crop_small_head_to_svr_single pt:" + pt);
                        if (pt <= 100 && pt >= UpdateHeadActivity.this.progress) {
                            sendProgressMessage(7, pt);
                        }
                    }
                }

                @Override
                public void onResponse(String result, Object id) {
                    JSONObject json;
                    try {
                        if (!"".equals(result)) {
                            json = new JSONObject(result);
                            // A status of 0, or no status field at all, counts as success; the
                            // returned URL must then pass UrlUtils.isHttpUrl.
                            int status = json.optInt("status", 0);
                            if (status == 0) {
                                isSmallSuccess = true;
                                json = json.getJSONObject("content");
                                smallHeadUrl = json.getString("url").toString();

                                if (UrlUtils.isHttpUrl(smallHeadUrl)) {
                                    handler.sendEmptyMessage(2);
                                } else {
                                    showErrorAndFinish(R.string.update_show_fail_error);
                                }
                            } else {
                                showErrorAndFinish(R.string.upload_small_head_failed);
                            }

                        } else {
                            showErrorAndFinish(R.string.update_show_fail_error);
                        }
                    } catch (Exception e) {
                        showErrorAndFinish(R.string.update_show_fail_error);
                    }
                }

                @Override
                public void onError(Object data) {
                    showErrorAndFinish(R.string.update_show_fail_error);
                }
            };

            CommUtils.uploadFile(getApplicationContext(), croppedPath, listener, null);
        }

    }

    /**
     * First stage of upload type "0". Progress is scaled by totalSize, so this stage alone fills
     * about smallFileSize/totalSize of the bar, for example 19% for 20,000 of 100,050 bytes, and
     * uploadBigHead fills the rest. Transport errors are retried, while a parse failure or a cmd
     * of "-1" ends the screen.
     */
    private void uploadSmallHead(){
        // Skipped once isSmallSuccess is true, which only the single-mode success sets.
        if (!isSmallSuccess) {
            EventListener listener = new EventListener() {

                @Override
                public void onUpdate(Long progress, Long total, Object id) {
                    int pt = (int) (progress * 100L / totalSize);
                    Log.d(TAG, "upload_crop_small_head_to_svr pt:" + pt);
                    if (pt <= 100 && pt >= UpdateHeadActivity.this.progress) {
                        sendProgressMessage(7, pt);
                    }
                }

                @Override
                public void onResponse(String result, Object id) {
                    JSONObject json;
                    try {
                        if (!"".equals(result)) {
                            json = JsonParser.parseJson(result);
                            if (json != null) {
                                // A null parse result and a cmd of "-1" are both reported as a
                                // failed small upload.
                                if (json.getString("cmd").equals("-1")) {
                                    showErrorAndFinish(R.string.upload_small_head_failed);
                                } else {
                                    isSmallSuccess = false;
                                    json = json.getJSONObject("content");
                                    smallHeadUrl = json.getString("url").toString();
                                    // Big-stage retries start from 0 after each successful small
                                    // upload.
                                    bigRetryCount = 0;
                                    uploadBigHead();
                                }
                            } else {
                                showErrorAndFinish(R.string.upload_small_head_failed);
                            }
                        } else {
                            showErrorAndFinish(R.string.upload_small_head_failed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorAndFinish(R.string.upload_small_head_failed);
                    }
                }

                @Override
                public void onError(Object data) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            retrySmallUpload();
                        }
                    });
                }
            };

            CommUtils.uploadFile(getApplicationContext(), croppedPath, listener, null);
        }
    }

    /**
     * Counts this failure; the give-up branch runs when the count reaches 4, so at most three
     * retries follow the first attempt. A retry resets the shown percent to 0 and repeats the
     * stage for the current upload type.
     */
    private void retrySmallUpload() {
        smallRetryCount++;
        if (smallRetryCount > 3) {
            smallRetryCount = 0;
            progress = 0;
            showErrorAndFinish(R.string.upload_small_head_failed);
        } else {
            sendProgressMessage(7, 0);
            if ("0".equals(uploadType)) {
                uploadSmallHead();
            } else if ("1".equals(uploadType)) {
                uploadSmallHeadSingle();
            }
        }
    }

    /**
     * Same limit as retrySmallUpload, but only the big stage repeats, and the small URL already
     * obtained is kept.
     */
    private void retryBigUpload() {
        bigRetryCount++;
        if (bigRetryCount > 3) {
            bigRetryCount = 0;
            progress = 0;
            showErrorAndFinish(R.string.upload_big_head_failed);
        } else {
            uploadBigHead();
        }
    }

    /**
     * Called through the handler on the UI thread and directly from processPickedImage; it is the
     * only place that raises this.progress.
     */
    private void updateProgress(int progress) {
        final String text = String.valueOf(progress) + "%";
        this.progress = progress;
        progressText.setText(text);
    }

    private void showProgress() {
        optionsLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Can be called from callback threads because its UI work is posted with runOnUiThread. The
     * toast reports a timeout when the network is up and a missing network otherwise, whatever the
     * actual error was.
     */
    private void showErrorAndFinish(final int errorMsg) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progress = 0;
                setHeadLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                final boolean isNetworkConnected =
                        CommonUtils.DeviceUtils.isNetworkConnected(getApplicationContext());
                if (isNetworkConnected) {
                    ToastUtils.showText(getApplicationContext(),
                            resources.getString(R.string.comm_error_time_out));
                } else {
                    ToastUtils.showText(getApplicationContext(),
                            resources.getString(R.string.comm_error_no_network));
                }
                finish();
            }
        });
    }

    private void postResult() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                finishWithResult();
            }
        });
    }

    /**
     * Checks connectivity before each progress message; when offline it shows a toast and closes
     * the screen instead of sending the message.
     */
    private void sendProgressMessage(final int what, final int arg) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg;
        boolean isNetworkConnected = CommonUtils.DeviceUtils.isNetworkConnected(getApplicationContext());
        if (isNetworkConnected) {
            handler.sendMessage(msg);
        } else {
            UiHelper.showToast(getApplicationContext(),
                    resources.getString(R.string.upload_head_fail_show));
            finish();
        }
    }

    /**
     * Result code 10 carries both URLs and flag 1 for a default head or 0 for an upload. Pending
     * handler work, including queued stall checks, is cleared so none of it fires after finishing.
     */
    private void finishWithResult() {
        Intent i = new Intent();
        i.putExtra(RESULT_HEAD_URL_SMALL, smallHeadUrl);
        i.putExtra(RESULT_HEAD_URL_BIG, bigHeadUrl);
        if (isDefaultHead) {
            i.putExtra(RESULT_FLAG, 1);
        } else {
            i.putExtra(RESULT_FLAG, 0);
        }
        setResult(10, i);
        handler.removeCallbacksAndMessages(null);
        finish();
    }

    /**
     * On ACTION_UP, closes the screen when the touch is outside a 317x178 dp box centred on the
     * screen, unless an upload has started. The four conditions reduce to above or below the box,
     * or left or right of it. Example: on a 1080x1920 screen with a 951x534 px box, the box spans
     * x 65..1015 and y 693..1227, so a release at y 300 closes it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int screenHeight = CommonUtils.DeviceUtils.getScreenHeight(this);
        final int screenWidth = CommonUtils.DeviceUtils.getScreenWidth(this);

        //共同的中心点坐标
        final int x = screenWidth / 2;
        final int y = screenHeight / 2;

        final int dialogWidth = CommonUtils.DeviceUtils.dip2px(this, 317);
        final int dialogHeight = CommonUtils.DeviceUtils.dip2px(this, 178);

        final int y_move = (int) event.getY();
        final int x_move = (int) event.getX();

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if ((y - dialogHeight / 2 > y_move || y + dialogHeight / 2 < y_move)
                    || (x - dialogWidth / 2 > x_move && y - dialogHeight / 2 <= y_move)
                    || (x + dialogWidth / 2 < x_move && y + dialogHeight / 2 <= y_move)
                    || (x + dialogWidth / 2 < x_move && y + dialogHeight / 2 >= y_move)) {
                if (!isUploading) {
                    finish();
                }
            }
        }
        // Always returns false, so the event is never reported as consumed.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Removes the cropped file and then stops the pool; tasks already handed to the executor
        // may still run after shutdown.
        deleteCroppedFile();
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Only the cropped file is deleted, and the original picture at bigImagePath stays in place;
     * delete failures are ignored.
     */
    private void deleteCroppedFile() {
        try {
            if (null != croppedPath && !"".equals(croppedPath)) {
                File file = new File(croppedPath);
                if (null != file && file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
