/*
 * Collects a proxy user name, a password and a remember period in minutes. Callers construct it,
 * prefill it through fillCredentials, optionally retitle it, then call setVisible. For a modal
 * dialog that call blocks until it closes. If the OK path ran isCancelable, the public fields
 * userName, password and rememberMinutes then hold the entered values and the dialog is marked
 * dismissible. The form is built once in initComponents, and the constructor then fixes the
 * spinner range and adds the button row.
 */
package app.proxy;

import com.dorritix.richtext.CancelableDialog;
import com.dorritix.richtext.FixedWidthSpinner;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.SectionHeader;
import com.dorritix.dialogs.OkCancelPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import resources.BundleRegistry;

/**
 * Asks for a proxy user name and password and for how many minutes to remember them.
 */
public class ProxyAuthDialog extends CancelableDialog {

  /**
   * Set only in isCancelable, so it stays null when the dialog closes by any other route.
   */
  public String userName;

  /**
   * Filled from JPasswordField.getPassword, which returns a new char array on each call.
   */
  public char[] password;

  private ResourceBundle bundle = BundleRegistry.getBundle("Resources/MainPackage/LocaleInfo");

  /**
   * Read from the spinner on OK. The credential handlers treat 0 as "do not cache".
   */
  public int rememberMinutes = 0;

  private JLabel rememberLabel;

  private JLabel minutesLabel;

  private JLabel passwordLabel;

  private JLabel userNameLabel;

  private JPanel mainPanel;

  private JPanel formPanel;

  private JPasswordField passwordField;

  private JSpinner rememberSpinner;

  private JTextField userNameField;

  private SectionHeader headerBanner;

  /**
   * Creates new ProxyAuthDialog
   */
  public ProxyAuthDialog(Frame parent, boolean modal) {
    super(parent, modal);
    initComponents();

    // Replaces the spinner's model after initComponents: initial value 15, range 0 to 120, step 1.
    // The cap keeps the callers' int product minutes * 60000 small, since 120 * 60000 = 7200000.
    rememberSpinner.setModel(new SpinnerNumberModel(15, 0, 120, 1));

    // The buttons go in the south region, below the form that initComponents placed in the center.
    final OkCancelPanel panel = new OkCancelPanel(this, false);
    getContentPane().add(panel, BorderLayout.SOUTH);

    LafHelper.positionWindow(this, true, true);
  }

  /**
   * Updates the window title and the header banner together so they show the same text. Passing
   * false disables the remember spinner.
   */
  public void setTitleAndRememberEnabled(String title, boolean rememberEnabled) {
    setTitle(title);
    headerBanner.setTitle(title);
    rememberSpinner.setEnabled(rememberEnabled);
  }

  /**
   * Must be called before setVisible, because a modal dialog blocks the caller until it closes.
   * The int is boxed to Integer, the same type as the values of the spinner model.
   */
  public void fillCredentials(String username, String password, int rememberPwd) {
    userNameField.setText(username);
    passwordField.setText(password);
    rememberSpinner.setValue(rememberPwd);
  }

  /**
   * This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {
    // All components are created before layout starts. The spinner begins as FixedWidthSpinner(0)
    // and only gets its real model in the constructor.
    mainPanel = new JPanel();
    formPanel = new JPanel();
    headerBanner = new SectionHeader();
    passwordField = new JPasswordField();
    userNameField = new JTextField();
    userNameLabel = new JLabel();
    passwordLabel = new JLabel();
    rememberLabel = new JLabel();
    rememberSpinner = new FixedWidthSpinner(0);
    minutesLabel = new JLabel();

    setTitle(bundle.getString("Proxy_Authentication"));

    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

    formPanel.setLayout(new GridBagLayout());

    headerBanner.setTitle(bundle.getString("Proxy_Authentication"));

    // The form grid puts the banner in row 1 across all columns, the user name in row 2 and the
    // password in row 3. Row 5 holds the remember label over columns 1-2, the spinner in column 3
    // and "minutes" in column 4. Labels sit in column 1 and fields run from column 2 to the end.
    // Rows 0 and 4 hold nothing, so GridBagLayout gives them no height.
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx    = 0;
    gridBagConstraints1.gridy    = 1;
    gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints1.fill    = GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.weightx  = 1.0;
    gridBagConstraints1.insets   = new Insets(10, 10, 0, 10);
    formPanel.add(headerBanner, gridBagConstraints1);

    // The password field gets 20 columns plus ipadx 50, while the user name field relies on its
    // ipadx and weight instead.
    passwordField.setColumns(20);

    GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.gridx    = 2;
    gridBagConstraints2.gridy    = 3;
    gridBagConstraints2.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints2.fill    = GridBagConstraints.HORIZONTAL;
    gridBagConstraints2.ipadx    = 50;
    gridBagConstraints2.anchor   = GridBagConstraints.WEST;
    gridBagConstraints2.insets   = new Insets(10, 10, 0, 10);
    formPanel.add(passwordField, gridBagConstraints2);

    // With only one column, the field's preferred width comes mostly from ipadx 100, and the
    // weightx of 0.7 lets it take extra width.
    userNameField.setColumns(1);

    GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.gridx    = 2;
    gridBagConstraints3.gridy    = 2;
    gridBagConstraints3.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints3.fill    = GridBagConstraints.HORIZONTAL;
    gridBagConstraints3.ipadx    = 100;
    gridBagConstraints3.anchor   = GridBagConstraints.WEST;
    gridBagConstraints3.weightx  = 0.7;
    gridBagConstraints3.insets   = new Insets(10, 10, 0, 10);
    formPanel.add(userNameField, gridBagConstraints3);

    // setLabelFor ties each label to its field, so the label's mnemonic moves focus there and
    // assistive tools read them as a pair.
    userNameLabel.setLabelFor(userNameField);
    userNameLabel.setText(bundle.getString("User_Name:"));

    GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
    gridBagConstraints4.gridx   = 1;
    gridBagConstraints4.gridy   = 2;
    gridBagConstraints4.anchor  = GridBagConstraints.WEST;
    gridBagConstraints4.insets  = new Insets(8, 20, 0, 0);
    formPanel.add(userNameLabel, gridBagConstraints4);

    passwordLabel.setLabelFor(passwordField);
    passwordLabel.setText(bundle.getString("Password:"));

    GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
    gridBagConstraints5.gridx   = 1;
    gridBagConstraints5.gridy   = 3;
    gridBagConstraints5.anchor  = GridBagConstraints.WEST;
    gridBagConstraints5.insets  = new Insets(10, 20, 0, 0);
    formPanel.add(passwordLabel, gridBagConstraints5);

    rememberLabel.setText(bundle.getString("Remember_password_for"));

    GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
    gridBagConstraints6.gridx   = 1;
    gridBagConstraints6.gridy   = 5;
    gridBagConstraints6.gridwidth = 2;
    gridBagConstraints6.anchor  = GridBagConstraints.WEST;
    gridBagConstraints6.insets  = new Insets(10, 20, 10, 0);
    formPanel.add(rememberLabel, gridBagConstraints6);

    GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
    gridBagConstraints7.gridx   = 3;
    gridBagConstraints7.gridy   = 5;
    gridBagConstraints7.anchor  = GridBagConstraints.WEST;
    gridBagConstraints7.insets  = new Insets(10, 5, 10, 0);
    formPanel.add(rememberSpinner, gridBagConstraints7);

    minutesLabel.setText(bundle.getString("minutes"));

    GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
    gridBagConstraints8.gridx   = 4;
    gridBagConstraints8.gridy   = 5;
    gridBagConstraints8.anchor  = GridBagConstraints.WEST;
    gridBagConstraints8.insets  = new Insets(10, 5, 10, 0);
    formPanel.add(minutesLabel, gridBagConstraints8);

    mainPanel.add(formPanel);

    getContentPane().add(mainPanel, BorderLayout.CENTER);
  }

  /**
   * Stores the entered values and closes the dialog.
   *
   * @return always true
   */
  @Override
  public boolean isCancelable() {
    // Copies the three inputs into the public fields, marks the dialog dismissible so callers can
    // tell OK from cancel, then closes it. Reading the spinner value as a Number avoids depending
    // on its exact boxed type.
    userName    = userNameField.getText();
    password    = passwordField.getPassword();
    rememberMinutes  = ((Number) rememberSpinner.getValue()).intValue();
    setDismissible(true);
    closeDialog();
    return true;
  }
}
