// Stand-in for the Tencent X5 web settings (the X5 engine can't be had), under the short names the app calls: hands on to android.webkit.WebSettings.
package com.tencent.smtt.sdk;

public class WebSettings {

	/**
	 * Only NORMAL, unlike the X5 and android.webkit enums, which also have SMALLEST, SMALLER,
	 * LARGER and LARGEST.
	 */
	public enum TextSize {
		NORMAL(100);

		final int zoom;

		TextSize(int zoom) {
			this.zoom = zoom;
		}
	}

	private final android.webkit.WebSettings settings;

	WebSettings(android.webkit.WebSettings settings) {
		this.settings = settings;
	}

	/** Blocks network images. */
	public void a(boolean block) {
		settings.setBlockNetworkImage(block);
	}

	public boolean a() {
		return settings.getBlockNetworkImage();
	}

	/** Enables JavaScript. */
	public void b(boolean enabled) {
		settings.setJavaScriptEnabled(enabled);
	}

	/** Sets the cache mode. */
	public void a(int mode) {
		settings.setCacheMode(mode);
	}

	public void a(TextSize size) {
		settings.setTextZoom(size.zoom);
	}
}
