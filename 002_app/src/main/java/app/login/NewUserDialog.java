package app.login;

import com.dorritix.richtext.CancelableDialog;
import com.dorritix.richtext.LafHelper;
import com.dorritix.dialogs.HeaderPanel;
import com.dorritix.dialogs.OkCancelPanel;
import com.dorritix.services.BrowserInterface;

import app.database.DatabaseSession;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import resources.FileStoreState;

/**
 * Dialog that holds the registration panel for creating a new user account.
 */
public class NewUserDialog extends CancelableDialog {


  /**
   * The panel that holds the registration form.
   */
  private  SignupPanel registrationPanel;

  /** Locale info resource bundle. */
  private ResourceBundle localeBundle;

  /**
   * Creates the registration dialog.
   *
   * @param parent the parent frame or null
   * @param modal whether we should be modal
   */
  public NewUserDialog(Frame parent, boolean modal, DatabaseSession session, BrowserInterface browser, String email)
  {
    super(parent, modal);
    // The bundle must define New_User_Registration and NewUserBanner, or getString throws
    // MissingResourceException.
    localeBundle = FileStoreState.BundleRegistry.getBundle("Resources/MainPackage/LocaleInfo"); //$NON-NLS-1$
    initialize2();
    // All three accessors below dereference this panel.
    registrationPanel = new  SignupPanel(this, session, browser, email);
    registrationPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    getContentPane().add(registrationPanel, BorderLayout.CENTER);
    setTitle(localeBundle.getString("New_User_Registration")); //$NON-NLS-1$
    // The constructor fails if /Icons/MessengerIn.png is not on the class path, because a null URL
    // cannot build an ImageIcon.
    HeaderPanel headerPanel = new HeaderPanel(null, localeBundle.getString("NewUserBanner"), new ImageIcon(getClass().getResource("/Icons/MessengerIn.png")));
    headerPanel.setFullWidth(true);
    getContentPane().add(headerPanel, BorderLayout.NORTH);
    OkCancelPanel okCancelPanel = new OkCancelPanel(this, false);
    getContentPane().add(okCancelPanel, BorderLayout.SOUTH);
    LafHelper.positionWindow(this, true, true);
  }

  private void initialize2()
  {
  }

  /**
   * Returns the user name entered for the new account.
   *
   * @return the future user's name
   */
  public String getEmail()
  {
    return registrationPanel.userName;
  }

  /**
   * Returns the password for the future user.
   *
   * @return the future user's password
   */
  public char[] getPasswordChars()
  {
    // Returns the panel's own array reference, not a copy.
    return registrationPanel.password;
  }

  @Override
  public boolean isCancelable()
  {
    // Every call runs registration as a side effect and reports true no matter what register()
    // did.
    registrationPanel.register();
    return true;
  }

}
