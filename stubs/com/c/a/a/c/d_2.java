// Stand-in for the obfuscated RecyclerView adapter library (com.c.a.a): base of the wrappers, which pass the inner adapter's changes on and give extra rows the full width.
package com.c.a.a.c;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

abstract class d_2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	protected final RecyclerView.Adapter inner;

	d_2(RecyclerView.Adapter adapter) {
		inner = adapter;
		inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onItemRangeChanged(int start, int count) {
				notifyDataSetChanged();
			}

			@Override
			public void onItemRangeInserted(int start, int count) {
				notifyDataSetChanged();
			}

			@Override
			public void onItemRangeRemoved(int start, int count) {
				notifyDataSetChanged();
			}

			@Override
			public void onItemRangeMoved(int from, int to, int count) {
				notifyDataSetChanged();
			}
		});
	}

	/** Extra rows take view types from here on, apart from the inner adapter's. */
	static final int EXTRA_TYPE = Integer.MIN_VALUE;

	/** Returns the view type of the extra row at this position, or 0 for an inner row. */
	abstract int extraType(int position);

	/** Returns the extra view of this view type, or null when the type is not this wrapper's. */
	abstract View extraView(int viewType);

	/** Returns the inner position of an inner row. */
	abstract int innerPosition(int position);

	@Override
	public int getItemViewType(int position) {
		int type = extraType(position);
		return type != 0 ? type : inner.getItemViewType(innerPosition(position));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = extraView(viewType);
		if (view != null) {
			return new RecyclerView.ViewHolder(view) {
			};
		}
		return inner.onCreateViewHolder(parent, viewType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (extraType(position) == 0) {
			inner.onBindViewHolder(holder, innerPosition(position));
		}
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
		if (lp instanceof StaggeredGridLayoutManager.LayoutParams && holder.getItemViewType() < EXTRA_TYPE + 0x10000) {
			((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
		}
	}
}
