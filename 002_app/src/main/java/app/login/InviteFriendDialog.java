/*
 * Dialog that lets the signed-in user invite someone by email: the sender's name and email are
 * prefilled, the recipient is typed in or picked from an address book, and an optional message can
 * be added. The constructors first build the form in updateWindowDecorations, then initialize2
 * fills the sender fields and adds the header and OK/Cancel panels. That order matters because
 * initialize2 writes to fields the first step creates. The address-book button opens a
 * RecipientDialog whose RecipientsFiller callback writes the chosen people back into the recipient
 * fields. isCancelable validates the recipient email and, if it passes, sends a carriage-return
 * separated invitation record over the session connection and closes the dialog.
 */
package app.login;

import app.prefs.RecipientDialog;
import app.prefs.UserSettings;

import app.database.DatabaseSession;
import app.crypto.ChatMessage;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.UserInfoData;
import com.dorritix.email.EmailValidator;
import com.dorritix.richtext.CancelableDialog;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.LimitedTextField;
import com.dorritix.richtext.MaxLengthDocument;
import com.dorritix.richtext.SectionHeader;
import com.dorritix.richtext.TabTextArea;
import com.dorritix.dialogs.HeaderPanel;
import com.dorritix.dialogs.OkCancelPanel;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import resources.BundleRegistry;

public class InviteFriendDialog extends CancelableDialog implements ActionListener
   {
   private AbstractApplication app;
   private GlobalPoolInterface globalPool;
   /**
    * Loaded at field initialization, so it is ready when the constructors call
    * updateWindowDecorations, which reads the title and labels from it before app and globalPool
    * are assigned.
    */
   private ResourceBundle bundle = BundleRegistry.getBundle("Resources/MainPackage/LocaleInfo");
   private JButton addressBookButton;
   private JTextField emailField;
   private JTextField nameField;
   private JLabel emailLabel;
   private JLabel nameLabel;
   private JLabel recipientEmailLabel;
   private JLabel recipientNameLabel;
   private JLabel messageLabel;
   private JPanel formPanel;
   private JPanel mainPanel;
   private JScrollPane messageScroll;
   private JTextArea messageArea;
   /**
    * Package-private, together with recipientNameField, so RecipientsFiller can write the
    * address-book selection into them.
    */
   JTextField recipientEmailField;
   JTextField recipientNameField;
   private SectionHeader fromField;
   private SectionHeader toField;


   public InviteFriendDialog(Dialog d, boolean modal, GlobalPoolInterface poolInterface, AbstractApplication application)
      {
      super(d, modal);
      // Creates every component that initialize2 and the other methods touch, so it has to run
      // first.
      updateWindowDecorations();
      app = application;
      globalPool = poolInterface;
      // Must follow the field assignments because initialize2 reads the current user's data
      // through app.
      initialize2();
      }


   public InviteFriendDialog(Frame f, boolean modal, GlobalPoolInterface poolInterface, AbstractApplication application)
      {
      // Same build order as the Dialog-owned constructor, with a Frame as owner.
      super(f, modal);
      updateWindowDecorations();
      app = application;
      globalPool = poolInterface;
      initialize2();
      }


   /**
    * Overwrites both recipient fields so a caller can prefill a recipient; nothing is validated
    * until isCancelable.
    */
   public void setRecipient(String name, String emailAddress)
      {
      recipientNameField.setText(name);
      recipientEmailField.setText(emailAddress);
      }


   private void initialize2()
      {
      UserInfoData myself;

      // The sender name defaults to the signed-in user's full name from the preference data.
      myself = app.getUserPreferenceData().getMyUserInfoData();
      nameField.setText(myself.getFullName());

      try
         {
         String email;
            
         // The sender email comes from the WebDev.AlertAddress system property, or is empty when
         // it is unset; any Throwable, such as a SecurityException from getProperty, is swallowed
         // and leaves the field as it was.
         email = System.getProperty("WebDev.AlertAddress");
         if (email == null)
            email = "";
         emailField.setText(email);
         }
      catch (Throwable t) { }

      addressBookButton.addActionListener(this);
      // actionPerformed matches this command string to open the address book.
      addressBookButton.setActionCommand("EMailAction");

      getContentPane().add(new HeaderPanel(
         bundle.getString("Invite_a_friend"),
         bundle.getString("Share_UVC_with_your_friends_and_colleages_and_enjoy_a_more_collaborative_environment."),
         new ImageIcon(getClass().getResource("/Icons/UVMan64.png"))),
         BorderLayout.NORTH);
      // The header goes above and the OK/Cancel panel below the form that updateWindowDecorations
      // placed in the center.
      getContentPane().add(new OkCancelPanel(this, false), BorderLayout.SOUTH);

      LafHelper.positionWindow(this, true, true);
      }


   private void updateWindowDecorations()
      {
      // Builds the GridBag form. Row 0 holds the From header and row 1 the sender name and email.
      // Row 2 holds the To header, and row 3 the recipient name, email and the address-book button
      // at column 6. Row 5 holds the message label and row 6 the message area; row 4 stays empty.
      mainPanel= new JPanel();
      formPanel= new JPanel();
      nameLabel= new JLabel();
      nameField= new LimitedTextField();
      emailLabel= new JLabel();
      emailField= new LimitedTextField();
      recipientNameLabel= new JLabel();
      recipientNameField= new LimitedTextField();
      recipientEmailLabel= new JLabel();
      recipientEmailField= new LimitedTextField();
      messageScroll= new JScrollPane();
      messageArea= new TabTextArea();
      messageLabel= new JLabel();
      addressBookButton= new JButton();
      fromField= new SectionHeader();
      toField= new SectionHeader();

      setTitle(bundle.getString("Invite_a_friend"));
      mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      mainPanel.setLayout(new BorderLayout());

      formPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 4, 1));
      formPanel.setLayout(new GridBagLayout());

      nameLabel.setLabelFor(nameField);
      nameLabel.setText(bundle.getString("Name:"));
      // Name labels span columns 0-1 and their fields columns 2-3, so both name rows line up;
      // email labels sit at column 4 and email fields at column 5.
      GridBagConstraints y = new GridBagConstraints();
      y.gridx = 0;
      y.gridy = 1;
      y.gridwidth = 2;
      y.anchor = GridBagConstraints.WEST;
      y.insets = new Insets(8, 20, 0, 0);
      formPanel.add(nameLabel, y);

      // setColumns(1) keeps the preferred width minimal, so the width comes from the HORIZONTAL
      // fill and the column weights.
      nameField.setColumns(1);
      GridBagConstraints nameFieldGridBagConstraints = new GridBagConstraints();
      nameFieldGridBagConstraints.gridx = 2;
      nameFieldGridBagConstraints.gridy = 1;
      nameFieldGridBagConstraints.gridwidth = 2;
      nameFieldGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      nameFieldGridBagConstraints.anchor = GridBagConstraints.WEST;
      // Weight 0.3 here against 0.7 on the recipient email field gives the email column the larger
      // share of extra width.
      nameFieldGridBagConstraints.weightx = 0.3;
      nameFieldGridBagConstraints.insets = new Insets(8, 5, 0, 0);
      formPanel.add(nameField, nameFieldGridBagConstraints);

      emailLabel.setLabelFor(emailField);
      emailLabel.setText(bundle.getString("Email:"));
      GridBagConstraints emailLabelGridBagConstraints = new GridBagConstraints();
      emailLabelGridBagConstraints.gridx = 4;
      emailLabelGridBagConstraints.gridy = 1;
      emailLabelGridBagConstraints.anchor = GridBagConstraints.WEST;
      emailLabelGridBagConstraints.insets = new Insets(8, 15, 0, 0);
      formPanel.add(emailLabel, emailLabelGridBagConstraints);

      emailField.setColumns(1);
      GridBagConstraints emailFieldGridBagConstraints = new GridBagConstraints();
      emailFieldGridBagConstraints.gridx = 5;
      emailFieldGridBagConstraints.gridy = 1;
      // REMAINDER lets the sender email field run to the last column, past column 6, where the
      // address-book button sits on row 3.
      emailFieldGridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      emailFieldGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      emailFieldGridBagConstraints.anchor = GridBagConstraints.WEST;
      emailFieldGridBagConstraints.insets = new Insets(8, 5, 0, 0);
      formPanel.add(emailField, emailFieldGridBagConstraints);

      recipientNameLabel.setLabelFor(recipientNameField);
      recipientNameLabel.setText(bundle.getString("Name:"));
      GridBagConstraints recipientNameLabelGridBagConstraints = new GridBagConstraints();
      recipientNameLabelGridBagConstraints.gridx = 0;
      recipientNameLabelGridBagConstraints.gridy = 3;
      recipientNameLabelGridBagConstraints.gridwidth = 2;
      recipientNameLabelGridBagConstraints.anchor = GridBagConstraints.WEST;
      recipientNameLabelGridBagConstraints.insets = new Insets(8, 20, 0, 0);
      formPanel.add(recipientNameLabel, recipientNameLabelGridBagConstraints);

      recipientNameField.setColumns(1);
      GridBagConstraints recipientNameFieldGridBagConstraints = new GridBagConstraints();
      recipientNameFieldGridBagConstraints.gridx = 2;
      recipientNameFieldGridBagConstraints.gridy = 3;
      recipientNameFieldGridBagConstraints.gridwidth = 2;
      recipientNameFieldGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      recipientNameFieldGridBagConstraints.anchor = GridBagConstraints.WEST;
      recipientNameFieldGridBagConstraints.insets = new Insets(8, 5, 0, 0);
      formPanel.add(recipientNameField, recipientNameFieldGridBagConstraints);

      recipientEmailLabel.setLabelFor(recipientEmailField);
      recipientEmailLabel.setText(bundle.getString("Email:"));
      GridBagConstraints recipientEmailLabelGridBagConstraints = new GridBagConstraints();
      recipientEmailLabelGridBagConstraints.gridx = 4;
      recipientEmailLabelGridBagConstraints.gridy = 3;
      recipientEmailLabelGridBagConstraints.anchor = GridBagConstraints.WEST;
      recipientEmailLabelGridBagConstraints.insets = new Insets(8, 15, 0, 0);
      formPanel.add(recipientEmailLabel, recipientEmailLabelGridBagConstraints);

      recipientEmailField.setColumns(1);
      GridBagConstraints recipientEmailFieldGridBagConstraints = new GridBagConstraints();
      recipientEmailFieldGridBagConstraints.gridx = 5;
      recipientEmailFieldGridBagConstraints.gridy = 3;
      recipientEmailFieldGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      recipientEmailFieldGridBagConstraints.anchor = GridBagConstraints.WEST;
      recipientEmailFieldGridBagConstraints.weightx = 0.7;
      recipientEmailFieldGridBagConstraints.insets = new Insets(8, 5, 0, 0);
      formPanel.add(recipientEmailField, recipientEmailFieldGridBagConstraints);

      // Horizontal scrolling is off because the area wraps at word boundaries; the vertical bar is
      // always shown, and 650x100 sets the starting size.
      messageScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      messageScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      messageScroll.setPreferredSize(new Dimension(650, 100));

      // The message area uses a MaxLengthDocument created with 255 instead of its default
      // document; isCancelable sends whatever text it holds as the last payload field.
      messageArea.setDocument(new MaxLengthDocument(255, false));
      messageArea.setLineWrap(true);
      messageArea.setWrapStyleWord(true);
      messageScroll.setViewportView(messageArea);

      GridBagConstraints messageScrollGridBagConstraints = new GridBagConstraints();
      messageScrollGridBagConstraints.gridx = 0;
      messageScrollGridBagConstraints.gridy = 6;
      messageScrollGridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      messageScrollGridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
      messageScrollGridBagConstraints.fill = GridBagConstraints.BOTH;
      // Weights of 1.0 on both axes let the message area take the extra space when the dialog is
      // resized.
      messageScrollGridBagConstraints.weightx = 1.0;
      messageScrollGridBagConstraints.weighty = 1.0;
      messageScrollGridBagConstraints.insets = new Insets(5, 0, 0, 0);
      formPanel.add(messageScroll, messageScrollGridBagConstraints);

      messageLabel.setLabelFor(messageArea);
      messageLabel.setText(bundle.getString("Optional_Message:"));
      // Added after the area but placed above it at row 5; GridBag places by gridy, not by
      // insertion order.
      GridBagConstraints messageLabelGridBagConstraints = new GridBagConstraints();
      messageLabelGridBagConstraints.gridx = 0;
      messageLabelGridBagConstraints.gridy = 5;
      messageLabelGridBagConstraints.gridwidth = 3;
      messageLabelGridBagConstraints.anchor = GridBagConstraints.WEST;
      messageLabelGridBagConstraints.insets = new Insets(15, 5, 0, 0);
      formPanel.add(messageLabel, messageLabelGridBagConstraints);

      addressBookButton.setText(bundle.getString("Select_Email"));
      addressBookButton.setToolTipText(bundle.getString("Open_Address_Book"));
      addressBookButton.setMargin(new Insets(2, 7, 2, 7));
      GridBagConstraints addressBookButtonGridBagConstraints = new GridBagConstraints();
      addressBookButtonGridBagConstraints.gridx = 6;
      addressBookButtonGridBagConstraints.gridy = 3;
      addressBookButtonGridBagConstraints.anchor = GridBagConstraints.EAST;
      addressBookButtonGridBagConstraints.insets = new Insets(8, 5, 0, 0);
      formPanel.add(addressBookButton, addressBookButtonGridBagConstraints);

      fromField.setTitle(bundle.getString("From"));
      GridBagConstraints fromFieldGridBagConstraints = new GridBagConstraints();
      fromFieldGridBagConstraints.gridx = 0;
      fromFieldGridBagConstraints.gridy = 0;
      fromFieldGridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      fromFieldGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      formPanel.add(fromField, fromFieldGridBagConstraints);

      toField.setTitle(bundle.getString("To"));
      GridBagConstraints toFieldGridBagConstraints = new GridBagConstraints();
      toFieldGridBagConstraints.gridx = 0;
      toFieldGridBagConstraints.gridy = 2;
      toFieldGridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      toFieldGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      // The 15-pixel top inset separates the To section from the sender row above.
      toFieldGridBagConstraints.insets = new Insets(15, 0, 0, 0);
      formPanel.add(toField, toFieldGridBagConstraints);

      mainPanel.add(formPanel, BorderLayout.CENTER);

      getContentPane().add(mainPanel, BorderLayout.CENTER);
      }


   @Override
   protected void onWindowClosed()
      {
      super.onWindowClosed();
      // After the base close handling, focus moves to the recipient name field.
      recipientNameField.requestFocus();
      }


   @Override
   public boolean isCancelable()
      {
      // The recipient email is lowercased, checked by EmailValidator, then rejected if it contains
      // @home.uvc or @work.uvc. Each rejection shows the same error and returns false with nothing
      // sent.
      String email = recipientEmailField.getText().toLowerCase();

      if (EmailValidator.getInstance().isValid(email) == false)
         {
         DialogUtils.showMessage(this, LocaleUtils.getStringForKey("Invalid_Email._Please_check_and_try_again..."),
                                 LocaleUtils.getStringForKey("Error"), JOptionPane.ERROR_MESSAGE, true);
         return false;
         }
      
      if (email.indexOf("@home.uvc") != -1 || email.indexOf("@work.uvc") != -1)
        {
        DialogUtils.showMessage(this, LocaleUtils.getStringForKey("Invalid_Email._Please_check_and_try_again..."),
                              LocaleUtils.getStringForKey("Error"), JOptionPane.ERROR_MESSAGE, true);
        return false;
        }
      //success
      String v = "V1\r" + nameField.getText() + '\r' + emailField.getText() + '\r';
         
      v += recipientNameField.getText() + '\r' + email + '\r' + messageArea.getText() + '\r';
      // The ChatMessage carries the sender's full name and the pool's user code. The cast requires
      // globalPool to be a DatabaseSession; otherwise a ClassCastException stops the send.
      ChatMessage inviteFriend = new ChatMessage("Invite Friend", app.getUserPreferenceData().getMyUserInfoData().getFullName(),
                                                 globalPool.getUserIDCode(), 309371, 200);
      ((DatabaseSession)globalPool).getConnection().sendMessage(200, v, false, inviteFriend, true);
      // The dialog is marked dismissible before closeDialog, and the success message is then shown
      // with a null parent.
      this.setDismissible(true);
      closeDialog();
      DialogUtils.showMessage(null, bundle.getString("UVC_invitation_sent_successfully..."),
                              bundle.getString("Info"), JOptionPane.INFORMATION_MESSAGE, false);
      return true;
      }


   private void openAddressBook()
      {
      RecipientDialog recipientDialog;
      RecipientsFiller actions;

      // The address book opens as a sheet on this dialog's root pane with include options off and
      // its own buttons hidden; contacts are reloaded before it shows. The cast requires the
      // preference data to be a UserSettings.
      recipientDialog = new RecipientDialog(this, false, 0, globalPool, (UserSettings)app.getUserPreferenceData(), app);
      recipientDialog.setIncludeOptions(false, false);
      recipientDialog.setButtonsVisible(false);
      recipientDialog.reloadContacts();
      // RecipientsFiller is the callback that copies the confirmed selection into the recipient
      // fields.
      actions = new RecipientsFiller(this, recipientDialog);
      recipientDialog.showSheetWithCallback(getRootPane(), actions, false);
      }


   public void actionPerformed(ActionEvent e)
      {
      // Only the EMailAction command set in initialize2 is handled; any other command is ignored.
      if (e.getActionCommand()== "EMailAction")
         {
         openAddressBook();
         }
      }
   }
