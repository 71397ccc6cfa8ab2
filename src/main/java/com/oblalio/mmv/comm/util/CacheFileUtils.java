/*
 * Stores and reads small string values as text files in the app cache directory, one file per key.
 * The public get and put pairs turn a key into a path through getCacheFilePath, which creates the
 * folder when needed. They then hand the File to readFile or writeFile. The overloads without a
 * context use the application context held by WemeApplication. Putting an empty or null value
 * deletes the file, so a later get for that key returns null.
 */
package com.oblalio.mmv.comm.util;

import android.content.Context;
import android.text.TextUtils;

import com.oblalio.mmv.comm.WemeApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class CacheFileUtils {
	
	private static boolean writeFile(String content, File path) {
		
		// An empty or null value removes the cached file instead of writing it, and still reports
		// success.
		if (TextUtils.isEmpty(content)) {
			if (path.exists()) {
				path.delete();
			}
			return true;
		}
		
		if (path != null) {
			File temFile = path.getParentFile();
			if (temFile.isDirectory() && !temFile.exists()) {
				temFile.mkdirs();
			}
		} else {
			return false;
		}
		
		FileOutputStream fos = null;
		try {
			// FileOutputStream truncates an existing file, so each put replaces the whole previous
			// value rather than appending to it.
			fos = new FileOutputStream(path);
			fos.write(content.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	private static String readFile(File pathFile) {
		
		StringBuffer out = null;
		// A null or missing file gives null, and so does a read error, rather than returning
		// partial text.
		if (pathFile != null) {
			
			if (!pathFile.exists()) {
				return null;
			}
			
			FileInputStream fis = null;
			InputStreamReader isReader = null;
			try {
				fis = new FileInputStream(pathFile);
				char[] input = new char[1024];
				out = new StringBuffer();
				
				isReader = new InputStreamReader(fis, "UTF-8");
				int rc = 0; 
				// read returns -1 at end of stream, which ends the loop; each pass appends only
				// the rc chars actually read into the 1024-char buffer.
				while ((rc = isReader .read(input, 0, input.length)) >= 0) {
					out.append(input, 0, rc);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				out = null;
			} catch (IOException e) {
				e.printStackTrace();
				out = null;
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
					if (isReader != null) {
						isReader.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String buffer = null;
		if (out != null) {
			buffer = out.toString();
		}
		return buffer;
	}
	
	/**
	 * 获取缓存数据<p>
	 * From application context
	 */
	public static String getCachedValue(String key) {
		return getCachedValue(WemeApplication.appContext, key);
	}
	
	/**
	 * 保存缓存数据<p>
	 * From application context
	 */
	public static void putCachedValue(String key, String value) {
		putCachedValue(WemeApplication.appContext, key, value);
	}
	
	/**
	 * 获取缓存数据
	 * @param key 文件名
	 */
	public static String getCachedValue(Context context, String key) {
		String cachedPath = getCacheFilePath(context, key);
		return readFile(new File(cachedPath));
	}
	
	/**
	 * 保存缓存数据
	 */
	public static void putCachedValue(Context context, String key, String value) {
		
		String cachedPath;
		try {
			cachedPath = getCacheFilePath(context, key);
			writeFile(value, new File(cachedPath));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static String getCacheFilePath(Context context, String fileName) {
		// Example: key "WY_TOKEN_KEY" maps to <cacheDir>/gudafiles/WY_TOKEN_KEY.txt, while a key
		// already ending in ".txt" is used unchanged.
		String pathStr = getCacheDirPath(context) + File.separator + appendTxtSuffix(fileName);
		Logger.trace("kim", "pathStr=" + pathStr);
		return pathStr;
	}
	
	private static String getCacheDirPath(Context context) {
		
		String dirPath = context.getCacheDir().getAbsolutePath() + File.separator + "gudafiles";
		File dirDir = new File(dirPath);
		// The folder is created when absent, so that writeFile can open a file inside it.
		if (!dirDir.exists()) {
			dirDir.mkdirs();
		}
		return dirPath;
	}
	
	private static String appendTxtSuffix(String fileName) {
		
		if (!fileName.endsWith(".txt")) {
			fileName += ".txt";
		}
		return fileName;
	}
}
