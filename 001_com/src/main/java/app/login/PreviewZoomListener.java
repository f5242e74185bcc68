/*
 * Relays every zoom slider change to the owning dialog, which rescales the preview and updates the
 * percentage label.
 */
package app.login;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PreviewZoomListener implements ChangeListener {

    final PrintPreviewDialog owner;

    PreviewZoomListener(PrintPreviewDialog dialog) {
        owner = dialog;
    }

    public void stateChanged(ChangeEvent evt) {
        owner.onZoomChanged(evt);
    }
}
