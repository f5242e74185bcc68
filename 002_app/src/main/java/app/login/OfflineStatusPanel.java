/*
 * Shows a banner with a connection-status message, a Reconnect button and an optional Work Offline
 * button. The buttons are bound to localized actions whose commands come back to actionPerformed,
 * which asks the shared session's connection manager either to leave offline mode, to reconnect,
 * or to go offline. Each time the panel is made visible, setVisible reads the session's offline
 * flag and updateControls picks the message and decides whether Work Offline shows. refresh lets
 * callers pass the flag in directly.
 */
package app.login;

import app.database.DatabaseSession;
import com.dorritix.border.BorderFactory2;
import com.dorritix.core.AbstractApplication;
import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.SizedLabel;
import com.dorritix.ui.widgets.ButtonStyle;
import com.dorritix.ui.color.StyledButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

/**
 * Manages a panel that tells the user that they are working offline and
 * provides a Reconnect button to attempt to go online.
 */
public class OfflineStatusPanel extends LayoutPanel implements ActionListener {
   private StyledButton workOfflineButton;
   private JPanel buttonPanel;
   private JLabel messageLabel;
   private StyledButton reconnectButton;

   private DatabaseSession globalPool;
   private AbstractApplication application;

   /**
    * buildUi has to run before the buttons are added at the end, because it creates buttonPanel.
    */
   public OfflineStatusPanel(AbstractApplication application, boolean showWorkOfflineButton) {
      super(true);

      buildUi();

      setBorder(new CompoundBorder(BorderFactory2.createOuterBorder(), BorderFactory.createEmptyBorder(5, 10, 5, 10)));

      this.application = application;
      // The application's global pool is assumed to be a DatabaseSession; any other type fails
      // this cast.
      this.globalPool = (DatabaseSession) application.getGlobalPool();

      // Actions:
      reconnectButton = new StyledButton(ButtonStyle.NORMAL, 16);
      workOfflineButton = new StyledButton(ButtonStyle.NORMAL, 16);

      reconnectButton.setAction(ActionFactory.getOrCreate("Resources/MainPackage/LocaleInfo", "Reconnect", "ReconnectAction", this));
      reconnectButton.setForeground(Color.blue);
      workOfflineButton.setAction(ActionFactory.getOrCreate("Resources/MainPackage/LocaleInfo", "Work_Offline", "WorkOfflineAction", this));
      workOfflineButton.setForeground(Color.blue);

      // Layout:
      buttonPanel.add(reconnectButton);
      // This flag only decides whether the button is added at all. Whether an added button is
      // visible is decided later, in updateControls.
      if (showWorkOfflineButton) {
         buttonPanel.add(workOfflineButton);
      }
   }

   public void actionPerformed(ActionEvent event) {
      String actionCommand = event.getActionCommand();
      if (actionCommand == "ReconnectAction") {
         // If the session is working offline, Reconnect only clears the offline flag. Otherwise
         // the banner is hidden first and then a reconnect is requested.
         if (globalPool.isWorkingOffline()) {
            globalPool.getConnectionManager().setWorkingOffline(false);
         } else {
            setVisible(false);
            globalPool.getConnectionManager().reconnect(false);
         }
      } else if (actionCommand == "WorkOfflineAction") {
         // Work Offline does nothing if the session is already offline. Otherwise it hides its own
         // button and switches the session to offline mode.
         if (globalPool.isWorkingOffline()) {
            return;
         }
         workOfflineButton.setVisible(false);
         globalPool.getConnectionManager().setWorkingOffline(true);
      }
   }

   public void refresh(boolean offline) {
      updateControls(offline);
   }

   private void updateControls(boolean offline) {
      // Work Offline is visible only when all three hold: the session is online, the user passes
      // the gold-user check and local caching is enabled.
      workOfflineButton.setVisible(!offline &&
            application.getUserPreferenceData().isGoldUser("GOLD1", false, null, null)
            && globalPool.isLocalCachingEnabled());
      // The message key differs depending on whether the user chose to work offline or the
      // connection was lost.
      String tip = "You_are_currently_disconnected.";
      if (offline) {
         tip = "CurrentlyWorkingOfflineMessage";
      }
      ((SizedLabel) messageLabel).setTextKey("Resources/MainPackage/LocaleInfo", tip);
   }

   @Override
   public void setVisible(boolean b) {
      super.setVisible(b);
      // Controls are refreshed only when the panel is shown, so they always match the session at
      // that moment. Hiding the panel leaves them untouched.
      if (b) {
         updateControls(globalPool.isWorkingOffline());
      }
   }

   private void buildUi() {
      messageLabel = new SizedLabel();
      buttonPanel = new LayoutPanel();
      setBackground(new Color(255, 255, 204));
      setLayout(new BorderLayout());

      // The message sits at the leading edge, and the buttons fill the rest of the panel.
      add(messageLabel, BorderLayout.BEFORE_LINE_BEGINS);

      buttonPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));
      add(buttonPanel, BorderLayout.CENTER);
   }
}
