package com.dorritix.gui;

import java.util.ArrayList;

// page layout parameters
class PageLayout {
	/**
	 * Set to false once no further slot will be added, after which slot heights are no longer
	 * changed.
	 */
	boolean open = true; // indicates whether this page is open (being filled)
							// or closed.
	ArrayList slots = new ArrayList(2); // The list of slots placed on this
										// page.
}
