// Stand-in for the Tencent X5 web view's SSL error handler (the X5 engine can't be had).
package com.tencent.smtt.export.external.interfaces;

/**
 * Only cancel: unlike the X5 handler, there is no proceed.
 */
public interface SslErrorHandler {
	void cancel();
}
