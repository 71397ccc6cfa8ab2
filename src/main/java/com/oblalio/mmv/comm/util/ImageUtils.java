/*
 * Screen-derived picture sizes, filled once by initSizes and then read as static fields, plus
 * picture helpers: server-side resize addresses, sampled decoding, EXIF rotation in place, and
 * MediaStore queries that list pictures and group them by folder. The query helpers all go through
 * queryImagePaths, so every list is newest first and leaves out entries whose file no longer
 * exists.
 */
package com.oblalio.mmv.comm.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.oblalio.device.BitmapEncoder;
import com.oblalio.mmv.comm.bean.ImageFolderInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ImageUtils {
	public static int screenWidth;
	public static int screenHeight;
	/** Video cover width and height. */
	public static int videoCoverWidth;
	public static int videoCoverHeight;
	/** Home banner width and height. */
	public static int homeBannerWidth;
	public static int homeBannerHeight;
	/** Gift icon side. */
	public static int iconSize;
	/** Height of the camgirl photo pager. */
	public static int bannerHeight;
	public static int headPhotoWidth;
	public static int headPhotoHeight;
	/** Width of one photo in the two-column photo grid; both names give the same size. */
	public static int photoItemWidth;
	public static int gridPhotoWidth;
	/** Height to width ratio used while a photo's size is unknown. */
	public static double aspectRatio = 4.0 / 3.0;

	/**
	 * Sets the sizes from the screen; run once at start.
	 */
	public static void initSizes(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		videoCoverWidth = screenWidth;
		// e.g. a 1080 px wide screen gives a 1080x810 cover.
		videoCoverHeight = screenWidth * 3 / 4;
		// A 40 dp margin: 1080 px at density 3 gives 960, and a height of 384.
		homeBannerWidth = screenWidth - (int) (40 * dm.density);
		homeBannerHeight = homeBannerWidth * 2 / 5;
		iconSize = screenWidth / 6;
		bannerHeight = screenWidth;
		headPhotoWidth = screenWidth;
		headPhotoHeight = screenWidth;
		// Half the screen, e.g. 540 on a 1080 px screen.
		photoItemWidth = screenWidth / 2;
		gridPhotoWidth = photoItemWidth;
	}

	/**
	 * The address of the picture scaled by the image server to w x h; mode 0 crops to fill, 4 fits
	 * inside. Addresses that are not http(s) are returned unchanged.
	 */
	public static String buildPicUrl(String url, int w, int h, int mode) {
		if (!UrlUtils.isHttpUrl(url)) {
			return url;
		}
		// e.g. a.jpg with 200, 100, 0 becomes a.jpg?w=200&h=100&mode=0; an address already holding
		// a query gets & instead of ?.
		return url + (url.contains("?") ? "&" : "?") + "w=" + w + "&h=" + h + "&mode=" + mode;
	}

	/**
	 * Decodes the picture scaled down by powers of two until it has at most maxPixels pixels.
	 */
	public static Bitmap decodeSampledBitmap(String path, int maxPixels) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The long cast keeps the product from overflowing; e.g. 4000x3000 with 1,000,000:
		// 12,000,000, then 3,000,000, then 750,000, so the sample is 4.
		while ((long) (options.outWidth / sample) * (options.outHeight / sample) > maxPixels) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Turns the picture file upright according to its EXIF orientation, saving it in place.
	 */
	public static boolean rotateImageFile(String path) {
		int degree = BitmapEncoder.readRotationDegree(path);
		// An upright picture needs nothing, and its file is left untouched.
		if (degree == 0) {
			return false;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return false;
		}
		Bitmap rotated = BitmapEncoder.rotateBitmap(degree, bitmap);
		// Written back over the source file at quality 100.
		boolean saved = !TextUtils.isEmpty(BitmapEncoder.saveBitmap(rotated, path, 100));
		BitmapEncoder.recycle(rotated);
		return saved;
	}

	private static ArrayList<String> queryImagePaths(Context context, String selection, String[] args) {
		ArrayList<String> paths = new ArrayList<String>();
		// Only the file path column is read, newest modification first.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, selection, args,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			return paths;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			// Skips records whose path is empty or whose file is gone.
			if (!TextUtils.isEmpty(path) && new File(path).exists()) {
				paths.add(path);
			}
		}
		cursor.close();
		return paths;
	}

	/** Every picture on the device, newest first. */
	public static ArrayList<String> getAllImagePaths(Context context) {
		return queryImagePaths(context, null, null);
	}

	/** The pictures directly inside dir, newest first. */
	public static ArrayList<String> searchImagePaths(Context context, String dir) {
		ArrayList<String> paths = new ArrayList<String>();
		// LIKE dir/% also matches files in subfolders, such as dir/x/a.jpg.
		for (String path : queryImagePaths(context, MediaStore.Images.Media.DATA + " LIKE ?", new String[] { dir + "/%" })) {
			// Keeps only files whose parent is exactly dir, which drops those deeper matches.
			if (dir.equals(new File(path).getParent())) {
				paths.add(path);
			}
		}
		return paths;
	}

	/**
	 * One entry per folder holding pictures; its path is the folder's newest picture.
	 */
	public static ArrayList<ImageFolderInfo> getImageFolders(Context context) {
		// Insertion order is kept and paths arrive newest first, so folders are ordered by their
		// newest picture and the first path seen becomes the folder's path.
		LinkedHashMap<String, ImageFolderInfo> folders = new LinkedHashMap<String, ImageFolderInfo>();
		for (String path : getAllImagePaths(context)) {
			File dir = new File(path).getParentFile();
			ImageFolderInfo folder = folders.get(dir.getPath());
			if (folder == null) {
				folder = new ImageFolderInfo();
				folder.path = path;
				folder.fileName = dir.getName();
				folders.put(dir.getPath(), folder);
			}
			folder.picCount++;
			folder.filePaths.add(path);
		}
		return new ArrayList<ImageFolderInfo>(folders.values());
	}
}
