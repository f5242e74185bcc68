package app.login;

// used internally by the welcome message window
class WelcomeLinkListener implements javax.swing.event.HyperlinkListener
  {
  /**
   * Relays hyperlink events to the welcome dialog's openLink.
   */
  final WelcomeDialog dialog;

  WelcomeLinkListener(WelcomeDialog dialog)
    {
    this.dialog = dialog;
    }

  @Override
  public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent evt)
    {
    // Every event is forwarded; openLink acts only on activation.
    dialog.openLink(evt);
    }
  }
