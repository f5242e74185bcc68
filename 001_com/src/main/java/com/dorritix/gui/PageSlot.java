package com.dorritix.gui;

// page slot parameters
class PageSlot {
	int printableIndex; // the index into the array of printable objects.
	/**
	 * Measured from the top of the page's imageable area.
	 */
	int offset; // the vertical offset of this slot on the page
	/**
	 * Only set on a page that continues a printable from the previous page.
	 */
	int startOffset; // the offset into the continued printable where this
						// slot starts.
	int height; // the height used by this slot on the page
	int startPage; // The first page to be printed for this slot. (used for
					// multi-page components)
	boolean continued; // Indicates whether or not this page is continued onto
						// the next page.
}
