// Replacement for the QuickReturn library's list scroll listener and its Builder (names as the callers use them).
package com.etiennelawlor.quickreturn.library.a;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;

/**
 * Slides the header up to minHeaderTranslation and the footer down to minFooterTranslation as the
 * list scrolls down, and back as it scrolls up; when snappable, an idle list snaps both to the
 * nearer end.
 */
public class a_2 implements AbsListView.OnScrollListener {

	private final View header;
	private final int minHeaderTranslation;
	private final View footer;
	private final int minFooterTranslation;
	private final boolean snappable;
	private final SparseIntArray itemHeights = new SparseIntArray();
	private int prevScrollY = -1;

	private a_2(a_3 builder) {
		header = builder.header;
		minHeaderTranslation = builder.minHeaderTranslation;
		footer = builder.footer;
		minFooterTranslation = builder.minFooterTranslation;
		snappable = builder.snappable;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view.getChildCount() == 0) {
			return;
		}
		for (int i = 0; i < view.getChildCount(); i++) {
			itemHeights.put(firstVisibleItem + i, view.getChildAt(i).getHeight());
		}
		int scrollY = -view.getChildAt(0).getTop();
		for (int i = 0; i < firstVisibleItem; i++) {
			scrollY += itemHeights.get(i);
		}
		if (prevScrollY >= 0 && scrollY != prevScrollY) {
			int dy = scrollY - prevScrollY;
			if (header != null) {
				header.setTranslationY(Math.max(minHeaderTranslation, Math.min(0, header.getTranslationY() - dy)));
			}
			if (footer != null) {
				footer.setTranslationY(Math.min(minFooterTranslation, Math.max(0, footer.getTranslationY() + dy)));
			}
		}
		prevScrollY = scrollY;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != SCROLL_STATE_IDLE || !snappable) {
			return;
		}
		if (header != null) {
			snap(header, header.getTranslationY() > minHeaderTranslation / 2f ? 0 : minHeaderTranslation);
		}
		if (footer != null) {
			snap(footer, footer.getTranslationY() < minFooterTranslation / 2f ? 0 : minFooterTranslation);
		}
	}

	private static void snap(View view, int translation) {
		view.animate().translationY(translation).setDuration(100).start();
	}

	public static class a_3 {
		private View header;
		private int minHeaderTranslation;
		private View footer;
		private int minFooterTranslation;
		private boolean snappable;

		/**
		 * The view type is ignored here, and the listener moves whichever of header and footer was
		 * set. The QuickReturn library's builder keeps this type and chooses by it which views
		 * move.
		 */
		public a_3(QuickReturnViewType type) {
		}

		public a_3 a(View header) {
			this.header = header;
			return this;
		}

		public a_3 a(int minHeaderTranslation) {
			this.minHeaderTranslation = minHeaderTranslation;
			return this;
		}

		public a_3 b(View footer) {
			this.footer = footer;
			return this;
		}

		public a_3 b(int minFooterTranslation) {
			this.minFooterTranslation = minFooterTranslation;
			return this;
		}

		public a_3 a(boolean snappable) {
			this.snappable = snappable;
			return this;
		}

		public a_2 a() {
			return new a_2(this);
		}
	}
}
