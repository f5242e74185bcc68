/*
 * Forwards the preview window's opened and closing events to the owning PrintPreviewDialog, which
 * performs the actual setup and teardown.
 */
package app.login;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Listener for window events.
 */
class PreviewWindowListener extends WindowAdapter {
	
	final PrintPreviewDialog owner;
	PreviewWindowListener(PrintPreviewDialog owner) {
		this.owner = owner;
	}

	@Override
	public void windowOpened(WindowEvent e) {
		owner.onWindowOpened(e);
	}
	
	@Override
	public void windowClosing(WindowEvent e) {
		owner.onWindowClosing(e);
	}
}
