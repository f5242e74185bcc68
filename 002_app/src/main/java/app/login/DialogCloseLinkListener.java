/*
 * Hyperlink listener for a WelcomeDialog's pane; it forwards every event to the dialog's
 * handleHyperlink, which acts only on activated links.
 */
package app.login;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class DialogCloseLinkListener
implements HyperlinkListener {
    final WelcomeDialog dialog;

    DialogCloseLinkListener(WelcomeDialog welcomeDialog) {
        this.dialog = welcomeDialog;
    }

    public void hyperlinkUpdate(HyperlinkEvent event) {
        this.dialog.handleHyperlink(event);
    }
}
