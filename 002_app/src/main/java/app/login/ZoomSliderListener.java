/*
 * Relays every zoom slider change to the owning PrintPreviewDialog's onZoomChanged, which rescales
 * the preview.
 */
package app.login;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ZoomSliderListener implements ChangeListener {
	
	final PrintPreviewDialog owner;
	ZoomSliderListener(PrintPreviewDialog owner) {
		this.owner = owner;
	}

	public void stateChanged(ChangeEvent e) {
		owner.onZoomChanged(e);
	}
}
