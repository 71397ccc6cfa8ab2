/*
 * Shows a dialog offering a newer app version and can download, then install, its APK. The version
 * record lives in the static versionBean. checkLatestVersion fills it from the server,
 * hasNewVersion rebuilds it from cached prefs, and an intent extra sets it when
 * WifiUpdateFinishReceiver opens the dialog after a background download. The bean must be set
 * before this activity starts, or onCreate finishes at once. A download runs through HttpHelper,
 * and its callbacks reach the views only as messages on UpdateHandler, which calls updateProgress
 * or onDownloadFailed.
 */
package com.oblalio.mmv.setting.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.oblalio.callback.ResultListener;
import com.oblalio.device.HttpHelper;
import com.oblalio.device.PrefsHelper;
import com.oblalio.device.DeviceUtils;
import com.oblalio.device.StorageUtils;
import com.oblalio.core.encrypt.HashUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.AppConfig;
import com.oblalio.mmv.comm.BaseActivity;
import com.oblalio.mmv.comm.util.ExecutorHolder;
import com.oblalio.mmv.comm.util.HttpRequestHelper;
import com.oblalio.mmv.comm.util.UrlUtils;
import com.oblalio.mmv.setting.bean.CversionBean;
import com.oblalio.mmv.setting.helper.ResponseParser;
import com.oblalio.mmv.setting.helper.SettingHelper;
import com.oblalio.mmv.view.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * CAPP有更新时弹框提示更新
 * 
 */
public class CappUpdate extends BaseActivity
{
    // 是否可以更新的标志
    public  static CversionBean   versionBean    = null;

    /**
     * Points at this activity; the click listeners and the download code use it as their Context.
     */
    private Activity              activity;
    private static List<Activity> activities     = new ArrayList<Activity>();

    private ProgressBar           progressBar;
    private TextView              updateTextView;
    private View                  updateButton;
    /**
     * Only one of the download, progress and retry layouts is shown at a time;
     * startDownloadOrRetry, updateProgress and onDownloadFailed switch between them.
     */
    private View                  downloadLayout;
    private View                  progressLayout;
    private View                  retryLayout;
    private View                  installLayout;
    /**
     * The pattern ",###" groups thousands and drops decimals, so a percentage 0..100 prints as
     * plain digits, for example 45 gives "45".
     */
    private DecimalFormat         decimalFormat  = new DecimalFormat(",###");

    /**
     * Built with no Looper argument, so it binds to the thread that constructs the activity, the
     * main thread; download callbacks that post here therefore touch views on the UI thread.
     */
    private Handler               handler        = new UpdateHandler(this);

    /**
     * Static, holding only a weak reference, so messages still queued do not keep a finished
     * activity in memory.
     */
    private static class UpdateHandler extends Handler
    {
        private final WeakReference<Activity> activityRef;

        public UpdateHandler(Activity activity)
        {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            CappUpdate activity = (CappUpdate) activityRef.get();
            // Drops late messages once the activity is collected or finishing, so no views are
            // updated after it closes.
            if (activity == null || activity.isFinishing())
            { return; }

            // what 1 carries an Integer percentage in obj; what 2 means the download failed. Both
            // are sent from the listener in downloadApk.
            if (msg.what == 1)
            {
                //下载进度
                activity.updateProgress(((Integer) msg.obj).intValue());

            } else if (msg.what == 2)
            {
                //下载失败
                activity.onDownloadFailed();
            }
        }
    }

    @Override
    protected boolean autoRegisterWifiUpdateReceiver()
    {
        return false;
    }

    /**
     * @see android.app.Activity#onCreate(Bundle)
     * @param savedInstanceState
     */
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        activity = this;

        // True only when WifiUpdateFinishReceiver starts the dialog after a finished background
        // download; the bean is then taken from the extra and replaces any static value.
        boolean alreadyDownloaded = getIntent().getBooleanExtra("com.oblalio.group.UpdateService.KEY_ALREADY_DOWNLOAD", false);
        if (alreadyDownloaded)
        {
            versionBean = (CversionBean) getIntent().getSerializableExtra("com.oblalio.group.UpdateService.KEY_VERSION");
        }
        
        // With no bean from either the extra or an earlier check there is nothing to show, so the
        // activity finishes before inflating any layout.
        if (versionBean == null)
        {
            finish();
            return;
        }
        
        setContentView(R.layout.update_dialog);
        
        // Centres the dialog window on screen.
        getWindow().getAttributes().gravity = Gravity.CENTER;

        ((TextView) findViewById(R.id.c_about_dialog_title)).setText(versionBean.getApp());
        ((TextView) findViewById(R.id.c_about_dialog_content)).setText(versionBean.getUpdate());

        //更新框
        downloadLayout = findViewById(R.id.download_layout);
        //安装框
        installLayout = findViewById(R.id.install_layout);
        progressLayout = findViewById(R.id.progress_layout);
        retryLayout = findViewById(R.id.retry_layout);
        // The "finished" hint stays hidden unless the APK has already been downloaded.
        findViewById(R.id.update_finish_hint).setVisibility(View.GONE);
        //下载完成后，不管弹提示（可能是用户主动打开更新框）还是点击安装框，都要弹安装框
        if (alreadyDownloaded)
        {
            // When the APK is already downloaded, only the install layout is shown, so the user is
            // asked to install rather than download.
            installLayout.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);

            findViewById(R.id.update_finish_hint).setVisibility(View.VISIBLE);

            findViewById(R.id.install_later).setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Stores "ok" under "tobeupdatedlater" in the home prefs to record that the
                    // user put the update off, then closes the dialog.
                    PrefsHelper.saveHome(CappUpdate.this, "tobeupdatedlater", "ok");
                    CappUpdate.this.finish();
                }
            });
            
            findViewById(R.id.install_now).setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Saves the path under a key built from the version code, for example code
                    // 1203 gives "1203_local_saved_path", before handing the file to the
                    // installer.
                    PrefsHelper.saveComm(activity, versionBean.getCode() + "_local_saved_path", versionBean.getLocalSavedPath());
                    openApkFile(versionBean.getLocalSavedPath(), activity);
                }
            });
        }

        //更新框弹出后，用来取消将要更新的标志的
        View missButton = findViewById(R.id.c_about_btnMiss);
        
        // Set to "ok" while the dialog is open; onDestroy clears it back to "".
        PrefsHelper.saveHome(this, "cappupdate_visible", "ok");
        
        // Clears "check_cappupdate_flag" whenever the dialog is shown.
        PrefsHelper.saveHome(activity, "check_cappupdate_flag", "");
        
        //1表示强制更新
        if (versionBean.getStatus().equals("1"))
        {
            // Status "1" is a forced update: hiding "miss" and "install later" leaves only update
            // or install, and onKeyDown sends Back to the home screen instead of closing the
            // dialog.
            missButton.setVisibility(View.GONE);
            findViewById(R.id.install_later).setVisibility(View.GONE);
        } else
        {
            // For an optional update, "miss" records the deferral the same way as "install later"
            // and closes the dialog.
            missButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    PrefsHelper.saveHome(CappUpdate.this, "tobeupdatedlater", "ok");
                    CappUpdate.this.finish();
                }
            });
        }
        
        updateButton = findViewById(R.id.c_about_btnUpdate);
        // One button either installs a file already on disk or starts a download; see
        // InstallOrDownloadListener.
        updateButton.setOnClickListener(new InstallOrDownloadListener());
        // Retry first deletes whatever is at the current saved path, then downloads again.
        findViewById(R.id.id_update_app_retry_btn).setOnClickListener(new RetryClickListener());
        updateTextView = (TextView) findViewById(R.id.ab_tvUpdate);
        progressBar = (ProgressBar) findViewById(R.id.ab_pbProgress);
    }
    
    public void openApkFile(String apkPath, Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        if (!TextUtils.isEmpty(apkPath) && apkPath.startsWith("file://")) {
            apkPath = apkPath.replaceFirst("file://", "");
        }
        File file = new File(apkPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", file);
            // On this branch the MIME type is the one the resolver reports for the content URI,
            // not the fixed APK type.
            intent.setDataAndType(uri, context.getContentResolver().getType(uri));
        } else {
            intent.setDataAndType(Uri.fromFile(file), type);
        }
        // If no app can handle the intent, the exception is caught and a toast is shown instead of
        // crashing.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "没有找到打开此类文件的程序", Toast.LENGTH_SHORT).show();
        }

    }

    private class InstallOrDownloadListener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Reuses a file that exists at the saved path, for example after a finished download;
            // otherwise it downloads again.
            if (!TextUtils.isEmpty(versionBean.getLocalSavedPath()) && new File(versionBean.getLocalSavedPath()).exists())
            {
                openApkFile(versionBean.getLocalSavedPath(), activity);
            } else {
                startDownloadOrRetry();
            }
        }
    }

    private class RetryClickListener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Removes any partial or failed file before the new download writes to the path again.
            StorageUtils.deleteFile(versionBean.getLocalSavedPath());
            startDownloadOrRetry();
        }
    }

    private void startDownloadOrRetry()
    {
        // Needs a network connection; offline, it only shows a toast and the layouts stay as they
        // are.
        if (DeviceUtils.isNetworkConnected(activity))
        {
            // Makes both controls unclickable so a second download cannot start while this one
            // runs; updateProgress makes the button clickable again at 100.
            updateTextView.setClickable(false);
            updateButton.setClickable(false);
            
            downloadLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            
            downloadApk();
        } else
        {
            ToastUtils.showText(this, getResources().getString(R.string.comm_error_no_network));
        }
    }
    
    /**
     * Runs on the UI thread through UpdateHandler, with progress in 0..100.
     */
    private void updateProgress(int progress)
    {
        progressBar.setProgress(progress);
        updateTextView.setText("更新中  " + decimalFormat.format(progress) + "%");
        
        // At 100 the path is saved, the installer opens, and after 1.5 s the download layout
        // returns. Pressing update again then finds the file and reinstalls without downloading.
        if (progress == 100)
        {
            updateButton.setClickable(true);
            PrefsHelper.saveComm(activity, versionBean.getCode() + "_local_saved_path", versionBean.getLocalSavedPath());
          
            //进度完成时，安装新版本
            openApkFile(versionBean.getLocalSavedPath(), activity);
            
            updateButton.postDelayed(new Runnable(){
                public void run()
                {
                    progressLayout.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                }
             
            }, 1500);
        }
    }
    
    /**
     * Swaps the progress layout for the retry layout, whose button calls RetryClickListener.
     */
    private void onDownloadFailed()
    {
        ToastUtils.showText(this, "更新失败，请重试更新！");
        progressLayout.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * 进行工具包更新
     */
    private void downloadApk()
    {
        //每次都重新下载
        versionBean.setLocalSavedPath("");
        // Writes to internal storage at getFilesDir()/<HashUtils.hash(url)>.apk, so a given
        // version URL always gets the same file name.
        String localSavedPath = activity.getFilesDir() + File.separator + HashUtils.hash(versionBean.getUrl()) + ".apk";
        
        versionBean.setLocalSavedPath(localSavedPath);
        // Only onFailure and onProgress act; both go through handler because view updates must run
        // on the UI thread.
        HttpHelper.downloadFile(versionBean.getUrl(), localSavedPath, new ResultListener(){
            
            // Starts at -1 so that the first report, even 0, is always sent.
            int lastProgress = -1;

            @Override
            public void onResult(String result)
            {
            }

            @Override
            public void onFailure()
            {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onProgress(long current, long total)
            {
                // The multiplication is done in long before the cast; for example 3,000,000 of
                // 12,000,000 bytes gives 25. Later reports that also round to 25 are skipped, so
                // at most 101 messages are posted.
                int percent = (int) (current * 100 / total);
                if (percent != lastProgress)
                {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = percent;
                    handler.sendMessage(message);
                    lastProgress = percent;
                }
            }

            @Override
            public boolean isCancelled()
            {
                // The download is never cancelled from this class.
                return false;
            }
            
        });
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    }
    
    @Override
    protected void onDestroy()
    {
        // Clears the "dialog visible" flag set in onCreate.
        PrefsHelper.saveHome(this, "cappupdate_visible", "");

        if (activities != null && activities.size() > 0)
        {
            activities.clear();
        }
        super.onDestroy();
    }

    
    /**
     * 检查服务器上的最新版本，结果通过回调返回
     * @param context
     */
    public static void checkLatestVersion(final Context context, final UpdateCallback callback)
    {
    	// Runs the network work on a shared executor. context must be an Activity, because results
    	// are posted back with runOnUiThread after a cast.
    	ExecutorHolder.getExecutor().execute(new Runnable()
    	{
			@Override
			public void run() 
			{
				try 
				{
				    //获取最新版本号
					String latestVersion = HttpHelper.getText(AppConfig.VERSION_CHECK_URL);
					if (!TextUtils.isEmpty(latestVersion))
					{
						// Strips line breaks and tabs from the plain-text version, for example
						// "1203\r\n" becomes "1203". Text that is still not a number throws in
						// valueOf and ends in the catch, which reports onCheckFailed.
						latestVersion = latestVersion.replaceAll("\n", "");
						latestVersion = latestVersion.replaceAll("\t", "");
						latestVersion = latestVersion.replaceAll("\r", "");
						
						int latestVersionCode = Integer.valueOf(latestVersion);
						
                        // A 0 or a version no newer than AppConfig.VERSION_CODE means there is no
                        // update. The red-point pref is set to "1" and onNoUpdate is called, but
                        // only when a callback was given.
                        if (latestVersionCode == 0 || latestVersionCode <= AppConfig.VERSION_CODE)
                        {
                            if (callback != null)
                            {
                                PrefsHelper.saveComm(context, "notify_redpoint_version", "1");
                                
                                ((Activity) context).runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        callback.onNoUpdate();
                                    }
                                });
                            }
                            
                            return;
                        } else if (hasNewVersion(context))
                        {
                            // hasNewVersion may rebuild versionBean from an earlier cached check;
                            // if it does, the red-point pref becomes "0".
                            PrefsHelper.saveComm(context, "notify_redpoint_version", "0");
                        }
                            
                        PrefsHelper.saveComm(context, "notify_type_new_version", latestVersionCode + "");
                        
						// Asks the dispatch endpoint (100, 119) for the details of the newer
						// version, sending its number as "app_version_inner".
						HashMap<String, Object> params = SettingHelper.buildCommonParams(context);
						params.put("app_version_inner", latestVersionCode);
						
						String json = HttpRequestHelper.sendRequest(null,UrlUtils.buildDispatchUrl(100, 119), params);
						if (!TextUtils.isEmpty(json) && ResponseParser.parseStatusCode(json) == 1)
						{
						    // 解析返回的json数据
                            versionBean = CversionBean.parseJson2VersionBean(context, json);
                            // Caches the reply under "<version>_new_version_json", for example
                            // "1203_new_version_json", together with "server_version_code".
                            // hasNewVersion and WifiUpdateReceiver rebuild the bean from these two
                            // keys.
                            PrefsHelper.saveComm(context, latestVersion+"_new_version_json", json);
                            PrefsHelper.saveComm(context, "server_version_code", latestVersion);
                            
						    if (callback != null)
	                        {
	                            ((Activity) context).runOnUiThread(new Runnable()
	                            {
	                                @Override
	                                public void run()
	                                {
	                                    callback.onUpdateAvailable(versionBean);
	                                }
	                            });
	                        }
						} else
		                {
		                    callback.onCheckFailed();
		                }

					} else
					{
					    callback.onCheckFailed();
					}
				}catch (Exception e) {
					// Any failure on the network or parse path, including a non-numeric version,
					// is reported through onCheckFailed on the UI thread.
					e.printStackTrace();
					
					((Activity) context).runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onCheckFailed();
                        }
                    });
				}
			}
		});
    }
    
    /**
     * 是否有新版本，未加载时从本地缓存的版本信息中读取
     * @param context
     * @return
     */
    public static boolean hasNewVersion(Context context)
    {
        // Runs only when no bean is loaded. It reads the cached server version and, if that is
        // newer than AppConfig.VERSION_CODE, parses the JSON stored under that version; for
        // example a cached "1203" against 1200 reads "1203_new_version_json".
        if (versionBean == null)
        {
            String newVersionCode = PrefsHelper.getComm(context, "server_version_code").trim();
            if (!TextUtils.isEmpty(newVersionCode))
            {
                try
                {
                    int versionCode = Integer.valueOf(newVersionCode);
                    if (versionCode != 0 && versionCode > AppConfig.VERSION_CODE)
                    {
                        versionBean = CversionBean.parseJson2VersionBean(context, PrefsHelper.getComm(context, newVersionCode + "_new_version_json"));
                    }
                } catch (Exception e) 
                {
                    e.printStackTrace();
                }
            }
        }
        
        // The result only shows whether the static bean is now set.
        return versionBean != null ? true : false;
    }
    
    /**
     * 有更新时返回回调类
     */
    public interface UpdateCallback
    {
        /**
         * checkLatestVersion posts onNoUpdate and onUpdateAvailable through runOnUiThread.
         */
        void onNoUpdate();
        void onUpdateAvailable(CversionBean versionBean);
        void onCheckFailed();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean needReturn = true;
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // For a forced update Back only sends the user to the home screen, leaving the
                // dialog in place; otherwise it closes the dialog. Back is always reported as
                // handled.
                if (versionBean != null && versionBean.getStatus().equals("1"))
                {
                    DeviceUtils.goHome(this);
                    
                } else 
                {
                    finish();
                }
                break;
            default:
                needReturn = super.onKeyDown(keyCode, event);
                break;
        }
        return needReturn;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Consumes every touch that reaches the activity without being taken by a view.
        return true;
    }
}
