/*
 * Plain mutable holder for one image folder: its path, name and picture count, plus the list of
 * file paths, which starts empty.
 */
package com.oblalio.mmv.comm.bean;

import java.util.ArrayList;

/**
 * 图片文件夹对象
 */
public class ImageFolderInfo {
	public String path;
	public int picCount = 0;
	public String fileName;
	public ArrayList<String> filePaths = new ArrayList<String>();
	
	@Override
	public String toString() {
		// The labels differ from the field names: picCount prints as pisNum and filePaths as
		// filePathes.
		return "ImageFolderInfo [path=" + path + ", pisNum=" + picCount
				+ ", file_name=" + fileName + ", filePathes=" + filePaths + "]";
	}

}
