/*
 * Binds a list of call records to list rows. getView inflates the row layout only when no recycled
 * view is supplied, stores a CallrecordItemHolder as that view's tag, and on reuse reads the
 * holder back so each bind only calls setData. The list is held by reference, so the owner's
 * in-place changes appear after notifyDataSetChanged.
 */
package com.oblalio.mmv.setting.callrecord.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.oblalio.mmv.R;
import com.oblalio.mmv.setting.callrecord.bean.CallRecord;

import java.util.List;

/**
 * 通话记录列表适配器
 */
public class CallrecordAdapter extends BaseAdapter {

	private Activity activity;
	private List<CallRecord> records;
	private LayoutInflater inflater;

	public CallrecordAdapter(Activity activity, List<CallRecord> records) {
		this.activity = activity;
		this.records = records;

		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return records == null ? 0: records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CallrecordItemHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.callrecord_adapter, parent,
					false);

			holder = new CallrecordItemHolder(activity, convertView);
			convertView.setTag(holder);
		} else {
			// A recycled view carries the holder attached when this adapter first inflated it, so
			// the cast holds for views this adapter created.
			holder = (CallrecordItemHolder) convertView.getTag();
		}

		holder.setData(records.get(position));

		return convertView;
	}
}
