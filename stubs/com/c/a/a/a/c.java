// Stand-in for the obfuscated RecyclerView adapter library (com.c.a.a): the view holder, finding views by id.
package com.c.a.a.a;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class c extends RecyclerView.ViewHolder {
	private final SparseArray<View> views = new SparseArray<View>();

	public c(View itemView) {
		super(itemView);
	}

	public View a(int id) {
		View view = views.get(id);
		if (view == null) {
			view = itemView.findViewById(id);
			views.put(id, view);
		}
		return view;
	}
}
