/*
 * Reads photo dimensions from a local file or the image loader's disk cache without decoding
 * pixels. From these it derives whether an image is long for the screen and the zoom at which it
 * fills the screen width. getMaxSize queries the GPU's texture limit once and keeps it in a static
 * field.
 */
package com.oblalio.mmv.setting.userinfo.photo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES10;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Sizes and zoom limits of the photos the viewer shows.
 */
public class PhotoScaleUtil {

	public static class ImageSize {
		public int width;
		public int height;
	}

	private static int maxSize;

	/** Original size of a file:// or cached http image; 0 x 0 when it can't be read. */
	public static ImageSize getImageSize(String imageUri) {
		ImageSize size = new ImageSize();
		File file = null;
		if (imageUri != null && imageUri.startsWith("file://")) {
			file = new File(Uri.parse(imageUri).getPath());
		} else if (imageUri != null && ImageLoader.getInstance().isInited()) {
			// Only files already in the disk cache are found; an uncached http image yields 0 x 0.
			file = ImageLoader.getInstance().getDiskCache().get(imageUri);
		}
		if (file != null && file.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Bounds-only decoding fills outWidth and outHeight without allocating the bitmap;
			// they are -1 on failure, which the max calls turn into 0.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			size.width = Math.max(options.outWidth, 0);
			size.height = Math.max(options.outHeight, 0);
		}
		return size;
	}

	/** An image is long when it is taller for its width than the screen, so fitting leaves side bands. */
	public static boolean isLongImage(String imageUri, Context context) {
		ImageSize size = getImageSize(imageUri);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The width check avoids division by zero. On a 1080x1920 screen the ratio is about 1.78,
		// so a 1000x3000 image, at 3, is long.
		return size.width > 0 && (float) size.height / size.width > (float) dm.heightPixels / dm.widthPixels;
	}

	/** The zoom, relative to the fitted image, at which the image fills the screen width. */
	public static float computeMinScale(Bitmap bitmap, Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Assumes the fit is limited by height: a 1000x3000 bitmap on 1080x1920 fits at 0.64, 640
		// wide, so 1080/640 gives 1.6875. For images wider than the screen's ratio the result is
		// below 1.
		return (float) dm.widthPixels * bitmap.getHeight() / ((float) bitmap.getWidth() * dm.heightPixels);
	}

	/** The largest texture a hardware layer can draw; throws when no GL is there. */
	public static int getMaxSize() {
		if (maxSize == 0) {
			EGL10 egl = (EGL10) EGLContext.getEGL();
			EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			egl.eglInitialize(display, new int[2]);
			EGLConfig[] configs = new EGLConfig[1];
			egl.eglChooseConfig(display, new int[] {EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL10.EGL_NONE},
					configs, 1, new int[1]);
			// A throwaway 1x1 pbuffer context exists only so glGetIntegerv has a current context
			// to answer; it is torn down right after.
			EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, null);
			EGLSurface surface = egl.eglCreatePbufferSurface(display, configs[0],
					new int[] {EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE});
			egl.eglMakeCurrent(display, surface, surface, context);
			int[] value = new int[1];
			GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, value, 0);
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface(display, surface);
			egl.eglDestroyContext(display, context);
			egl.eglTerminate(display);
			// A failed query is not cached, so the next call tries again.
			if (value[0] <= 0) {
				throw new IllegalStateException("no GL texture size");
			}
			maxSize = value[0];
		}
		return maxSize;
	}
}
