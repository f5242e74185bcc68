/*
 * Sheet dialog for registering a new account: a NewUserPanel fills the centre, a banner sits above
 * it and a button panel below, and the window is centred. When the sheet asks whether it may
 * proceed, the panel's submit validates the form and may start a background registration;
 * RegistrationTask closes the dialog once that succeeds. After closing, the caller reads the
 * submitted name and password back through the getters, which return the panel's fields.
 */
package app.login;

import com.dorritix.services.BrowserInterface;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.SwingHelper;
import com.dorritix.dialogs.HeaderPanel;
import com.dorritix.table2.DialogButtonPanel;

import app.db.RecordSetPool;

import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import resources.AppResources;

public class NewUserDialog extends SheetDialog {
   private final NewUserPanel panel;
   private final ResourceBundle bundle;

   public NewUserDialog(Frame owner, boolean modal, RecordSetPool sessionPool, BrowserInterface browser, String helpUrl) {
      super(owner, modal);
      this.bundle = AppResources.Messages.getBundle("Resources/MainPackage/LocaleInfo");
      this.init();
      this.panel = new NewUserPanel(this, sessionPool, browser, helpUrl);
      this.panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      this.getContentPane().add(this.panel, "Center");
      this.setTitle(this.bundle.getString("New_User_Registration"));
      HeaderPanel bannerInfo = new HeaderPanel(null, this.bundle.getString("NewUserBanner"), new ImageIcon(this.getClass().getResource("/Icons/MessengerIn.png")));
      bannerInfo.setFullWidth(true);
      this.getContentPane().add(bannerInfo, "North");
      DialogButtonPanel buttonPanel = new DialogButtonPanel(this, false);
      this.getContentPane().add(buttonPanel, "South");
      SwingHelper.centerWindow(this, true, true);
   }

   private void init() {
   }

   public String getUserName() {
      return this.panel.userName;
   }

   public char[] getPassword() {
      return this.panel.password;
   }

   /**
    * Returns true in every case; validation errors are reported by the panel itself, and closing
    * on success happens later from RegistrationTask.
    */
   @Override
   public boolean canShowSheet() {
      this.panel.submit();
      return true;
   }
}
