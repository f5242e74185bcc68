/*
 * Forwards the preview window's open and closing events to the dialog, which shows the first page
 * on open and releases its preview on close.
 */
package app.login;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PreviewWindowListener extends WindowAdapter {

    final PrintPreviewDialog owner;

    PreviewWindowListener(PrintPreviewDialog owner) {
        this.owner = owner;
    }

    public void windowOpened(WindowEvent evt) {
        owner.onWindowOpened(evt);
    }

    public void windowClosing(WindowEvent evt) {
        owner.onWindowClosing(evt);
    }
}
