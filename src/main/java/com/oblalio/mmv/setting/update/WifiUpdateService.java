/*
 * Checks for a newer version in the background and, if there is one, has DownloadManager fetch its
 * APK over Wi-Fi only. The version number comes from a plain-text URL, the details from the
 * dispatch endpoint, and both are cached in prefs for WifiUpdateReceiver. The download id is
 * stored in ProfilePrefs under the APK URL. A repeat run checks that record: a complete file is
 * announced at once, while a failed or missing download is queued again. A failed check or no
 * newer version resets HomeActivity.isUpdating through endUpdateCheck.
 */
package com.oblalio.mmv.setting.update;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.oblalio.device.HttpHelper;
import com.oblalio.device.PrefsHelper;
import com.oblalio.core.encrypt.HashUtils;
import com.oblalio.mmv.comm.AppConfig;
import com.oblalio.mmv.comm.util.HttpRequestHelper;
import com.oblalio.mmv.comm.util.Logger;
import com.oblalio.mmv.comm.util.UrlUtils;
import com.oblalio.mmv.home.HomeActivity;
import com.oblalio.mmv.setting.bean.CversionBean;
import com.oblalio.mmv.setting.helper.ResponseParser;
import com.oblalio.mmv.setting.helper.SettingHelper;
import com.oblalio.mmv.setting.prefs.ProfilePrefs;

import java.io.File;
import java.util.HashMap;

/**
 * 后台检查新版本，并通过DownloadManager在WIFI下下载更新包
 * 
 */
public class WifiUpdateService extends IntentService
{
	/**
	 * Set from the application context on each intent and passed to the prefs helpers.
	 */
	private Context context;	
	public WifiUpdateService()
	{
		// Names the IntentService's worker thread; onHandleIntent runs on it, one intent at a
		// time.
		super("UpdateService");
	}

	public static void startUpdateService(Context context)
	{
		context.startService(new Intent(context, WifiUpdateService.class));
	}

	@Override
    protected void onHandleIntent(Intent intent)
    {
	    context = getApplicationContext();
		try 
		{
		    if (intent != null)
		    {
		        //获取最新版本号
		        String latestVersion = HttpHelper.getText(AppConfig.VERSION_CHECK_URL);
		        // An empty or blank reply counts as a failed check.
		        if (TextUtils.isEmpty(latestVersion) || TextUtils.isEmpty(latestVersion.trim()))
		        { 
		            onUpdateFailed(); 
		            return;
		        }
                int latestVersionCode = 0;
                try
                {
                    latestVersion = latestVersion.replaceAll("\n", "");
                    latestVersion = latestVersion.replaceAll("\t", "");
                    latestVersion = latestVersion.replaceAll("\r", "");
                    // After stripping line breaks and tabs, for example "1203\n" becomes 1203;
                    // text that is still not a number fails the check.
                    latestVersionCode = Integer.parseInt(latestVersion);
                } catch (Exception e)
                {
                    onUpdateFailed(); 
                    return;
                }

		        // 当最新版本等于0或者小于当前版本时不更新
		        if (latestVersionCode == 0 || latestVersionCode <= AppConfig.VERSION_CODE)
		        {
		            // Nothing newer was found, so the updating flag is cleared and nothing is
		            // downloaded.
		            endUpdateCheck();
		            return;
		        }

		        // "0" marks that a newer version exists; CappUpdate writes "1" when there is none.
		        PrefsHelper.saveComm(context, "notify_redpoint_version", "0");
                
                // 构建请求参数
                HashMap<String, Object> params = SettingHelper.buildCommonParams(context);
                params.put("app_version_inner", latestVersionCode);
                
                // Same details request as CappUpdate.checkLatestVersion, with the newer version
                // number sent as "app_version_inner".
                String json = HttpRequestHelper.sendRequest(null,UrlUtils.buildDispatchUrl(100, 119), params);
                if (!TextUtils.isEmpty(json) && ResponseParser.parseStatusCode(json) == 1)
                {
                    // 解析返回的json数据
                    CversionBean bean = CversionBean.parseJson2VersionBean(context, json);
                    // 保存新版本号对应的请求服务json
                    PrefsHelper.saveComm(context, latestVersion+"_new_version_json", json);
                    // WifiUpdateReceiver reads this version to find the JSON cached on the line
                    // above.
                    PrefsHelper.saveComm(context, "server_version_code", latestVersion);
                    
                    // 根据已有的下载状态决定是否下载
                    handleNewVersion(bean);
                    return;
                } else
                {
                    onUpdateFailed();
                    return;
                }
		    }
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	private void endUpdateCheck()
	{
        HomeActivity.isUpdating = false;
	}
	
	//处理新版本
	private void handleNewVersion(CversionBean bean)
	{
		// A stored id greater than 0 means a download was queued before, so its record is checked;
		// -1 (none stored) and 0 (reset) both queue a new download.
		if (getDownloadId(context, bean) > 0)
		{
		    if (needsDownload(bean))
		    {
		        // 之前的下载失败或文件无效，重新下载
		        enqueueDownload(bean);
		    }
		} else
		{
			enqueueDownload(bean);
		}
	}
	
	/**
	 * Decides from the DownloadManager record whether to download again. A successful record with
	 * the file present at the reported size is broadcast as finished and returns false. A missing
	 * file or size mismatch, a failed record, or no record at all returns true. Pending, running
	 * and paused downloads return false and are left to finish.
	 */
	private boolean needsDownload(CversionBean bean)
	{
	    long downloadId = getDownloadId(context, bean);
        DownloadManager.Query query = new DownloadManager.Query();
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = manager.query(query.setFilterById(downloadId));
        
        boolean needsDownload = false;
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
        {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String localUrl = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            long totalSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // Closed early because every needed column has already been read.
            cursor.close();
            
            if (status == DownloadManager.STATUS_SUCCESSFUL) 
            {
                Logger.log("DOWNLOADMANAGER", "SUCCCESSFUL # " + localUrl);
                //下载记录显示成功，但文件不存在或大小不一致时重新下载
                String localPath = localUrl != null && localUrl.startsWith("file://")
                        ? localUrl.replaceFirst("file://", "") : localUrl;
                File f = new File(localPath);
                if (!f.exists() || f.length() != totalSize)
                {
                    needsDownload = true;
                    // Resets the stored id to 0 so later checks do not trust the old record.
                    ProfilePrefs.putLongValue(context, bean.getUrl(), 0);
                } else
                {
                    //文件完整，通知下载完成
                    notifyDownloadFinished(context, bean, localUrl);
                }
                
            } else if (status == DownloadManager.STATUS_FAILED)
            {
                needsDownload = true;
            }
            
        } else
        {
            if (cursor != null)
            {
                cursor.close();
            }
            needsDownload = true;
            ProfilePrefs.putLongValue(context, bean.getUrl(), 0);
        }
        
        return needsDownload;
	}
	
	public static void notifyDownloadFinished(Context context, CversionBean bean, String localUrl)
    {
        Intent intent = new Intent("com.oblalio.group.UpdateService.ACTION_DOWNLOAD_FINISHED");
        bean.setLocalSavedPath(localUrl);
        intent.putExtra("com.oblalio.group.UpdateService.KEY_VERSION", bean);
        intent.putExtra("com.oblalio.group.UpdateService.KEY_FILE", localUrl);
        context.sendBroadcast(intent);
    }
	
    private void enqueueDownload(CversionBean bean)
    {
        // 创建请求
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The request downloads from the version's APK URL.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(bean.getUrl()));
        
        // 只允许在WIFI下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        
        // 保存到外部存储
        String localSavedPath = Environment.getExternalStorageDirectory()
                + File.separator + HashUtils.hash(bean.getUrl()) + ".apk";
        // Removes any file already at the destination before the download is queued.
        File localSavedFile = new File(localSavedPath);
        if (localSavedFile.exists())
        {
            localSavedFile.delete();
        }
        request.setDestinationUri(Uri.fromFile(new File(localSavedPath)));

        // Hides the system notification and the Downloads UI entry, so the download runs unseen.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN); // 不显示通知
        request.setVisibleInDownloadsUi(false); // 不在下载列表显示
        
        // 加入下载队列并记录下载id
        long downloadId = manager.enqueue(request);
        // Keyed by the APK URL, so getDownloadId and WifiUpdateReceiver can find this download
        // from the bean alone.
        ProfilePrefs.putLongValue(context, bean.getUrl(), downloadId);
    }
    
    public static long getDownloadId(Context context, CversionBean bean) // 获取刚刚下载新版本的id
    {
        // Returns -1 when the bean is null or nothing was stored for its URL.
        return bean != null ? ProfilePrefs.getLongValue(context, bean.getUrl(), -1) : -1;
    }
	
    private void onUpdateFailed()
    {
        // Logs the failure and clears HomeActivity.isUpdating.
        Logger.log("UPDATE", "Update failed ");
        endUpdateCheck();
    }
}
