/*
 * Callbacks for focus, visibility and close events, plus an active-state query.
 */
package com.dorritix;

public interface WindowStateListener {
	void onFocus();
	void onBlur();
	boolean isActive();
	void onShow();
	void onHide();
	void onClose();
}
