/*
 * Hyperlink listener for a FileStoreCheckDialog's pane; it forwards every event to the dialog's
 * handleHyperlink, which acts only on activated links.
 */
package app.login;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class DialogLinkListener implements HyperlinkListener {
    final FileStoreCheckDialog dialog;

    DialogLinkListener(FileStoreCheckDialog fileStoreCheckDialog) {
        this.dialog = fileStoreCheckDialog;
    }

    public void hyperlinkUpdate(HyperlinkEvent event) {
        this.dialog.handleHyperlink(event);
    }
}
