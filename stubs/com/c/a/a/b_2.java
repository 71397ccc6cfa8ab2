// Stand-in for the obfuscated RecyclerView adapter library (com.c.a.a): the item click listener of its adapters.
package com.c.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class b_2 {

	public interface a_2 {
		void a(View view, RecyclerView.ViewHolder holder, int position);

		boolean b(View view, RecyclerView.ViewHolder holder, int position);
	}
}
