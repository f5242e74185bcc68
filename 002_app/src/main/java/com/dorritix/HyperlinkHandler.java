/*
 * Passes each hyperlink event, of any type, to the dialog's openLink.
 */
package com.dorritix;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HyperlinkHandler implements HyperlinkListener {
   final AboutDialog dialog;

   HyperlinkHandler(AboutDialog dialog) {
      this.dialog = dialog;
   }

   public void hyperlinkUpdate(HyperlinkEvent event) {
      this.dialog.openLink(event);
   }
}
