/*
 * Feeds a list of CamgirlInfo entries to a list-style BaseAdapter. Each row view is reused through
 * a RankingItemHolder stored in the view's tag. The rank type given to the constructor is passed
 * to every holder, so all rows show the value belonging to that ranking. A null list counts as
 * empty.
 */
package com.oblalio.mmv.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.bean.CamgirlInfo;

import java.util.List;

public class RankingAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private int rankType;
	private List<CamgirlInfo> rankings;

	public RankingAdapter(Activity activity, List<CamgirlInfo> list, int type) {
		this.activity = activity;
		this.rankings = list;
		this.rankType = type;
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return rankings == null ? 0 : rankings.size();
	}

	@Override
	public Object getItem(int position) {
		return rankings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RankingItemHolder holder;
		// A new row is inflated and its holder stored in the tag. A recycled row reads its holder
		// back, so views are looked up only once per row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ranking_adapter, parent, false);
			holder = new RankingItemHolder(activity, rankType, convertView);
			convertView.setTag(holder);
		} else {
			holder = (RankingItemHolder) convertView.getTag();
		}
		// The position is passed on because the holder derives the rank number and medal from it.
		holder.bind(rankings.get(position), position);
		return convertView;
	}
}
