/*
 * Mutable holder for one string value, which starts as null.
 */
package com.oblalio.mmv.setting.bean;

public class StringValueBean {

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	
}
