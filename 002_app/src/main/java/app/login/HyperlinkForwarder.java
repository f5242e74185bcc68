/*
 * Passes every hyperlink event from a TipOfTheDayDialog's pane to that dialog's onHyperlink.
 */
package app.login;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HyperlinkForwarder
implements HyperlinkListener {
    final TipOfTheDayDialog owner;

    HyperlinkForwarder(TipOfTheDayDialog owner) {
        this.owner = owner;
    }

    public void hyperlinkUpdate(HyperlinkEvent event) {
        this.owner.onHyperlink(event);
    }
}
