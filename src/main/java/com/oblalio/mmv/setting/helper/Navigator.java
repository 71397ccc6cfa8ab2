/*
 * Static helpers that open each settings-related screen by building an Intent, attaching extras
 * under fixed string keys and starting it from the calling Activity. Some variants use
 * startActivityForResult, so the outcome comes back to the caller's onActivityResult with the
 * given requestCode. Variants taking finishSelf start the next screen first and only then close
 * the caller through finishIf. The two photo-preview variants also turn off the transition
 * animation after starting and finishing. The extra keys must match the names the target
 * activities read.
 */
package com.oblalio.mmv.setting.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.oblalio.mmv.pay.WemePayActivity;
import com.oblalio.mmv.setting.bean.EnterScanPicsParamsBean;
import com.oblalio.mmv.setting.callrecord.CallRecordActivity;
import com.oblalio.mmv.setting.head.SelectPicActivity;
import com.oblalio.mmv.setting.head.UpdateHeadActivity;
import com.oblalio.mmv.setting.userinfo.CamgirlInfoActivity;
import com.oblalio.mmv.setting.userinfo.FeedbackActivity;
import com.oblalio.mmv.setting.userinfo.MyUserInfoActivity;
import com.oblalio.mmv.setting.userinfo.UpdateNameActivity;
import com.oblalio.mmv.setting.userinfo.photo.PhotoPreviewActivity;

import java.io.File;

/**
 * Activity 跳转统一入口
 */
public class Navigator {

    /**
     * Opens the screen with no extras and leaves the caller running.
     */
    public static void openUserInfo(Activity context) {
        Intent intent = new Intent(context, MyUserInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * The extra keys keep the parameter spellings, including "fromeType", so the receiving screen
     * must read exactly these names.
     */
    public static void openUpdateName(Activity context, String nickname, int fromeType, boolean finishSelf) {
        Intent intent = new Intent(context, UpdateNameActivity.class);
        intent.putExtra("nickname", nickname);
        intent.putExtra("fromeType", fromeType);
        context.startActivity(intent);
        // The new screen is started before the caller finishes, so the launch still runs from a
        // live Activity.
        finishIf(context, finishSelf);
    }

    /**
     * Does nothing when shouldFinish is false. Every finishSelf variant calls it after its own
     * start call.
     */
    public static void finishIf(Activity activity, boolean shouldFinish) {
        if (shouldFinish) {
            activity.finish();
        }
    }

    /**
     * The portrait flag travels under "activity_avatar_flag", not under its parameter name.
     */
    public static void openUpdateHead(Activity context, String goToFlag,
                                      String uploadType, String topTitleType, int cropType, int requestCode,
                                      boolean portrait, String head_url) {
        Intent intent = new Intent(context, UpdateHeadActivity.class);
        intent.putExtra("goto_flag", goToFlag);
        intent.putExtra("upload_type", uploadType);
        intent.putExtra("top_title_type", topTitleType);
        intent.putExtra("cropType", cropType);
        intent.putExtra("activity_avatar_flag", portrait);
        intent.putExtra("head_url", head_url);
        // The result comes back to the caller's onActivityResult under requestCode.
        context.startActivityForResult(intent, requestCode);
    }

    public static void openSelectPic(Activity context, boolean isSingle,
                                     int requestCode, String key, int cropType) {
        Intent intent = new Intent(context, SelectPicActivity.class);
        intent.putExtra("SelectSinglePic", isSingle);
        // Cropping is requested on every call, whatever the isSingle value. Only cropType changes
        // the crop.
        intent.putExtra("NeedCutPhoto", true);
        intent.putExtra("cropType", cropType);
        intent.putExtra("Key", key);
        context.startActivityForResult(intent, requestCode);
    }

    public static void openCamera(Activity context, String imgPath,
                                  int requestCode) {
        // Implicit camera intent using the standard image-capture action string. The "output"
        // extra is the standard output key, so the captured photo is written to the file at
        // imgPath instead of being returned in the result intent.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", Uri.fromFile(new File(imgPath)));
        context.startActivityForResult(intent, requestCode);
    }

    public static void openCallRecord(Activity context) {
        Intent intent = new Intent(context, CallRecordActivity.class);
        context.startActivity(intent);
    }

    public static void openWemePay(Activity context) {
        Intent intent = new Intent(context, WemePayActivity.class);
        context.startActivity(intent);
    }

    public static void openCamgirlInfo(Activity context, String camgirlId) {
        Intent intent = new Intent(context, CamgirlInfoActivity.class);
        // The id is sent under the key "vUserId".
        intent.putExtra("vUserId", camgirlId);
        context.startActivity(intent);
    }

    public static void openFeedback(Activity context, boolean finishSelf) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
        finishIf(context, finishSelf);
    }

    public static void openPhotoPreview(Activity context,
                                        EnterScanPicsParamsBean bean, boolean finishSelf) {
        Intent intent = new Intent(context, PhotoPreviewActivity.class);
        // The whole parameter bean goes under "ENTER_SCAN_PICS", which the preview screen reads to
        // know what to show.
        intent.putExtra("ENTER_SCAN_PICS", bean);
        context.startActivity(intent);
        finishIf(context, finishSelf);
        // Calling this right after start and finish with 0, 0 removes the enter and exit
        // animations for this switch.
        context.overridePendingTransition(0, 0);
    }

    public static void openPhotoPreviewForResult(Activity context,
                                                 EnterScanPicsParamsBean bean, int requestCode, boolean finishSelf) {
        // Same as openPhotoPreview, except the preview screen is started for a result under
        // requestCode.
        Intent intent = new Intent(context, PhotoPreviewActivity.class);
        intent.putExtra("ENTER_SCAN_PICS", bean);
        context.startActivityForResult(intent, requestCode);
        finishIf(context, finishSelf);
        context.overridePendingTransition(0, 0);
    }
}
