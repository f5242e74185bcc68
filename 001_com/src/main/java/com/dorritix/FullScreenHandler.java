/*
 * Forwards macOS full-screen transitions of one window to a LifecycleListener: entering calls
 * onStart, entered calls onResume, exiting calls onPause and exited calls onStop. The constructor
 * enables full screen on the window and registers the handler, so building it wires both.
 */
package com.dorritix;

import com.apple.eawt.AppEvent;
import com.apple.eawt.FullScreenListener;
import com.apple.eawt.FullScreenUtilities;

import java.awt.Window;

public final class FullScreenHandler implements FullScreenListener {
	private final LifecycleListener target;

	public FullScreenHandler(LifecycleListener listener, Window window) {
		this.target = listener;
		FullScreenUtilities.setWindowCanFullScreen(window, true);
		FullScreenUtilities.addFullScreenListenerTo(window, this);
	}

	public void windowEnteringFullScreen(AppEvent.FullScreenEvent event) {
		this.target.onStart();
	}

	public void windowEnteredFullScreen(AppEvent.FullScreenEvent event) {
		this.target.onResume();
	}

	public void windowExitingFullScreen(AppEvent.FullScreenEvent event) {
		this.target.onPause();
	}

	public void windowExitedFullScreen(AppEvent.FullScreenEvent event) {
		this.target.onStop();
	}
}
