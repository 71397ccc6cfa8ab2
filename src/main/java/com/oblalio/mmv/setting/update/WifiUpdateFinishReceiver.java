/*
 * Listens, while an activity has it registered, for the "download finished" broadcast from
 * WifiUpdateService.notifyDownloadFinished. It tells the registered listener, then opens
 * CappUpdate marked as already downloaded and copies the broadcast extras, the version bean and
 * the file URI. registerFinishListener must come before any broadcast can arrive, and
 * unregisterFinishListener releases both the registration and the listener.
 */
package com.oblalio.mmv.setting.update;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

// 有新版本更新然后下载完成后，提示跳转到更新界面安装包
public class WifiUpdateFinishReceiver extends BroadcastReceiver
{
    private OnFinishListener listener;
    
    public void registerFinishListener(Activity activity, OnFinishListener listener)
    {
        // Only a sender holding the app's signature permission is heard.
        activity.registerReceiver(this, new IntentFilter("com.oblalio.group.UpdateService.ACTION_DOWNLOAD_FINISHED"), "com.oblalio.mmv.permission.UPDATE_FINISHED", null);
        // The listener is set after registering; a broadcast that arrives first only opens the
        // dialog.
        this.listener = listener;
    }
    
    public void unregisterFinishListener(Activity activity)
    {
        try
        {
            // Unregistering a receiver that is not registered throws IllegalArgumentException;
            // catching it lets this be called more than once.
            activity.unregisterReceiver(this);
            
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        this.listener = null;
    }
    
    public interface OnFinishListener
    {
        void onFinished();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if ("com.oblalio.group.UpdateService.ACTION_DOWNLOAD_FINISHED".equals(intent.getAction()))
        {
            if (listener != null)
            {
                listener.onFinished();
            }
            
            // 弹出更新对话框
            Intent i = new Intent(context, CappUpdate.class);
            i.putExtra("com.oblalio.group.UpdateService.KEY_ALREADY_DOWNLOAD", true);
            // Passes KEY_VERSION and KEY_FILE on to CappUpdate, whose onCreate reads the bean from
            // KEY_VERSION.
            i.putExtras(intent.getExtras());
            context.startActivity(i);
        }
    }
}
