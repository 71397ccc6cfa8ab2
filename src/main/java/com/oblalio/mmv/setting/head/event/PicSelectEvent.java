/*
 * Carries a selection result: a picture count and an optional path, which defaults to empty.
 */
package com.oblalio.mmv.setting.head.event;

public class PicSelectEvent {
	/** 选择的图片数量 */
	public int count = 0;
	/** 选择的图片路径 */
	public String path ="";

	public PicSelectEvent(int count) {
		this.count = count;
	}
	
	public PicSelectEvent(int count,String path) {
		this.count = count;
		this.path = path;
	}
}
