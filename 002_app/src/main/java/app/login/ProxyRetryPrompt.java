/*
 * Builds and shows a warning sheet over the owning LoginPanel with a retry message, a
 * proxy-settings button and an offline-login button, then routes the user's choice back to that
 * panel. show() calls run() directly on the Swing event thread and otherwise queues it there,
 * since run() creates and shows Swing components. The chosen path is recorded in proxyChosen,
 * loginChosen or selectedOption, and each handler disposes the dialog after acting on the owner.
 */
package app.login;

import com.dorritix.richtext.CancelableDialog;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.OptionPaneCallback;
import com.dorritix.ui.widgets.ButtonStyle;
import com.dorritix.ui.color.StyledButton;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

class ProxyRetryPrompt implements OptionPaneCallback, ActionListener, Runnable {

  /** Blue button in the retry panel that opens the proxy settings. */
  StyledButton proxyLabel;

  /** Blue button in the retry panel that switches to offline login. */
  StyledButton loginLabel;

  boolean proxyChosen;
  boolean loginChosen;
  CancelableDialog dialog;
  int selectedOption;
  final LoginPanel owner;

  ProxyRetryPrompt(LoginPanel owner) {
    super();
    this.owner = owner;
    proxyLabel = new StyledButton(ButtonStyle.NORMAL, 16);
    loginLabel = new StyledButton(ButtonStyle.NORMAL, 16);
    proxyChosen = false;
    loginChosen = false;
    selectedOption = 0;
  }

  public boolean isDialogShowing()
  {
    // Also true while dialog is still null, that is before run() has built it, so a queued prompt
    // already counts as showing.
    return dialog == null || dialog.isVisible();
  }

  public void show() {
    if (SwingUtilities.isEventDispatchThread()) {
      run();
    }
    else {
      SwingUtilities.invokeLater(this);
    }
  }

  public void run()
  {
    proxyLabel.setHorizontalAlignment(SwingConstants.LEADING);
    loginLabel.setHorizontalAlignment(SwingConstants.LEADING);
    proxyLabel.setForeground(Color.BLUE);
    loginLabel.setForeground(Color.BLUE);
    proxyLabel.setText(owner.resources.getString("Change_Proxy_Settings")); //$NON-NLS-1$
    loginLabel.setText(owner.resources.getString("LoginOffline")); //$NON-NLS-1$
    Object[] labels = new Object[3];
    labels[0] = owner.resources.getString("Failed_to_receive_response_from_server_Retry"); //$NON-NLS-1$
    labels[1] = proxyLabel;
    labels[2] = loginLabel;
    // The offline button is hidden when the owner's offline user combo has no entries, since there
    // is no one to log in as.
    if (owner.offlineUserCombo.getItemCount() == 0) {
      loginLabel.setVisible(false);
    }
    proxyLabel.addActionListener(this);
    loginLabel.addActionListener(this);
    dialog = DialogUtils.create(owner,
                                labels,
                                owner.resources.getString("Warning"),
                                0,
                                3,
                                null,
                                null,
                                null,
                                0, this).getDialog();
    dialog.pack();
    dialog.setLocationRelativeTo(owner);
    dialog.showSheet(null, false);
  }

  public void actionPerformed(ActionEvent aEvent)
  {
    if (aEvent.getSource() == proxyLabel) {
      proxyChosen = true;
      // Reconnects only when showProxyDialog returns false; on true no connection is started here.
      if (!owner.showProxyDialog()) {
        owner.connectInBackground(false);
      }
      dialog.dispose();
    }
    else {
      loginChosen = true;
      // Switches the owner to card 3 with status -1 instead of reconnecting.
      owner.status = -1;
      owner.showCard(3);
      dialog.dispose();
    }
  }

  @Override
  public void onOptionSelected(int aSelectedValue, int aSelectedOption)
  {
    selectedOption = aSelectedOption;
    // OK retries the background connection; any other option ends the login with finishLogin(0).
    if (aSelectedOption == JOptionPane.OK_OPTION) {
      owner.connectInBackground(false);
    }
    else {
      owner.finishLogin(0);
    }
    dialog.dispose();
  }

}
