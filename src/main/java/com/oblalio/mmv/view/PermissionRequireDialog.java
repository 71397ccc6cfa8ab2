/*
 * Shows a non-cancellable dialog listing four permission groups (audio, camera, storage, phone
 * state), each row coloured and iconed by whether it is granted. Status is re-read through the
 * injected PermissionUtil every time show() is called, so setPermissionUtil should come before
 * show(). The single start button closes the dialog and, if a PermissionUtil is set, hands off to
 * its checkPermission to request what is missing.
 */
package com.oblalio.mmv.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.nim.avchatkit.common.util.PermissionUtil;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.CommUtils;
import com.oblalio.mmv.comm.util.ImageUtils;

public class PermissionRequireDialog extends Dialog {

	/**
	 * Kept for resolving colours and drawables when rows are refreshed.
	 */
	private Context context;

	private TextView phoneText;
	private TextView sdcardText;
	private TextView cameraText;
	private TextView audioText;
	private Button startButton;
	private View rootView;

	/**
	 * Injected after construction; while null, show() leaves rows as the layout drew them and the
	 * start button only dismisses.
	 */
	private PermissionUtil permissionUtil;

	public PermissionRequireDialog(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		setContentView(R.layout.permission_require_dialog);
		initView();
		initDatas();
		// setUp needs rootView from initView, so this order must hold.
		setUp();
	}

	private void initView() {
		rootView = findViewById(R.id.permission_require_root);
		audioText = (TextView) findViewById(R.id.permission_require_audio_textV);
		cameraText = (TextView) findViewById(R.id.permission_require_camera_textV);
		sdcardText = (TextView) findViewById(R.id.permission_require_sdcard_textV);
		phoneText = (TextView) findViewById(R.id.permission_require_phone_textV);
		startButton = (Button) findViewById(R.id.permission_require_start_btn);
	}

	private void initDatas() {
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				requestMissingPermissions();
			}
		});
	}

	private void setUp() {
		setCanceledOnTouchOutside(false);
		// Neither back nor an outside touch closes it; only the start button does.
		setCancelable(false);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Window width is three quarters of the screen width, e.g. 1080 px gives 810 px; height
		// follows the content.
		lp.width = (int) (ImageUtils.screenWidth * 0.75f);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);
		// The cast assumes the root's layout params are FrameLayout params, otherwise it throws
		// ClassCastException. Matching the root width to the window keeps the content as wide as
		// the window.
		FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams) rootView
				.getLayoutParams();
		rootParams.width = lp.width;
		rootView.setLayoutParams(rootParams);
	}

	@Override
	public void show() {
		// Refreshing before super.show means permissions granted or revoked since the last showing
		// are reflected when it appears.
		refreshPermissionStatus();
		super.show();
	}

	public void setPermissionUtil(PermissionUtil permissionUtil) {
		this.permissionUtil = permissionUtil;
	}

	private void refreshPermissionStatus() {
		if (permissionUtil != null) {
			setSinglePermissionStatus(audioText,
					permissionUtil
							.checkSinglePermission(Manifest.permission.RECORD_AUDIO));
			setSinglePermissionStatus(cameraText,
					permissionUtil
							.checkSinglePermission(Manifest.permission.CAMERA));
			// The storage row counts as granted only when both write and read external storage are
			// granted.
			setSinglePermissionStatus(
					sdcardText,
					permissionUtil.checkPermissionAllGranted(new String[] {
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE }));
			setSinglePermissionStatus(
					phoneText,
					permissionUtil
							.checkSinglePermission(Manifest.permission.READ_PHONE_STATE));
		}
	}

	private void setSinglePermissionStatus(TextView textView,
			boolean isPermissionOk) {
		if (isPermissionOk) {
			textView.setTextColor(context.getResources().getColor(
					R.color.color_2cdb83));

			Drawable drawable = CommUtils.getDrawableCompat(context,
					R.drawable.permision_ok);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// intrinsic size first or the icon would have no size.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			textView.setCompoundDrawables(drawable, null, null, null);
		} else {
			textView.setTextColor(context.getResources().getColor(
					R.color.color_666666));

			Drawable drawable = CommUtils.getDrawableCompat(context,
					R.drawable.shape_permission_not_ok);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			textView.setCompoundDrawables(drawable, null, null, null);
		}
	}

	private void requestMissingPermissions() {
		if (permissionUtil != null) {
			// Called after dismiss, so any system permission prompt appears with this dialog
			// already closed.
			permissionUtil.checkPermission();
		}
	}
}
