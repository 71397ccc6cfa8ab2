/*
 * Keeps a row of up to nine picture thumbnails plus an add button and a remaining-count label,
 * inside views found in the given root. setPicPaths supplies the path list and rebuilds the row,
 * and deleting a thumbnail removes its path from that same list and rebuilds again. Thumbnails are
 * laid out in reverse order and mirrored into picBeans in that reversed order; collectPicPaths
 * reverses them back, so the getters return the caller's order. A thumbnail click opens a preview
 * of the whole set only in mode 2.
 */
package com.oblalio.mmv.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalio.device.DeviceUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.setting.bean.CamgirlPhotoBean;
import com.oblalio.mmv.setting.bean.EnterScanPicsParamsBean;
import com.oblalio.mmv.setting.bean.StringValueBean;
import com.oblalio.mmv.setting.helper.Navigator;
import com.oblalio.mmv.setting.userinfo.adapter.PicScanItem;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridHelper {

	private ArrayList<StringValueBean> picBeans = new ArrayList<StringValueBean>();
	private String userId;
	private String pageTag;
	private Context context;
	private View rootView;
	private OnCountChangeListener countListener;

	private LinearLayout picContainer;
	private TextView picCountText;
	private TextView addPicView;

	private ArrayList<String> picPaths;

	/**
	 * 0 by default; thumbnail clicks open the preview only when this is 2.
	 */
	private int mode = 0;
	private boolean addButtonVisible;

	public PhotoGridHelper(Context context, View root) {
		this.rootView = root;
		this.context = context;
		this.userId = UserInfoBean.getUserId(this.context);
		initViews();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	private void initViews() {
		picCountText = (TextView) rootView.findViewById(R.id.reply_msg_input_pic_nums_textV);
		picContainer = (LinearLayout) rootView.findViewById(R.id.reply_msg_input_pic_linearLayout);
		addPicView = (TextView) rootView.findViewById(R.id.reply_msg_input_pic_add_textV);

		addPicView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The context must be an Activity, since it is cast here and again in the
				// thumbnail click.
				Navigator.openSelectPic((Activity) context, false, 19, context.getClass().getName(), 0);
			}
		});

	}

	public void setPicPaths(ArrayList<String> paths) {
		if (paths != null) {
			// The list is kept by reference, not copied, so deletions made here also change the
			// caller's list. A null list is ignored and the current row stays.
			this.picPaths = paths;
			rebuildPicViews();
		}
	}

	private void updateCountText(int count) {
		// Shows how many more fit out of nine; for example 3 paths give 6.
		picCountText.setText("还可以再选" + (9 - count) + "张");
		if (countListener != null) {
			countListener.onCountChanged(count);
		}
	}

	public void setCountListener(OnCountChangeListener listener) {
		this.countListener = listener;
	}

	private void rebuildPicViews() {
		picContainer.removeAllViews();
		LinearLayout.LayoutParams picItemParams = new LinearLayout.LayoutParams(
				DeviceUtils.dip2px(context, 50), DeviceUtils.dip2px(context, 50));
		int margin = DeviceUtils.dip2px(context, 7);
		picItemParams.setMargins(margin, 0, margin, 0);

		PicScanItem.OnPicDeleteListener listener = new PicScanItem.OnPicDeleteListener() {

			@Override
			public void onPicDeleted(String filePath) {
				if (picPaths.contains(filePath)) {
					picPaths.remove(filePath);
				}
				// Rebuilt so that picBeans and the items' preview indexes follow the deletion.
				rebuildPicViews();
			}
		};

		updateCountText(picPaths.size());

		// The add button goes first in the row and is left out once nine pictures are present.
		if (picPaths.size() < 9) {
			picContainer.addView(addPicView);
			addButtonVisible = true;
		} else {
			addButtonVisible = false;
		}

		picBeans.clear();
		// Walks backwards so the last path sits right after the add button. For paths [a, b, c]
		// the row is add, c, b, a, picBeans holds c, b, a, and the view ids are 2, 1, 0, each
		// picture's index in the original list.
		for (int i = picPaths.size() - 1; i >= 0; i--) {
			final PicScanItem item = new PicScanItem(context, picPaths.get(i), listener, "", pageTag);
			final View itemView = item.getView();
			itemView.setLayoutParams(picItemParams);
			itemView.setId(i);

			StringValueBean bean = new StringValueBean();
			bean.setValue(picPaths.get(i));
			picBeans.add(bean);
			picContainer.addView(itemView, picContainer.getChildCount());
			itemView.findViewById(R.id.pic_scan_imageV).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mode == 2) {
						// itemView.getId() is the picture's index in the original order, which
						// matches its position in the list from getCamgirlPhotos.
						EnterScanPicsParamsBean params = new EnterScanPicsParamsBean(
								userId, 
								getCamgirlPhotos(), 
								EnterScanPicsParamsBean.ScanPicsType.SCAN_PIC_FROM_THUMBNAIL,
								false, 
								itemView.getId(),
								"");
						Navigator.openPhotoPreviewForResult((Activity) context, params, 12, false);
					}
				}
			});
		}

	}

	public List<CamgirlPhotoBean> getCamgirlPhotos() {
		ArrayList<String> urls = collectPicPaths();
		List<CamgirlPhotoBean> photos = new ArrayList<CamgirlPhotoBean>();
		if (urls != null && urls.size() > 0) {
			for (int i = 0; i < urls.size(); i++) {
				CamgirlPhotoBean bean = new CamgirlPhotoBean();
				bean.setPhotoUrl(urls.get(i));
				photos.add(bean);
			}
		}
		return photos;
	}

	public ArrayList<String> getPicPaths() {
		return collectPicPaths();
	}

	public ArrayList<String> collectPicPaths() {
		final ArrayList<String> pic_paths = new ArrayList<String>();
		// Reversing picBeans again restores the order given to setPicPaths; with paths [a, b, c]
		// this returns [a, b, c]. The result is empty before the first setPicPaths.
		for (int i = picBeans.size() - 1; i >= 0; i--) {
			pic_paths.add(picBeans.get(i).getValue());
		}
		return pic_paths;
	}

	public interface OnCountChangeListener {
		public void onCountChanged(int count);
	}

}
