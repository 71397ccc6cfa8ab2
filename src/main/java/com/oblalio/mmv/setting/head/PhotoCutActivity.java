/*
 * Loads a picked image and shows it in a CropImageView under a square or 5:4 window. On confirm,
 * it crops, scales and saves the result on a worker thread, then returns the saved path to the
 * caller. onCreate reads the path and img_type extras, decodes the file with falling size limits,
 * applies its stored rotation and sets up the view. onDestroy closes the dialog and recycles both
 * bitmaps.
 */
package com.oblalio.mmv.setting.head;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;

import com.oblalio.device.BitmapEncoder;
import com.oblalio.device.DeviceUtils;
import com.oblalio.device.StorageUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.setting.userinfo.MyUserInfoActivity;
import com.oblalio.mmv.view.ToastUtils;

/**
 * 图片裁切的页面
 * 
 */
public class PhotoCutActivity extends FragmentActivity {

	private CropImageView cropView;

	private ProgressDialog progressDialog;
	private Bitmap croppedBitmap;
	private Bitmap sourceBitmap;
	/**
	 * Holds the input path first and the output path after saving; finishWithResult returns it.
	 */
	private String savedPath;
	private String savedPathSource;
	/**
	 * 0 gives a square avatar window and 1 a 5:4 window; any other value leaves the window size at
	 * 0.
	 */
	private int imageType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weme_cut_out_photo_layout);

		// The original path is also stored as pickedPicPath before any crop.
		savedPath = getIntent().getStringExtra("path");
		savedPathSource = savedPath;
		MyUserInfoActivity.pickedPicPath = savedPath;
		imageType = getIntent().getIntExtra("img_type", 0);

		cropView = (CropImageView) findViewById(R.id.weme_id_cutout_photo_cropImg);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			cropView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// Decodes with a limit of 1000 on screens above xhigh density and 800 on others, then
		// retries at 500 and 200 while the result is null.
		if (DeviceUtils.getDensityDpi(PhotoCutActivity.this) > DisplayMetrics.DENSITY_XHIGH) {
			sourceBitmap = BitmapEncoder.decodeSampledBitmap(savedPathSource, 1000, DeviceUtils.getDensityDpi(PhotoCutActivity.this));
		} else {
			sourceBitmap = BitmapEncoder.decodeSampledBitmap(savedPathSource, 800, DeviceUtils.getDensityDpi(PhotoCutActivity.this));
		}
		if (sourceBitmap == null) {
			sourceBitmap = BitmapEncoder.decodeSampledBitmap(savedPathSource, 500, DeviceUtils.getDensityDpi(PhotoCutActivity.this));
		}
		if (sourceBitmap == null) {
			sourceBitmap = BitmapEncoder.decodeSampledBitmap(savedPathSource, 200, DeviceUtils.getDensityDpi(PhotoCutActivity.this));
		}
		if (sourceBitmap != null) {
			int degree = BitmapEncoder.readRotationDegree(savedPathSource);
			if (degree > 0) {
				Bitmap temp = rotateBitmap(sourceBitmap, degree);
				if (temp != null && !temp.equals(sourceBitmap)) {
					// rotateBitmap has already recycled the old source, so recycleBitmaps skips
					// it.
					recycleBitmaps();
					sourceBitmap = temp;
				}
			}
		} else {
			ToastUtils.showText(this, "加载图片失败,请重试!");
			// On failure the screen stays open with no image and no confirm handler.
			return;
		}
		int widthHeightOffset = 80;
		int width = 0;
		int height = 0;

		int fitOffset = 0;

		// Width is the shorter screen side less 16dp, and height is 0.8 of it: with 1080 px and
		// 16dp as 48 px, that gives 1032x826. Landscape scales both by 1.2 to 1239x992 and shifts
		// the window 60dp left.
		if (1 == imageType) {
			width = Math.min(DeviceUtils.getScreenWidth(this), DeviceUtils.getScreenHeight(this))
					- DeviceUtils.dip2px(this, 16);
			height = (int) Math.ceil(width * 0.8f);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// 横屏
				fitOffset = -DeviceUtils.dip2px(this, 60);
				width = (int) Math.ceil(width * 1.2f);
				height = (int) Math.ceil(height * 1.2f);
			}
		} else if (imageType == 0) {// 头像为正方形框
			// The square window is the shorter screen side less 80dp.
			width = Math.min(DeviceUtils.getScreenWidth(this), DeviceUtils.getScreenHeight(this))
					- DeviceUtils.dip2px(this, widthHeightOffset);
			height = width;
		}
		// Registering even an empty listener makes the view feed its gesture detector; taps
		// outside the window do nothing.
		cropView.setOnBlackClickListener(new CropImageView.OnBlackClickListener() {
			@Override
			public void onBlackClick() {
			}
		});
		// Set before setImage, so the layout that setImage triggers uses the margin.
		cropView.setDstMarginLeft(fitOffset);
		cropView.setImage(new BitmapDrawable(getResources(), sourceBitmap), width, height);

		findViewById(R.id.weme_id_cutout_photo_crop_ok_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showProgress();
				new Thread() {
					@Override
					public void run() {
						try {
							// A new file path is created before cropping, so savedPath no longer
							// names the input.
							savedPath = StorageUtils.createImageFilePath();
							croppedBitmap = cropView.getCropImage();
							// Type 0 output is held between 50dp and 640 px wide (300 stays 300,
							// 900 becomes 640); type 1 is capped at 984.
							int length = croppedBitmap.getWidth();
							if (imageType == 0){
								length = Math.min(Math.max(length, DeviceUtils.dip2px(getApplicationContext(), 50)), 640);
							} else if (imageType == 1){
								length = Math.min(length, 984);
							}
							croppedBitmap = BitmapEncoder.scaleToWidth(croppedBitmap, length);
							// When scaling gives no usable bitmap, the user sees a toast, but the
							// screen still closes with RESULT_OK below.
							if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
								savedPath = BitmapEncoder.saveBitmap(croppedBitmap, savedPath, 70);
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ToastUtils.showText(PhotoCutActivity.this, getString(R.string.crop_show_save_fail));
									}
								});
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dismissProgress();
									finishWithResult();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							// A crop that fails takes the dialog away, so the user can crop again or go back.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtils.showText(PhotoCutActivity.this, getString(R.string.crop_show_save_fail));
									dismissProgress();
								}
							});
						}
					}
				}.start();
			}
		});
	}

	/**
	 * Returns the saved path under crop_finish_image_path.
	 */
	private void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("crop_finish_image_path", savedPath);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Recycles the input when the rotation returns a different bitmap, so callers must use only
	 * the returned one.
	 */
	private Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		Bitmap temp = BitmapEncoder.rotateBitmap(degree, bitmap);
		if (!temp.equals(bitmap)) {
			BitmapEncoder.recycleBitmap(bitmap);
		}
		return temp;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgress();
		recycleBitmaps();
	}

	private void recycleBitmaps() {
		if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
			croppedBitmap.recycle();
			croppedBitmap = null;
		}
	}

	/**
	 * Closes any earlier dialog first so only one is tracked; touches outside don't close it, and
	 * its layout is set after show.
	 */
	private void showProgress() {
		dismissProgress();
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		progressDialog.setContentView(R.layout.comm_progress_dialog);
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
