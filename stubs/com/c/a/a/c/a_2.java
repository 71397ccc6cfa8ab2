// Stand-in for the obfuscated RecyclerView adapter library (com.c.a.a): a wrapper that shows header views above the inner adapter's rows.
package com.c.a.a.c;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class a_2 extends d_2 {
	private final List<View> headers = new ArrayList<View>();

	public a_2(RecyclerView.Adapter adapter) {
		super(adapter);
	}

	public void a(View header) {
		headers.add(header);
	}

	@Override
	int extraType(int position) {
		return position < headers.size() ? EXTRA_TYPE + position : 0;
	}

	@Override
	View extraView(int viewType) {
		int index = viewType - EXTRA_TYPE;
		return index >= 0 && index < headers.size() ? headers.get(index) : null;
	}

	@Override
	int innerPosition(int position) {
		return position - headers.size();
	}

	@Override
	public int getItemCount() {
		return headers.size() + inner.getItemCount();
	}
}
