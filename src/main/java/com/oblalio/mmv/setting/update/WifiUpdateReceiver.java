/*
 * Handles DownloadManager completion broadcasts for the update package. It rebuilds the version
 * bean from the JSON cached under the stored server version, and ignores downloads whose id
 * differs from the one WifiUpdateService recorded for that bean's URL. For a match it reads the
 * local file URI from DownloadManager and passes it to WifiUpdateService.notifyDownloadFinished,
 * which broadcasts to WifiUpdateFinishReceiver. It relies on WifiUpdateService having saved the
 * JSON, the version and the download id beforehand.
 */
package com.oblalio.mmv.setting.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.oblalio.device.PrefsHelper;
import com.oblalio.mmv.comm.util.Logger;
import com.oblalio.mmv.setting.bean.CversionBean;

// 从DownloadManager管理器中监听更新下载进度
public class WifiUpdateReceiver extends BroadcastReceiver
{
	@Override
    public void onReceive(Context context, Intent intent)
    {
        if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()))
        {
            // 从本地缓存获取最新的更新信息
            String json = PrefsHelper.getComm(context, PrefsHelper.getComm(context, "server_version_code") + "_new_version_json");
            // Uses the same two-step key as WifiUpdateService: a cached version "1203" selects
            // "1203_new_version_json".
            CversionBean bean = CversionBean.parseJson2VersionBean(context, json);
            // Yields -1 when the bean is null or no id was stored, and -1 never equals a real
            // DownloadManager id.
            long downloadId = WifiUpdateService.getDownloadId(context, bean);
            
            // 只处理更新包的下载任务
            if (downloadId != intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0))
            {
                // Completions of other apps' or other downloads are ignored; a broadcast with no
                // id extra reads as 0.
                return;
            }
            
            // 查询已完成的下载
            DownloadManager.Query query = new DownloadManager.Query();
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = manager.query(query.setFilterById(downloadId));
            if (cursor != null && cursor.moveToFirst())
            {
                String localUrl = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                
                Logger.log("DOWNLOADMANAGER", "FINISHED # " + localUrl);
                
                WifiUpdateService.notifyDownloadFinished(context, bean, localUrl);
            }
            // The cursor is closed whether or not a row was found.
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }
}
