/*
 * Shows a sheet dialog for sending an invitation by email. The sender name and address are
 * prefilled, the recipient can be typed or chosen from the address book, and a short optional
 * message can be added. Each constructor builds and lays out every component in updateDecoration
 * before init fills defaults, wires the address book button and adds the header and button panels.
 * That order is required because init writes to fields that only updateDecoration creates.
 * canShowSheet validates the recipient, packs all fields into carriage-return separated text and
 * sends it through the session, then closes and reports success.
 */
package app.login;

import app.prefs.RecipientDialog;
import app.contacts.UserPreferences;
import app.db.RecordSetPool;
import app.message.MessengerMessage;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.MessageRecipientData;
import com.dorritix.data.UserInfoData;
import org.apache.commons.validator.routines.EmailValidator;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.ui.FixedWidthTextField;
import com.dorritix.ui.LengthLimitedDocument;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.TabFocusTextArea;
import com.dorritix.ui.TitledSeparatorPanel;
import com.dorritix.table2.DialogButtonPanel;
import com.dorritix.dialogs.HeaderPanel;
import com.dorritix.utils.LocaleUtils;

import resources.Messages;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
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

public class InviteFriendDialog extends SheetDialog implements ActionListener {
	
	/**
	 * Provides the user's own profile, used for the prefilled name and the message sender name,
	 * and the preferences passed to the address book.
	 */
	private final AbstractApplication application;
	/**
	 * Supplies the user ID code. canShowSheet also casts it to RecordSetPool to reach the session,
	 * so the pool passed in must be one.
	 */
	private final GlobalPoolInterface globalPool;
	
	/**
	 * Initialized before the constructor body runs, so updateDecoration can already read it.
	 */
	private final ResourceBundle resources = Messages.getBundle("Resources/MainPackage/LocaleInfo"); //$NON-NLS-1$

	private JButton addressBookButton;
	private JTextField emailField;
	private JTextField nameField;
	private JLabel nameLabel;
	private JLabel emailLabel;
	private JLabel recipientNameLabel;
	private JLabel recipientEmailLabel;
	private JLabel messageLabel;
	private JPanel formPanel;
	private JPanel mainPanel;
	private JScrollPane messageScrollPane;
	private JTextArea messageArea;
	private JTextField recipientEmailField;
	private JTextField recipientNameField;
	private TitledSeparatorPanel fromPanel;
	private TitledSeparatorPanel toPanel;

	/**
	 * The two constructors differ only in parent type, and both keep the
	 * updateDecoration-then-init order.
	 */
	public InviteFriendDialog(Dialog parent, boolean isModal, GlobalPoolInterface globalPool, AbstractApplication application) {
		super(parent, isModal);
		updateDecoration();

		this.application = application;
		this.globalPool = globalPool;
		init();
	}
	
	public InviteFriendDialog(Frame parent, boolean isModal, GlobalPoolInterface globalPool, AbstractApplication application) {
		super(parent, isModal);
		updateDecoration();

		this.application = application;
		this.globalPool = globalPool;
		init();
	}
	
	/**
	 * Writes the text as given; canShowSheet later checks the email text as a single address.
	 */
	public void setRecipient(String recipientName, String email) {
		recipientNameField.setText(recipientName);
		recipientEmailField.setText(email);
	}
	
	private void init() {
		// The sender name comes from the signed-in user's profile.
		UserInfoData me = application.getUserPreferenceData().getMyUserInfoData();
		nameField.setText(me.getFullName());
		
		// The sender address comes from a system property, with empty text as the fallback.
		// Failures are swallowed so construction continues with whatever the field holds.
		try {
			String email = System.getProperty("WebDev.AlertAddress"); //$NON-NLS-1$
			if (email == null) {
				email = ""; //$NON-NLS-1$
			}
			emailField.setText(email);
		}
		catch (Throwable e) {
			// Error retrieving or setting the email
		}

		addressBookButton.addActionListener(this);
		// actionPerformed compares incoming commands with this constant by reference to open the
		// address book.
		addressBookButton.setActionCommand(EMAIL);
		
		getContentPane().add(new HeaderPanel(
				resources.getString("Invite_a_friend"),
				resources.getString("Share_UVC_with_your_friends_and_colleages_and_enjoy_a_more_collaborative_environment."),
				new ImageIcon(getClass().getResource("/Icons/UVMan64.png"))), BorderLayout.NORTH);
		
		// The header goes north and the buttons south, around the main panel that updateDecoration
		// placed in the centre.
		getContentPane().add(new DialogButtonPanel(this, false), BorderLayout.SOUTH);
		
		// Centering comes last, once header, form and buttons are all added.
		SwingHelper.centerWindow(this, true, true);
		}

	/**
	 * Builds the GridBag form. Row 0 is the From separator, row 1 sender name and email, row 2 the
	 * To separator, and row 3 recipient name, email and the address book button in column 6. Row 5
	 * holds the message label and row 6 the message area, which takes all remaining width and
	 * height.
	 */
	private void updateDecoration() {
		mainPanel = new JPanel();
		formPanel = new JPanel();
		nameLabel = new JLabel();
		nameField = new FixedWidthTextField();
		emailLabel = new JLabel();
		emailField = new FixedWidthTextField();
		recipientNameLabel = new JLabel();
		recipientNameField = new FixedWidthTextField();
		recipientEmailLabel = new JLabel();
		recipientEmailField = new FixedWidthTextField();
		messageScrollPane = new JScrollPane();
		messageArea = new TabFocusTextArea();
		messageLabel = new JLabel();
		addressBookButton = new JButton();
		fromPanel = new TitledSeparatorPanel();
		toPanel = new TitledSeparatorPanel();

		setTitle(resources.getString("Invite_a_friend")); //$NON-NLS-1$

		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		mainPanel.setLayout(new BorderLayout());

		formPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 4, 1));
		formPanel.setLayout(new GridBagLayout());

		nameLabel.setLabelFor(nameField);
		nameLabel.setText(resources.getString("Name:")); //$NON-NLS-1$
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(8, 20, 0, 0);
		formPanel.add(nameLabel, gridBagConstraints);

		// With one column each field asks for almost no width. Its size comes from fill and
		// weights: 0.3 here and 0.7 on the recipient email share spare width between the name and
		// email columns.
		nameField.setColumns(1);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.3;
		gridBagConstraints.insets = new Insets(8, 5, 0, 0);
		formPanel.add(nameField, gridBagConstraints);

		emailLabel.setLabelFor(emailField);
		emailLabel.setText(resources.getString("Email:")); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(8, 15, 0, 0);
		formPanel.add(emailLabel, gridBagConstraints);

		emailField.setColumns(1);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 1;
		// REMAINDER lets the sender email also stretch across column 6, under the address book
		// button.
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(8, 5, 0, 0);
		formPanel.add(emailField, gridBagConstraints);

		recipientNameLabel.setLabelFor(recipientNameField);
		recipientNameLabel.setText(resources.getString("Name:")); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(8, 20, 0, 0);
		formPanel.add(recipientNameLabel, gridBagConstraints);

		recipientNameField.setColumns(1);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(8, 5, 0, 0);
		formPanel.add(recipientNameField, gridBagConstraints);

		recipientEmailLabel.setLabelFor(recipientEmailField);
		recipientEmailLabel.setText(resources.getString("Email:")); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(8, 15, 0, 0);
		formPanel.add(recipientEmailLabel, gridBagConstraints);

		recipientEmailField.setColumns(1);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.7;
		gridBagConstraints.insets = new Insets(8, 5, 0, 0);
		formPanel.add(recipientEmailField, gridBagConstraints);

		messageScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		messageScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		// Because the fields ask for almost no width, this preferred size largely sets the
		// dialog's width.
		messageScrollPane.setPreferredSize(new Dimension(650, 100));

		// The message is capped at 255 characters and wraps at word boundaries. With the
		// horizontal scrollbar off, long text only grows downward.
		messageArea.setDocument(new LengthLimitedDocument(255, false));
		messageArea.setLineWrap(true);
		messageArea.setWrapStyleWord(true);
		messageScrollPane.setViewportView(messageArea);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		formPanel.add(messageScrollPane, gridBagConstraints);

		messageLabel.setLabelFor(messageArea);
		messageLabel.setText(resources.getString("Optional_Message:")); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(15, 5, 0, 0);
		formPanel.add(messageLabel, gridBagConstraints);

		addressBookButton.setText(resources.getString("Select_Email")); //$NON-NLS-1$
		addressBookButton.setToolTipText(resources.getString("Open_Address_Book")); // NOI18N //$NON-NLS-1$
		addressBookButton.setMargin(new Insets(2, 7, 2, 7));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(8, 5, 0, 0);
		formPanel.add(addressBookButton, gridBagConstraints);

		fromPanel.setTitle(resources.getString("From")); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		formPanel.add(fromPanel, gridBagConstraints);

		toPanel.setTitle(resources.getString("To")); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(15, 0, 0, 0);
		formPanel.add(toPanel, gridBagConstraints);

		mainPanel.add(formPanel, BorderLayout.CENTER);

		getContentPane().add(mainPanel, BorderLayout.CENTER);
	}

	@Override
	protected void onWindowOpened() {
		super.onWindowOpened();
		
		// Done when the window opens rather than in the constructor, once the field is showing and
		// can take focus.
		recipientNameField.requestFocus();
	}

	@Override
	public boolean canShowSheet() {
		// The address is lowercased before validation and sent lowercased. Text holding several
		// addresses joined by semicolons, as chooseFromAddressBook builds, does not pass this
		// single-address check.
		String toAddress = recipientEmailField.getText().toLowerCase();
		if (!EmailValidator.getInstance().isValid(toAddress)) {
			OptionDialogPane.showDialogSimple(this, 
					LocaleUtils.getLocalizedString("Invalid_Email._Please_check_and_try_again..."), //$NON-NLS-1$
					LocaleUtils.getLocalizedString("Error"), //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE, true);
			return false;
		}
		
		// Addresses in the internal domains are rejected
		if (toAddress.contains("@home.uvc") || //$NON-NLS-1$
				toAddress.contains("@work.uvc") ) { //$NON-NLS-1$
			OptionDialogPane.showDialogSimple(this, 
					LocaleUtils.getLocalizedString("Invalid_Email._Please_check_and_try_again..."), //$NON-NLS-1$
					LocaleUtils.getLocalizedString("Error"), //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE, true);
			return false;
		}
		
		// Protocol Version 1
		StringBuilder buildMsgPart = new StringBuilder("V1").append('\r'); //$NON-NLS-1$
		buildMsgPart.append(nameField.getText()).append('\r');
		buildMsgPart.append(emailField.getText()).append('\r');
		buildMsgPart.append(recipientNameField.getText()).append('\r');
		buildMsgPart.append(toAddress).append('\r');
		buildMsgPart.append(messageArea.getText()).append('\r');
		
		// The sender's full name and user ID code go into the message; the code 200 is passed to
		// sendPacket below as well.
		MessengerMessage msg = new MessengerMessage("Invite Friend", 
				application.getUserPreferenceData().getMyUserInfoData().getFullName(),
				globalPool.getUserIDCode(), 
				309371, 
				200);
		
		// This cast throws if the pool handed to the constructor is not a RecordSetPool.
		RecordSetPool recordSetPool = (RecordSetPool) globalPool;
		recordSetPool.getSession().sendPacket(200,
				buildMsgPart.toString(),
				false,
				msg,
				true);
		// The sheet is closed before the parentless success notice is shown, and true is returned
		// only on this sending path.
		setCancelable(true);
		close();
		OptionDialogPane.showDialogSimple(null,
				resources.getString("UVC_invitation_sent_successfully..."),  //$NON-NLS-1$
				resources.getString("Info"), //$NON-NLS-1$
				JOptionPane.INFORMATION_MESSAGE,
				false);
		return true;
	}
	
	/**
	 * Retrieves the selected email from Address Book, and applies it to the form.
	 */
	private void chooseFromAddressBook() {
		// The application's preference data is cast to UserPreferences, so it must be of that
		// type. The chooser hides its options and buttons and reloads contacts before it is
		// attached.
		final RecipientDialog chooser = new RecipientDialog(this,
				false,
				0,
				globalPool,
				(UserPreferences)application.getUserPreferenceData(),
				application);
		
		chooser.setIncludeOptions(false, false);
		chooser.setButtonsVisible(false);
		chooser.reloadContacts();
		
		// Runs when the attached chooser finishes. On approval it joins the chosen names and the
		// chosen addresses with semicolons, in the same order; two picks A and B give "A;B". An
		// approved empty selection clears both fields, and a cancelled chooser leaves them
		// untouched.
		Runnable onFinished = () -> {
			if (chooser.isApproved()) {
				List<MessageRecipientData> selected = chooser.getRecipients();
				boolean first = true;
				StringBuilder names = new StringBuilder();
				StringBuilder addresses = new StringBuilder();
				for (MessageRecipientData recipient : selected) {
					if (!first) {
						names.append(';');
						addresses.append(';');
					}
					first = false;
					names.append(recipient.getName());
					addresses.append(recipient.getEmailAddress());
				}
				recipientNameField.setText(names.toString());
				recipientEmailField.setText(addresses.toString());
			}
		};
		chooser.showAttached(this.getRootPane(), onFinished, false);
	}

	private static final String EMAIL = "EMailAction"; //$NON-NLS-1$
	
	@Override
	public void actionPerformed(ActionEvent event) {
		String actionCommand = event.getActionCommand();
		
		// Compared by reference with the constant that init gave the button; any other command is
		// ignored.
		if (actionCommand ==  EMAIL) {
			chooseFromAddressBook();
		}
	}
}
