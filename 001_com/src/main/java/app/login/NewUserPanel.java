/*
 * Registration form that gathers account, password-recovery and search-profile details, checks
 * them in a fixed order and, once every check passes, builds a carriage-return-separated request
 * that a RegistrationTask sends in the background through the session pool. The owning SheetDialog
 * drives submit; each failed check shows a warning, focuses a field and returns without building
 * anything. While the task runs, a busy overlay covers the dialog as its glass pane and a wait
 * cursor is set; the task clears both and then either shows the server's errors or closes the
 * dialog. userName and password stay filled in for the dialog to read afterwards.
 */
package app.login;

import com.dorritix.services.BrowserInterface;
import com.dorritix.ui.ComboBase;
import com.dorritix.ui.FixedWidthTextField;
import com.dorritix.ui.ObjectListModel;
import com.dorritix.ui.SheetDialog;
import com.dorritix.richtext.UserViewStyle;
import com.dorritix.ui.StyledLabel;
import com.dorritix.ui.TitledSeparatorPanel;
import com.dorritix.richtext.BusyOverlay;
import com.dorritix.ui.widgets.ToolButton;
import com.dorritix.utils.StringUtils;
import org.apache.commons.validator.routines.EmailValidator;

import app.db.RecordSetPool;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import resources.AppResources;

public class NewUserPanel extends JPanel implements ActionListener {
   final SheetDialog dialog;
   final ResourceBundle bundle;
   final RecordSetPool session;
   private final BrowserInterface browser;
   private final String helpUrl;
   /**
    * Set by submit from the trimmed user name field, even when a later check fails.
    */
   String userName;
   /**
    * Holds the password field's characters until the confirmation check, after which submit
    * replaces them with the confirmation field's characters; the dialog returns whatever is here.
    */
   char[] password;
   /**
    * The four search-profile boxes go into the request as one comma-separated list of 1 and 0 in
    * the order name, handle, email, partial name; the first three start selected.
    */
   private JCheckBox nameCheck;
   private JCheckBox handleCheck;
   private JCheckBox emailCheck;
   private JCheckBox partialNameCheck;
   private JLabel emailLabel;
   private JTextField emailField;
   private JLabel firstNameLabel;
   private JTextField firstNameField;
   private JPanel detailPanel;
   private JPanel searchPanel;
   private JLabel languageLabel;
   private JTextField lastNameField;
   private JLabel lastNameLabel;
   private JTextField secretAnswerField;
   private JComboBox languageCombo;
   private JPasswordField passwordField;
   private JPasswordField confirmPasswordField;
   private JLabel passwordLabel;
   private JLabel confirmPasswordLabel;
   private JLabel secretAnswerLabel;
   private JLabel secretQuestionLabel;
   private JComboBox secretQuestionCombo;
   private JButton translateButton;
   private JLabel userNameLabel;
   private JTextField userNameField;
   private TitledSeparatorPanel requiredInfoHeader;
   private TitledSeparatorPanel recoveryHeader;
   private TitledSeparatorPanel searchProfileHeader;
   private TitledSeparatorPanel userDetailHeader;

   /**
    * The bundle has to be loaded before initComponents, which takes every label text from it; the
    * other fields are set after the layout is built.
    */
   public NewUserPanel(SheetDialog dialog, RecordSetPool session, BrowserInterface browser, String helpUrl) {
      this.bundle = AppResources.Messages.getBundle("Resources/MainPackage/LocaleInfo");
      this.initComponents();
      this.dialog = dialog;
      // The request carries the selected index of this list, so the order English, French, Other
      // gives the values 0, 1 and 2.
      ObjectListModel l = new ObjectListModel(new String[]{this.bundle.getString("English"), this.bundle.getString("French"), this.bundle.getString("Other")}, true);
      this.languageCombo.setModel(l);
      l = new ObjectListModel(AppResources.Messages.getStringArray("NewUserSecretQuestionText"), true);
      this.secretQuestionCombo.setModel(l);
      // Clicks on the translate button reach actionPerformed, which tells them apart by this
      // command string.
      this.translateButton.setActionCommand("HelpTranslateAction");
      this.translateButton.addActionListener(this);
      this.session = session;
      this.browser = browser;
      this.helpUrl = helpUrl;
   }

   /**
    * Checks run in this order: user name at least 5 characters after trimming, no '@' in it,
    * password at least 5 characters, confirmation matching, first name, last name and secret
    * answer non-empty, then a valid email. For example a name typed as "  abcd " trims to "abcd",
    * 4 characters, and is rejected at the first check.
    */
   public void submit() {
      this.userName = this.userNameField.getText().trim();
      if (this.userName.length() < 5) {
         JOptionPane.showMessageDialog(this, this.bundle.getString("User_name_can_not_be_less_then_5_characters"), this.bundle.getString("Error"), JOptionPane.WARNING_MESSAGE);
         this.userNameField.requestFocus();
      } else if (this.userName.indexOf(64) != -1) {
         JOptionPane.showMessageDialog(this, this.bundle.getString("User_name_can_not_contain_the_characters..."), this.bundle.getString("Error"), JOptionPane.WARNING_MESSAGE);
         this.userNameField.requestFocus();
      } else {
         this.password = this.passwordField.getPassword();
         // The length counts chars and the password is not trimmed, so five spaces pass this
         // check.
         if (this.password.length < 5) {
            JOptionPane.showMessageDialog(this, this.bundle.getString("Password_can't_be_less_than_5_characters"), this.bundle.getString("Error"), JOptionPane.WARNING_MESSAGE);
            this.passwordField.requestFocus();
         } else {
            // the password and its confirmation are compared by their hashes
            String passwordHash = StringUtils.md5Hex(StringUtils.charsToBytes(this.password, 0, this.password.length, "UTF-8"), null);
            // From here on password holds the confirmation field's characters, which have just
            // matched the first entry and are what the request carries.
            this.password = this.confirmPasswordField.getPassword();
            if (!passwordHash.equals(StringUtils.md5Hex(StringUtils.charsToBytes(this.password, 0, this.password.length, "UTF-8"), null))) {
               JOptionPane.showMessageDialog(this, this.bundle.getString("Confirm_password_not_correct"), this.bundle.getString("Error"), JOptionPane.WARNING_MESSAGE);
               this.confirmPasswordField.requestFocus();
            } else {
               String firstName = this.firstNameField.getText().trim();
               String lastName = this.lastNameField.getText().trim();
               String secretAnswer = this.secretAnswerField.getText().trim();
               // All three are trimmed and must be non-empty; if any is blank, focus goes to the
               // first name field whichever one it was.
               if (firstName.length() != 0 && lastName.length() != 0 && secretAnswer.length() != 0) {
                  String email = this.emailField.getText().trim();
                  // EmailValidator from Apache Commons rejects an empty string, so the email field
                  // is effectively required as well.
                  if (!EmailValidator.getInstance().isValid(email)) {
                     JOptionPane.showMessageDialog(this, this.bundle.getString("Email_is_not_valid"), this.bundle.getString("Error"), JOptionPane.WARNING_MESSAGE);
                     this.emailField.requestFocus();
                  } else {
                     // The wait cursor stays on until RegistrationTask resets it in
                     // runSwingUpdate.
                     this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                     // registration request, one field per line separated by carriage returns
                     StringBuilder builder = new StringBuilder();
                     builder.append("V1").append('\r');
                     builder.append('0').append('\r');
                     builder.append(this.userName).append('\r');
                     builder.append(new String(this.password)).append('\r');
                     // The password is written twice, in the two fields right after the user name.
                     builder.append(new String(this.password)).append('\r');
                     // The displayed question text is sent, not its position in the list.
                     builder.append(this.secretQuestionCombo.getSelectedItem().toString()).append('\r');
                     builder.append(secretAnswer).append('\r');
                     builder.append(email).append('\r');
                     builder.append(firstName).append('\r');
                     builder.append(lastName).append('\r');
                     // Blank fields are still written with their separator, so each later field
                     // keeps its place in the sequence.
                     builder.append("").append('\r');
                     builder.append("").append('\r');
                     // The four flags share one line; for example only name and email checked
                     // gives 1,0,1,0.
                     builder.append(this.nameCheck.isSelected() ? 1 : 0).append(',');
                     builder.append(this.handleCheck.isSelected() ? 1 : 0).append(',');
                     builder.append(this.emailCheck.isSelected() ? 1 : 0).append(',');
                     builder.append(this.partialNameCheck.isSelected() ? 1 : 0).append('\r');
                     builder.append(-1).append('\r');
                     // Index of the chosen entry in the English, French, Other list set up in the
                     // constructor.
                     builder.append(this.languageCombo.getSelectedIndex()).append('\r');
                     builder.append("").append('\r');
                     builder.append("").append('\r');
                     builder.append("0").append('\r');
                     builder.append("").append('\r');
                     builder.append("").append('\r');
                     // The overlay created here is the one the task hides again when it finishes.
                     RegistrationTask task = new RegistrationTask(this, builder, BusyOverlay.create(UserViewStyle.ROTATINGBARS, false));
                     // The overlay is installed and shown before the background call starts, so
                     // the dialog is covered for as long as the request is pending.
                     this.dialog.setGlassPane(task.glassPane);
                     task.glassPane.setVisible(true);
                     // submit returns at once; the outcome arrives later through the task's
                     // runSwingUpdate.
                     this.session.invokeInBackground(task);
                  }
               } else {
                  JOptionPane.showMessageDialog(this, this.bundle.getString("Fields_can_not_be_empty"), this.bundle.getString("Error"), JOptionPane.WARNING_MESSAGE);
                  this.firstNameField.requestFocus();
               }
            }
         }
      }
   }

   /**
    * Handles only the translate button's command: it opens helpUrl in the browser, and any failure
    * to build the URL or to show it is caught and dropped, so the user sees nothing.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      if (e.getActionCommand() == "HelpTranslateAction") {
         try {
            this.browser.showDocument(new URL(this.helpUrl), null);
         } catch (Throwable ignored) {
         }
      }

   }

   /**
    * Lays out the form on a GridBagLayout with labels in column 0 and inputs in column 2. Each add
    * gets a fresh GridBagConstraints, so no setting from one component carries over to the next.
    */
   private void initComponents() {
      this.userNameLabel = new StyledLabel();
      this.userNameField = new FixedWidthTextField();
      this.passwordLabel = new StyledLabel();
      this.passwordField = new JPasswordField();
      this.confirmPasswordLabel = new StyledLabel();
      this.confirmPasswordField = new JPasswordField();
      this.firstNameLabel = new StyledLabel();
      this.firstNameField = new FixedWidthTextField();
      this.lastNameLabel = new StyledLabel();
      this.lastNameField = new FixedWidthTextField();
      this.languageLabel = new JLabel();
      this.languageCombo = new ComboBase();
      this.secretQuestionLabel = new JLabel();
      this.secretQuestionCombo = new ComboBase();
      this.secretAnswerLabel = new StyledLabel();
      this.secretAnswerField = new FixedWidthTextField();
      this.emailLabel = new StyledLabel();
      this.emailField = new FixedWidthTextField();
      this.requiredInfoHeader = new TitledSeparatorPanel();
      this.recoveryHeader = new TitledSeparatorPanel();
      this.searchProfileHeader = new TitledSeparatorPanel();
      this.searchPanel = new JPanel();
      this.nameCheck = new JCheckBox();
      this.handleCheck = new JCheckBox();
      this.emailCheck = new JCheckBox();
      this.partialNameCheck = new JCheckBox();
      this.translateButton = new ToolButton();
      this.detailPanel = new JPanel();
      this.userDetailHeader = new TitledSeparatorPanel();
      // Rows 1, 6, 10 and 16 hold section headers and the fields sit between them; REMAINDER
      // stretches a header across all columns.
      this.setLayout(new GridBagLayout());
      this.userNameLabel.setText(this.bundle.getString("User_Name:"));
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 3;
      // LINE_END makes labels sit right next to their fields.
      constraints.anchor = GridBagConstraints.LINE_END;
      constraints.insets = new Insets(10, 20, 0, 0);
      this.add(this.userNameLabel, constraints);
      constraints = new GridBagConstraints();
      constraints.gridx = 2;
      constraints.gridy = 3;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      // This 0.5 weight and detailPanel's 0.5 in column 4 share out the spare width between the
      // input column and that spacer column.
      constraints.weightx = 0.5;
      constraints.insets = new Insets(10, 20, 0, 0);
      this.add(this.userNameField, constraints);
      this.passwordLabel.setText(this.bundle.getString("Password:"));
      constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 4;
      constraints.anchor = GridBagConstraints.LINE_END;
      constraints.insets = new Insets(10, 20, 0, 0);
      this.add(this.passwordLabel, constraints);
      // One column keeps the password field's preferred width small, so its width comes from the
      // HORIZONTAL fill and the column rather than from the field itself.
      this.passwordField.setColumns(1);
      constraints = new GridBagConstraints();
      constraints.gridx = 2;
      constraints.gridy = 4;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.anchor = GridBagConstraints.WEST;
      constraints.insets = new Insets(10, 20, 0, 0);
      this.add(this.passwordField, constraints);
      this.confirmPasswordLabel.setText(this.bundle.getString("Confirm_Password:"));
      constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 5;
      constraints.anchor = GridBagConstraints.LINE_END;
      constraints.insets = new Insets(10, 20, 0, 0);
      this.add(this.confirmPasswordLabel, constraints);
      this.confirmPasswordField.setColumns(1);
      constraints = new GridBagConstraints();
      constraints.gridx = 2;
      constraints.gridy = 5;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.anchor = GridBagConstraints.WEST;
      constraints.insets = new Insets(10, 20, 0, 0);
      this.add(this.confirmPasswordField, constraints);
      this.firstNameLabel.setText(this.bundle.getString("First_Name:"));
      constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 7;
      constraints.anchor = GridBagConstraints.LINE_END;
      constraints.insets = new Insets(10, 20, 0, 0);
      this.add(this.firstNameLabel, constraints);
      constraints = new GridBagConstraints();
      constraints.gridx = 2;
      constraints.gridy = 7;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.insets = new Insets(10, 20, 0, 0);
      this.add(this.firstNameField, constraints);
      this.lastNameLabel.setText(this.bundle.getString("Last_Name:"));
      constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 8;
      constraints.anchor = GridBagConstraints.LINE_END;
      constraints.insets = new Insets(10, 20, 0, 0);
      this.add(this.lastNameLabel, constraints);
      constraints = new GridBagConstraints();
      constraints.gridx = 2;
      constraints.gridy = 8;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.insets = new Insets(10, 20, 0, 0);
      this.add(this.lastNameField, constraints);
      this.languageLabel.setText(this.bundle.getString("Language:"));
      constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 9;
      constraints.anchor = GridBagConstraints.LINE_END;
      constraints.insets = new Insets(10, 20, 0, 0);
      this.add(this.languageLabel, constraints);
      constraints = new GridBagConstraints();
      constraints.gridx = 2;
      constraints.gridy = 9;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      // A column takes the largest weight of its cells, so this 1.0 makes column 2 grow more than
      // column 4 when the panel widens.
      constraints.weightx = 1.0;
      constraints.insets = new Insets(10, 20, 0, 0);
      this.add(this.languageCombo, constraints);
      this.secretQuestionLabel.setText(this.bundle.getString("Secret_Question:"));
      constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 11;
      constraints.anchor = GridBagConstraints.LINE_END;
      constraints.insets = new Insets(10, 20, 0, 0);
      this.add(this.secretQuestionLabel, constraints);
      constraints = new GridBagConstraints();
      constraints.gridx = 2;
      constraints.gridy = 11;
      // REMAINDER stretches the question combo from column 2 to the end of the row, past the
      // translate button's columns.
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.insets = new Insets(10, 20, 0, 10);
      this.add(this.secretQuestionCombo, constraints);
      this.secretAnswerLabel.setText(this.bundle.getString("Secret_Answer:"));
      constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 12;
      constraints.anchor = GridBagConstraints.LINE_END;
      constraints.insets = new Insets(10, 20, 0, 0);
      this.add(this.secretAnswerLabel, constraints);
      constraints = new GridBagConstraints();
      constraints.gridx = 2;
      constraints.gridy = 12;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.insets = new Insets(10, 20, 0, 11);
      this.add(this.secretAnswerField, constraints);
      this.emailLabel.setText(this.bundle.getString("Email:"));
      constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 13;
      constraints.anchor = GridBagConstraints.LINE_END;
      constraints.insets = new Insets(10, 20, 0, 0);
      this.add(this.emailLabel, constraints);
      constraints = new GridBagConstraints();
      constraints.gridx = 2;
      constraints.gridy = 13;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.insets = new Insets(10, 20, 0, 11);
      this.add(this.emailField, constraints);
      this.requiredInfoHeader.setTitle(this.bundle.getString("Required_User_Information"));
      constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 1;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.insets = new Insets(20, 10, 0, 10);
      this.add(this.requiredInfoHeader, constraints);
      this.recoveryHeader.setTitle(this.bundle.getString("Information_Needed_For_Password_Recovery"));
      constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 10;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.insets = new Insets(20, 10, 0, 10);
      this.add(this.recoveryHeader, constraints);
      this.searchProfileHeader.setTitle(this.bundle.getString("Public_Search_Profile"));
      constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 16;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.insets = new Insets(20, 10, 0, 10);
      this.add(this.searchProfileHeader, constraints);
      // GridLayout(1, 0) gives one row with as many equal-width cells as there are boxes, four
      // here.
      this.searchPanel.setLayout(new GridLayout(1, 0));
      this.nameCheck.setSelected(true);
      this.nameCheck.setText(this.bundle.getString("Name"));
      this.searchPanel.add(this.nameCheck);
      this.handleCheck.setSelected(true);
      this.handleCheck.setText(this.bundle.getString("Handle"));
      this.searchPanel.add(this.handleCheck);
      this.emailCheck.setSelected(true);
      this.emailCheck.setText(this.bundle.getString("Email"));
      this.searchPanel.add(this.emailCheck);
      this.partialNameCheck.setText(this.bundle.getString("Partial_Name"));
      this.searchPanel.add(this.partialNameCheck);
      // No gridx or gridy is set, so the search panel is placed relative to the component added
      // just before it, the search-profile header on row 16; moving that add would move this panel
      // too.
      constraints = new GridBagConstraints();
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.anchor = GridBagConstraints.NORTHWEST;
      // weighty 1.0 gives all extra height to this row and NORTHWEST keeps the boxes at its top,
      // so the rows above stay packed upward when the dialog grows taller.
      constraints.weighty = 1.0;
      constraints.insets = new Insets(10, 30, 20, 10);
      this.add(this.searchPanel, constraints);
      this.translateButton.setForeground(Color.blue);
      this.translateButton.setText(this.bundle.getString("Help_Translate_UVC"));
      constraints = new GridBagConstraints();
      constraints.gridx = 3;
      constraints.gridy = 9;
      constraints.gridwidth = 2;
      // LINE_START puts the translate button right after the language combo on
      // row 9.
      constraints.anchor = GridBagConstraints.LINE_START;
      constraints.insets = new Insets(10, 5, 0, 10);
      this.add(this.translateButton, constraints);
      constraints = new GridBagConstraints();
      constraints.gridx = 4;
      constraints.gridy = 3;
      constraints.weightx = 0.5;
      // detailPanel has no content of its own; it only fills column 4 on row 3 and takes half of
      // the spare width.
      this.add(this.detailPanel, constraints);
      this.userDetailHeader.setTitle(this.bundle.getString("User_Detail"));
      constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 6;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.insets = new Insets(20, 10, 0, 10);
      this.add(this.userDetailHeader, constraints);
   }
}
