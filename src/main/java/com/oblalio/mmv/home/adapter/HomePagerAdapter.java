/*
 * Adapts a SparseArrayCompat of TabPage objects to a FragmentStatePagerAdapter. The constructor
 * runs fillTabs once, copying each page's title, icon, text colour, indicator colour and scroll
 * offset into side tables under the same keys as the pages. Sparse arrays keep their keys in
 * ascending order, so index i in every table and in items refers to the same page, and the int[]
 * getters return arrays indexed by pager position. Each TabPage must also be a BaseFragment,
 * because getItem casts it.
 */
package com.oblalio.mmv.home.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.util.SparseIntArray;

import com.oblalio.mmv.comm.BaseFragment;
import com.oblalio.mmv.home.listener.TabPage;

public class HomePagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Each of these tables is filled under the same keys as items, which keeps valueAt(i) aligned
	 * with items.valueAt(i).
	 */
	private SparseIntArray iconValues = new SparseIntArray();
	private SparseIntArray textColorValues = new SparseIntArray();
	private SparseIntArray indicatorColorValues = new SparseIntArray();
	private SparseIntArray scrollOffsetValues = new SparseIntArray();

	private SparseArrayCompat<TabPage> items = new SparseArrayCompat<TabPage>();
	private SparseArrayCompat<CharSequence> titles = new SparseArrayCompat<CharSequence>();

	/**
	 * The caller's array is kept, not copied, and the tables are filled only here, so later
	 * changes to items never reach titles or the value tables.
	 */
	public HomePagerAdapter(Context context, FragmentManager fm, SparseArrayCompat<TabPage> items) {
		super(fm);
		this.items = items;
		fillTabs(context);
	}

	/**
	 * For each key, the title is read as a string resource id taken from getTitleRes.
	 * The other values go into tables keyed the same way.
	 */
	private void fillTabs(Context context) {
		int size = items.size();
		for (int i = 0; i < size; i++) {
			int key = items.keyAt(i);
			TabPage item = items.valueAt(i);
			// Titles are stored by key. For example, with keys 2 and 5, getPageTitle(1) looks up
			// keyAt(1) = 5 and returns that page's title.
			titles.put(key, context.getString(item.getTitleRes()));
			iconValues.put(key, item.getIconRes());
			textColorValues.put(key, item.getTextColorRes());
			indicatorColorValues.put(key, item.getIndicatorColorRes());
			scrollOffsetValues.put(key, item.getScrollOffset());
		}
	}

	/**
	 * Copies the values in key order, so a[i] is the icon for pager position i. The two getters
	 * below work the same way.
	 */
	public int[] getIconValues() {
		int[] a = new int[iconValues.size()];
		for (int i = 0, len = iconValues.size(); i < len; i++) {
			a[i] = iconValues.valueAt(i);
		}
		return a;
	}

	public int[] getTextColorValues() {
		int[] a = new int[textColorValues.size()];
		for (int i = 0, len = textColorValues.size(); i < len; i++) {
			a[i] = textColorValues.valueAt(i);
		}
		return a;
	}

	public int[] getIndicatorColorValues() {
		int[] a = new int[indicatorColorValues.size()];
		for (int i = 0, len = indicatorColorValues.size(); i < len; i++) {
			a[i] = indicatorColorValues.valueAt(i);
		}
		return a;
	}

	public BaseFragment getBaseFragment(int position) {
		// The position is an index into items, not a key.
		TabPage item = items.valueAt(position);
		if (item instanceof BaseFragment) {
			return (BaseFragment) item;
		}
		// A TabPage that is not a BaseFragment fails here, at the point the pager first asks for
		// that page.
		throw new ClassCastException(item.getClass().getSimpleName() + " should extends BaseFragment ");
	}

	@Override
	public Fragment getItem(int position) {
		return getBaseFragment(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Maps the pager position to its key first, because titles is keyed, not indexed.
		int key = items.keyAt(position);
		return titles.get(key);
	}

}
