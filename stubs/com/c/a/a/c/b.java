// Stand-in for the obfuscated RecyclerView adapter library (com.c.a.a): a wrapper that adds a load-more row below the inner adapter's rows and asks for more when it is shown.
package com.c.a.a.c;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class b extends d_2 {
	private static final int LOAD_MORE_TYPE = EXTRA_TYPE + 0x8000;
	private View loadMoreView;
	private a_2 listener;

	public interface a_2 {
		void a();
	}

	public b(RecyclerView.Adapter adapter) {
		super(adapter);
	}

	public void a(View view) {
		loadMoreView = view;
	}

	public void a(a_2 listener) {
		this.listener = listener;
	}

	@Override
	int extraType(int position) {
		return loadMoreView != null && position == inner.getItemCount() ? LOAD_MORE_TYPE : 0;
	}

	@Override
	View extraView(int viewType) {
		return viewType == LOAD_MORE_TYPE ? loadMoreView : null;
	}

	@Override
	int innerPosition(int position) {
		return position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (extraType(position) != 0) {
			if (listener != null) {
				listener.a();
			}
			return;
		}
		super.onBindViewHolder(holder, position);
	}

	@Override
	public int getItemCount() {
		return inner.getItemCount() + (loadMoreView != null ? 1 : 0);
	}
}
