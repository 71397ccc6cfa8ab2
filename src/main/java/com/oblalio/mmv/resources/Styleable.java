package com.oblalio.mmv.resources;

import com.oblalio.mmv.R;

/**
 * Attribute sets of the custom views, declared in res/values/attrs.xml.
 */
public class Styleable {

	public static final int[] SlidingTabLayoutView = R.styleable.SlidingTabLayoutView;

	public static final int[] StatusView = R.styleable.StatusView;
}
