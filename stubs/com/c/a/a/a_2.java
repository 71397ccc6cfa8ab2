// Stand-in for the obfuscated RecyclerView adapter library (com.c.a.a): a one-layout adapter over a list.
package com.c.a.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.c.a.a.a.c;

import java.util.List;

public abstract class a_2<T> extends RecyclerView.Adapter<c> {
	protected Context context;
	protected int layoutId;
	protected List<T> datas;
	private b_2.a_2 listener;

	public a_2(Context context, int layoutId, List<T> datas) {
		this.context = context;
		this.layoutId = layoutId;
		this.datas = datas;
	}

	/** Binds one item. */
	protected abstract void a(c holder, T item, int position);

	public void a(b_2.a_2 listener) {
		this.listener = listener;
	}

	/** Creates the holder and attaches the item click; the position given is the RecyclerView's. */
	public c a(ViewGroup parent, int viewType) {
		final c holder = new c(LayoutInflater.from(context).inflate(layoutId, parent, false));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.a(v, holder, holder.getAdapterPosition());
				}
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return listener != null && listener.b(v, holder, holder.getAdapterPosition());
			}
		});
		return holder;
	}

	@Override
	public c onCreateViewHolder(ViewGroup parent, int viewType) {
		return a(parent, viewType);
	}

	@Override
	public void onBindViewHolder(c holder, int position) {
		a(holder, datas.get(position), position);
	}

	@Override
	public int getItemCount() {
		return datas == null ? 0 : datas.size();
	}
}
