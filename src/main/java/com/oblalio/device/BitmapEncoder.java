/*
 * Bitmap helpers for a picture's path from file to upload: decode at a reduced size, read the EXIF
 * turn, rotate or scale, then write JPEG. The transforming methods can return their input
 * unchanged, so a returned bitmap may be the very one passed in. saveBitmap and encode report
 * failure as an empty string, not null.
 */
package com.oblalio.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileOutputStream;

public class BitmapEncoder {

	/**
	 * Writes the bitmap as JPEG to path and frees it; returns path, or "" when it could not be
	 * written.
	 */
	public static String encode(Bitmap bitmap, String path, int quality) {
		String saved = saveBitmap(bitmap, path, quality);
		// The bitmap is recycled even when saving failed, so the caller must not draw it after
		// this call.
		recycle(bitmap);
		return saved;
	}

	/**
	 * Writes the bitmap as JPEG to path; returns path, or "" when it could not be written.
	 */
	public static String saveBitmap(Bitmap bitmap, String path, int quality) {
		if (bitmap == null || bitmap.isRecycled()) {
			return "";
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// compress returning false gives an empty string, as does any exception below.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out) ? path : "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// The stream is closed on every path so the file handle is not left open.
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Decodes the picture scaled down by powers of two until its longer side is at most size px,
	 * for a screen of densityDpi; null when it can't be decoded or memory runs out.
	 */
	public static Bitmap decodeSampledBitmap(String path, int size, int densityDpi) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			// Halves until the longer side fits, e.g. 4000x3000 with size 1000: 4000, 2000, 1000,
			// so the sample is 4. When the bounds can't be read the sides are -1 and the sample
			// stays 1.
			while (Math.max(options.outWidth, options.outHeight) / sample > size) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			// Equal source and target density keep the decoder from rescaling beyond the sample.
			options.inDensity = densityDpi;
			options.inTargetDensity = densityDpi;
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** The clockwise turn in degrees that the picture's EXIF orientation asks for. */
	public static int readRotationDegree(String path) {
		try {
			// A missing file or unreadable EXIF gives 0 through the catch below.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/** The bitmap scaled to width, keeping its proportions; the same bitmap when already so. */
	public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
		if (bitmap == null || bitmap.getWidth() == width) {
			return bitmap;
		}
		// Integer maths, e.g. 1000x750 to width 480 gives 750*480/1000 = 360; at least 1 so a very
		// flat picture still gets a valid height.
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** The bitmap turned clockwise by degree; the same bitmap when that fails. */
	public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			// Running out of memory leaves the original in place, so the result may be the very
			// bitmap passed in.
			return bitmap;
		}
	}

	public static void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	public static void recycleBitmap(Bitmap bitmap) {
		recycle(bitmap);
	}
}
