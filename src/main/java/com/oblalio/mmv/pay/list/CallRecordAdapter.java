/*
 * Feeds a list of call-record beans to a ListView. Each new row is inflated once and gets a
 * CallRecordViewHolder kept in the view's tag, and each row's binding is handed to that holder.
 * The type given to the constructor goes unchanged to every holder, so all rows in one adapter
 * share one display mode.
 */
package com.oblalio.mmv.pay.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.oblalio.mmv.R;
import com.oblalio.mmv.pay.bean.CallRecordBean;

import java.util.List;

public class CallRecordAdapter extends BaseAdapter {
    
    private Activity activity;
    private LayoutInflater inflater;
    private List<CallRecordBean> records;
    /**
     * Display mode passed to each holder; the holder acts only on 1 and 2.
     */
    private int type = 0;

    public CallRecordAdapter(Activity activity, int type, List<CallRecordBean> clist) {
        this.activity = activity;
        this.records = clist;
        this.type = type;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CallRecordViewHolder holder = null;
        // Recycled rows reuse the holder from the tag, and bind writes the new record over
        // whatever the row showed before.
        if (view == null) {
            view = inflater.inflate(R.layout.callrecord_adapter, parent, false);
            holder = new CallRecordViewHolder(activity, type, view);
            view.setTag(holder);
        } else {
            holder = (CallRecordViewHolder) view.getTag();
        }
        holder.bind(records.get(position));
        return view;
    }
}
