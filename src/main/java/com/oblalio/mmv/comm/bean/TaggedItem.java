/*
 * Mutable pair of an integer code, set by the only constructor, and an optional label that starts
 * as null.
 */
package com.oblalio.mmv.comm.bean;

public class TaggedItem {
	
	public TaggedItem(int code) {
		this.code = code;
	}
	
	public int code;
	public String label;

}
