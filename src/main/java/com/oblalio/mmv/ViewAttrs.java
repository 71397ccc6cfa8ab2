package com.oblalio.mmv;

/**
 * Attribute sets of the custom views, declared in res/values/attrs.xml.
 */
public class ViewAttrs {

	public static class Styleable {
		public static final int[] ProgressButton = R.styleable.ProgressButton;
	}
}
