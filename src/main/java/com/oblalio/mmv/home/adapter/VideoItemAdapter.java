/*
 * Shows UserItem entries in a list-style adapter view. It inflates video_item_layout for new rows
 * and keeps a VideoItemHolder in each row's tag for reuse. setVideos swaps the list without
 * copying it and without notifying, so the caller refreshes the view. A null list counts as empty.
 */
package com.oblalio.mmv.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.oblalio.mmv.R;
import com.oblalio.mmv.home.holder.VideoItemHolder;
import com.oblalio.mmv.home.model.UserItem;

import java.util.List;

public class VideoItemAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<UserItem> videos;

	public VideoItemAdapter(Context context, List<UserItem> list) {
		this.context = context;
		this.videos = list;
		this.inflater = LayoutInflater.from(context);
	}

	public void setVideos(List<UserItem> list) {
		videos = list;
	}

	@Override
	public int getCount() {
		return videos == null ? 0 : videos.size();
	}

	public UserItem getVideo(int position) {
		return videos.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getVideo(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoItemHolder holder;
		// A recycled view with no tag is inflated again rather than cast, so a row without a
		// holder never reaches the bind below.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.video_item_layout, parent, false);
			holder = new VideoItemHolder(context, convertView);
			convertView.setTag(holder);
		} else {
			holder = (VideoItemHolder) convertView.getTag();
		}
		// A null entry leaves the row unbound, still showing whatever it held before.
		if (holder != null && getVideo(position) != null) {
			holder.bind(getVideo(position));
		}
		return convertView;
	}
}
