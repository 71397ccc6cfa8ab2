/*
 * Makes the grid's camera tile launch the camera. A click builds a random .jpeg file name and
 * places it under SelectPicActivity.cameraDir, or under currentFolderPath when cameraDir is empty.
 * It stores the full path in the static currentPicPath and opens the camera with request code 31.
 */
package com.oblalio.mmv.setting.head.holder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.oblalio.device.DeviceUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.setting.head.SelectPicActivity;
import com.oblalio.mmv.setting.helper.Navigator;
import com.oblalio.mmv.view.ToastUtils;

/**
 * 
* ClassName: CameraItem
* Description: 图片选择界面，相机入口
 */
public class CameraItem {
	private Context context;
	private String groupKey;

	public CameraItem(Context context, View itemView, AbsListView.LayoutParams params,String groupKey) {
		this.context = context;
		this.groupKey = groupKey;
		itemView.setLayoutParams(params);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nine pictures per groupKey is the limit. At the limit a toast shows and the
				// camera does not open.
				if(SelectPicActivity.getPicPaths(CameraItem.this.groupKey) != null && SelectPicActivity.getPicPaths(CameraItem.this.groupKey).size() == 9 ){
					ToastUtils.showText(CameraItem.this.context, CameraItem.this.context.getResources().getString(R.string.message_input_pic_nums_tips, 9));
				}else{
					// The name starts with a slash, so the directory is joined without its own
					// separator; for example, a cameraDir of /x gives /x/<token>.jpeg.
					String fileName = "/" + DeviceUtils.getRandomToken() + ".jpeg";
					if(!TextUtils.isEmpty(SelectPicActivity.cameraDir)){
						SelectPicActivity.currentPicPath = SelectPicActivity.cameraDir + fileName;
					}else{
						SelectPicActivity.currentPicPath = SelectPicActivity.currentFolderPath + fileName;
					}

					// The context is cast to Activity, so the tile must be built with an Activity
					// context.
					Navigator.openCamera((Activity) CameraItem.this.context, SelectPicActivity.currentPicPath, 31);
				}
			}
		});
	}
}
