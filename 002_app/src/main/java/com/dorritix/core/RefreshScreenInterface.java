package com.dorritix.core;

/**
 * Implemented by screens that redraw themselves after data or preference changes.
 */
public interface RefreshScreenInterface {
	void refreshScreen(RefreshScreenInterface$RefreshType refreshParams, Object refreshObject);
}
