/*
 * Forwards each hyperlink event from the tip pane to TipDialog.openLink, which acts only on
 * activations.
 */
package app.login;

// used internally by the tip dialog
class TipLinkListener implements javax.swing.event.HyperlinkListener
  {
  final TipDialog dialog;

  TipLinkListener(TipDialog dialog)
    {
    this.dialog = dialog;
    }

  @Override
  public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent evt)
    {
    dialog.openLink(evt);
    }
  }
