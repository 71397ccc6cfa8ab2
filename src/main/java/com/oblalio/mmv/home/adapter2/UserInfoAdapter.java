/*
 * Feeds a list with a single row whose view and binding are handed to UserInfoViewHolder. The row
 * shows the first user info entry, or placeholder values when the list is null or empty.
 */
package com.oblalio.mmv.home.adapter2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.oblalio.mmv.comm.bean.UserInfoBean;

import java.util.List;

/*
 * 设置界面适配器类
*/
public class UserInfoAdapter extends BaseAdapter {
	
	private Activity activity;
	private List<UserInfoBean> userInfos;
	private View parentView;

	public UserInfoAdapter(Activity activity, List<UserInfoBean> userInfoList, View parentView) {
		super();
		this.activity = activity;
		this.userInfos = userInfoList;
		this.parentView = parentView;
	}

	@Override
	public int getCount() {
		// Fixed at one row, so getView and getItem are only asked for position 0, and list entries
		// past the first are never shown.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return userInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserInfoViewHolder holder;
		if (convertView == null) {
			// A holder is created only for a fresh row and kept in the view tag, so a recycled row
			// reuses the same holder and its looked-up child views.
			holder = new UserInfoViewHolder(activity, parentView, this);
			convertView = holder.getView(activity);
			convertView.setTag(holder);
		} else {
			holder = (UserInfoViewHolder) convertView.getTag();
		}
		if (userInfos == null || userInfos.size() == 0) {
			holder.bind(null);
		} else {
			holder.bind(userInfos.get(position));
		}
		return convertView;
	}
}
