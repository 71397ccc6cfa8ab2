// Stand-in for the QuickReturn library's view-type enum (the library is served by no registry).
package com.etiennelawlor.quickreturn.library.enums;

/**
 * Only TWITTER is defined here, while the QuickReturn library's enum also lists HEADER, FOOTER,
 * BOTH and GOOGLE_PLUS.
 */
public enum QuickReturnViewType {
	TWITTER
}
