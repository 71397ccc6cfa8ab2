package com.oblalio.mmv.res;

import com.oblalio.mmv.R;

/**
 * Attribute sets of the custom views, declared in res/values/attrs.xml.
 */
public class Styleable {

	public static final int[] MyListView = R.styleable.MyListView;
}
