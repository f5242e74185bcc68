/*
 * Shows the warning for a login attempt that got no reply from the server: an option pane with the
 * standard choices and two link-style buttons, one to change proxy settings and one to log in
 * offline. show may be called from any thread, because run, which builds the dialog, is always
 * executed on the event dispatch thread. A button click sets proxyChosen or offlineChosen before
 * the dialog is disposed, and onChoice does nothing once either flag is set, so a button action is
 * not followed by a second action from the pane.
 */
package app.login;

import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.SelectionListener;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.widgets.ButtonStyle;
import com.dorritix.ui.widgets.ToolButton;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

class ProxyWarning implements SelectionListener, ActionListener, Runnable {
   final LoginPanel owner;
   ToolButton proxyButton;
   ToolButton offlineButton;
   boolean proxyChosen = false;
   boolean offlineChosen = false;
   SheetDialog dialog;
   int choice = 0;

   ProxyWarning(LoginPanel mainFrame) {
      this.owner = mainFrame;
      this.proxyButton = new ToolButton(ButtonStyle.NORMAL, 16);
      this.offlineButton = new ToolButton(ButtonStyle.NORMAL, 16);
   }

   /**
    * Also reports open before run has created the dialog, so a pending show counts as open.
    */
   public boolean isOpen() {
      return this.dialog == null || this.dialog.isVisible();
   }

   public void show() {
      if (SwingUtilities.isEventDispatchThread()) {
         this.run();
      } else {
         SwingUtilities.invokeLater(this);
      }

   }

   @Override
   public void run() {
      this.proxyButton.setHorizontalAlignment(SwingConstants.LEADING);
      this.offlineButton.setHorizontalAlignment(SwingConstants.LEADING);
      this.proxyButton.setForeground(Color.BLUE);
      this.offlineButton.setForeground(Color.BLUE);
      this.proxyButton.setText(this.owner.bundle.getString("Change_Proxy_Settings"));
      this.offlineButton.setText(this.owner.bundle.getString("LoginOffline"));
      Object[] message = new Object[]{this.owner.bundle.getString("Failed_to_receive_response_from_server_Retry"), this.proxyButton, this.offlineButton};
      // offline login needs at least one known user
      if (this.owner.userNameCombo.getItemCount() == 0) {
         this.offlineButton.setVisible(false);
      }

      this.proxyButton.addActionListener(this);
      this.offlineButton.addActionListener(this);
      // Passing this object as the SelectionListener sends the pane's answer to onChoice.
      this.dialog = OptionDialogPane.createDialog(this.owner, message, this.owner.bundle.getString("Warning"), 0, 3, null, null, null, 0, this).getDialog();
      this.dialog.pack();
      this.dialog.setLocationRelativeTo(this.owner);
      this.dialog.showAttached(null, false);
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      if (event.getSource() == this.proxyButton) {
         this.proxyChosen = true;
         // If showProxyDialog returns false, the login is restarted here without a proxy change;
         // otherwise no new login is started from this method.
         if (!this.owner.showProxyDialog()) {
            this.owner.startLogin(false);
         }

         this.dialog.dispose();
      } else {
         this.offlineChosen = true;
         // loginResult is set to -1 before the owner switches to the offline panel.
         this.owner.loginResult = -1;
         this.owner.showPanel(LoginPanel.MODE_OFFLINE);
         this.dialog.dispose();
      }

   }

   @Override
   public void onChoice(int index, int choice) {
      if (!this.proxyChosen && !this.offlineChosen) {
         // Choice 0 restarts the login; any other index calls setLoginMode(0). The index is stored
         // in choice for later reading.
         this.choice = choice;
         if (choice == 0) {
            this.owner.startLogin(false);
         } else {
            this.owner.setLoginMode(0);
         }

         this.dialog.dispose();
      }
   }
}
