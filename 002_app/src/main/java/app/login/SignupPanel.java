/*
 * Builds a GridBagLayout signup form, checks its fields when register is called, and packs the
 * values into a carriage-return separated request that a SignupTask sends through the
 * DatabaseSession. The constructor lays out the components first. It then fills the language and
 * secret-question combo models and wires the help button to actionPerformed, which opens helpUrl
 * in the browser. register stops at the first failed check with a warning dialog and focus on the
 * bad field; on success it sets a wait cursor, covers the frame with a busy overlay and hands off.
 * SignupTask later reads frame, server and localeBundle from this panel to report the outcome.
 */
package app.login;

import com.dorritix.richtext.AppWindow;
import com.dorritix.richtext.BusyOverlay;
import com.dorritix.richtext.ComboBoxModel;
import com.dorritix.richtext.FontSizeComboBox;
import com.dorritix.richtext.LimitedTextField;
import com.dorritix.richtext.SectionHeader;
import com.dorritix.richtext.StyledLabel;
import com.dorritix.richtext.UserViewStyle;
import com.dorritix.ui.color.StyledButton;
import com.dorritix.services.BrowserInterface;
import com.dorritix.utils.StringUtils;
import com.dorritix.validation.EmailValidator;

import app.database.DatabaseSession;

import resources.BundleRegistry;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Acts as its own ActionListener, but only the help button is registered with it.
 */
public class SignupPanel extends JPanel implements ActionListener {

    /**
     * Host window: register installs the busy overlay as its glass pane, and SignupTask reads it
     * to show errors or unlock it.
     */
    AppWindow frame;

    /**
     * Initialized before the constructor body runs, so initLayout can already read label texts
     * from it; SignupTask also reads its messages from here.
     */
    ResourceBundle localeBundle = BundleRegistry.getBundle("Resources/MainPackage/LocaleInfo");

    /**
     * Runs the SignupTask in the background; the task also polls this session's connection state
     * and takes its record set.
     */
    DatabaseSession server;

    private BrowserInterface browser;

    /**
     * Address opened by actionPerformed; a value that does not form a valid URL makes the click do
     * nothing.
     */
    private String helpUrl;

    /**
     * Trimmed user name from the last register call, stored even when a later check in that call
     * fails.
     */
    String userName;

    /**
     * Holds the password field chars until the confirmation check, then the confirmation field
     * chars, which are the ones placed in the request.
     */
    char[] password;

    /**
     * Creates new form SignupPanel
     */
    public SignupPanel(AppWindow frame, DatabaseSession server,
            BrowserInterface browser, String helpUrl) {
        // Must come first: it creates every component field, so the setModel and listener calls
        // below would hit null fields if moved above it.
        initLayout();

        this.frame = frame;

        {
            // Order matters because register sends the selected index, not the text, so English is
            // 0, French 1 and Other 2.
            ComboBoxModel model = new ComboBoxModel(new String[] {
                    localeBundle.getString("English"), localeBundle.getString("French"),
                    localeBundle.getString("Other") }, true);
            languageCombo.setModel(model);

        }

        {
            // The secret questions come from a resource bundle, and register sends the chosen
            // item's text rather than its index.
            ComboBoxModel model = new ComboBoxModel(BundleRegistry
                    .getBundle("NewUserSecretQuestionText"), true);
            secretQuestionCombo.setModel(model);
        }

        // actionPerformed matches this exact command string, so the two must change together.
        helpTranslateButton.setActionCommand("HelpTranslateAction");
        helpTranslateButton.addActionListener(this);

        this.server = server;

        this.browser = browser;
        this.helpUrl = helpUrl;
    }

    /**
     * Checks run top to bottom and stop at the first failure. Each failure shows a warning,
     * focuses the offending field and returns before the cursor, overlay or request are touched.
     */
    public void register() {
        userName = userNameField.getText().trim();
        // Counts characters after trimming: "  abcd " becomes "abcd", length 4, and is rejected;
        // "abcde" passes.
        if (userName.length() < 5) {
            JOptionPane.showMessageDialog(this, localeBundle
                    .getString("User_name_can_not_be_less_then_5_characters"),
                    localeBundle.getString("Error"), JOptionPane.WARNING_MESSAGE);
            userNameField.requestFocus();
            return;
        }
        // An '@' anywhere fails, e.g. "bob@home" gives index 3, so the name is refused even though
        // it is long enough.
        int index = userName.indexOf('@');
        if (index != -1) {
            JOptionPane.showMessageDialog(this, localeBundle
                    .getString("User_name_can_not_contain_the_characters..."),
                    localeBundle.getString("Error"), JOptionPane.WARNING_MESSAGE);
            userNameField.requestFocus();
            return;
        }

        password = passwordField.getPassword();
        // Length is taken from the raw chars with no trimming, so leading or trailing spaces count
        // toward the five.
        if (password.length < 5) {
            JOptionPane.showMessageDialog(this, localeBundle
                    .getString("Password_can't_be_less_than_5_characters"),
                    localeBundle.getString("Error"), JOptionPane.WARNING_MESSAGE);
            passwordField.requestFocus();
            return;
        }
        // encode the password so it can be compared with the confirmation
        byte[] bpwo = StringUtils.toBytes(password, 0, password.length, "UTF-8");
        String ps = StringUtils.encode(bpwo, 0, bpwo.length, (byte[]) null);

        // encode the confirmed password the same way; it is what gets sent later
        password = confirmPasswordField.getPassword();
        bpwo = StringUtils.toBytes(password, 0, password.length, "UTF-8");
        String confirmPS = StringUtils.encode(bpwo, 0, bpwo.length, (byte[]) null);

        // The two entries are compared as encoded strings rather than as char arrays; on a
        // mismatch focus moves to the confirmation field, not the first password field.
        if (!ps.equals(confirmPS)) {
            JOptionPane.showMessageDialog(this, localeBundle
                    .getString("Confirm_password_not_correct"),
                    localeBundle.getString("Error"), JOptionPane.WARNING_MESSAGE);
            confirmPasswordField.requestFocus();
            return;
        }

        String firstName = firstNameField.getText().trim();
        String lastName = lastNameField.getText().trim();
        String secretAnswer = secretAnswerField.getText().trim();
        // Fails if any of the three is empty after trimming, and focus always goes to the first
        // name field whichever one was empty.
        if (firstName.length() == 0 || lastName.length() == 0 || secretAnswer.length() == 0) {
            JOptionPane.showMessageDialog(this, localeBundle
                    .getString("Fields_can_not_be_empty"),
                    localeBundle.getString("Error"), JOptionPane.WARNING_MESSAGE);
            firstNameField.requestFocus();
            return;
        }
        String email = emailField.getText().trim();
        // EmailValidator judges the format; the trimmed text checked here is exactly what goes
        // into the request.
        if (!EmailValidator.getInstance().isValid(email)) {
            JOptionPane.showMessageDialog(this, localeBundle
                    .getString("Email_is_not_valid"), localeBundle.getString("Error"),
                    JOptionPane.WARNING_MESSAGE);
            emailField.requestFocus();
            return;
        }
        // Set only after every check has passed; SignupTask restores it with setCursor(null) when
        // it finishes.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // new-user request, one field per carriage-return separated line
        StringBuilder request = new StringBuilder("V1\r0\r");
        // Every field ends with '\r'. With user alice and default checkboxes the text is V1, 0,
        // alice, the password twice, question, answer, email, first name, last name, two empty
        // fields, 1,1,1,0, -1, language index, two empty, 0, two empty: 20 fields. Inserting or
        // removing an append shifts every later field.
        request.append(userName).append('\r');
        // Both password positions carry the confirmation text, which has just matched the first
        // entry.
        request.append(new String(password)).append('\r');
        request.append(new String(password)).append('\r');
        // Sends the displayed question text as shown in the combo.
        request.append(secretQuestionCombo.getSelectedItem().toString()).append('\r');
        request.append(secretAnswer).append('\r');
        request.append(email).append('\r');
        request.append(firstName).append('\r');
        request.append(lastName).append('\r');
        // Empty placeholders keep every later field at its fixed position.
        request.append("").append('\r');
        request.append("").append('\r');
        // The four checkboxes become one comma-joined field in the order name, handle, email,
        // partial name; the defaults give "1,1,1,0".
        request.append(nameCheckBox.isSelected() ? 1 : 0);
        request.append(',');
        request.append(handleCheckBox.isSelected() ? 1 : 0);
        request.append(',');
        request.append(emailCheckBox.isSelected() ? 1 : 0);
        request.append(',');
        request.append(partialNameCheckBox.isSelected() ? 1 : 0);
        request.append('\r');
        request.append(-1).append('\r');
        // JComboBox.getSelectedIndex gives -1 when nothing is selected, and that number would be
        // sent as is.
        request.append(languageCombo.getSelectedIndex()).append('\r');
        request.append("").append('\r');
        request.append("").append('\r');
        request.append("0").append('\r');
        request.append("").append('\r');
        request.append("").append('\r');

        // The overlay goes on the frame's glass pane and is shown before the task is queued;
        // SignupTask hides it at the start of runSwingUpdate.
        JComponent busyPane = BusyOverlay.create(UserViewStyle.ROTATINGBARS, false);
        frame.setGlassPane(busyPane);
        busyPane.setVisible(true);

        // The builder itself is handed over, not a string; the task converts it with toString when
        // it sends.
        server.invokeInBackground(new SignupTask(this, request, busyPane));
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // Compared by reference: this matches because getActionCommand returns the same interned
        // literal that the constructor passed to setActionCommand. A command string built at
        // runtime would not match.
        if (actionEvent.getActionCommand() == "HelpTranslateAction") {
            try {
                // A malformed helpUrl or any error from the browser is swallowed, so the click
                // then does nothing.
                browser.showDocument(new URL(helpUrl), null);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Called from within the constructor to initialize the form.
     */
    private void initLayout() {
        // Creates all components first; the constructor depends on these assignments before it
        // sets the combo models and the listener.
        userNameLabel = new StyledLabel();
        userNameField = new LimitedTextField();
        passwordLabel = new StyledLabel();
        passwordField = new javax.swing.JPasswordField();
        confirmPasswordLabel = new StyledLabel();
        confirmPasswordField = new javax.swing.JPasswordField();
        firstNameLabel = new StyledLabel();
        firstNameField = new LimitedTextField();
        lastNameLabel = new StyledLabel();
        lastNameField = new LimitedTextField();
        languageLabel = new javax.swing.JLabel();
        languageCombo = new FontSizeComboBox();
        secretQuestionLabel = new javax.swing.JLabel();
        secretQuestionCombo = new FontSizeComboBox();
        secretAnswerLabel = new StyledLabel();
        secretAnswerField = new LimitedTextField();
        emailLabel = new StyledLabel();
        emailField = new LimitedTextField();
        requiredInfoHeader = new SectionHeader();
        recoveryHeader = new SectionHeader();
        publicProfileHeader = new SectionHeader();
        checkBoxPanel = new javax.swing.JPanel();
        nameCheckBox = new javax.swing.JCheckBox();
        handleCheckBox = new javax.swing.JCheckBox();
        emailCheckBox = new javax.swing.JCheckBox();
        partialNameCheckBox = new javax.swing.JCheckBox();
        helpTranslateButton = new StyledButton();
        spacerPanel = new javax.swing.JPanel();
        userDetailHeader = new SectionHeader();

        // Rows: 1 required-info header, 3 user name, 4 password, 5 confirm, 6 user-detail header,
        // 7 first name, 8 last name, 9 language with help button, 10 recovery header, 11 question,
        // 12 answer, 13 email, 16 profile header. Labels sit in column 0 and inputs in column 2;
        // column 1 is empty, so the gap between them comes only from insets.
        setLayout(new java.awt.GridBagLayout());

        userNameLabel.setText(localeBundle.getString("User_Name:"));
        java.awt.GridBagConstraints gridBagConstraints1 =
                new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints1.insets = new Insets(10, 20, 0, 0);
        add(userNameLabel, gridBagConstraints1);

        java.awt.GridBagConstraints gridBagConstraints41 =
                new java.awt.GridBagConstraints();
        gridBagConstraints41.gridx = 2;
        gridBagConstraints41.gridy = 3;
        gridBagConstraints41.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // Shares extra width with the spacer in column 4. languageCombo in the same column has
        // weight 1.0, and the column takes the larger weight, so column 2 gets 1.0 against 0.5,
        // i.e. two thirds of any extra width.
        gridBagConstraints41.weightx = 0.5D;
        gridBagConstraints41.insets = new Insets(10, 20, 0, 0);
        add(userNameField, gridBagConstraints41);

        passwordLabel.setText(localeBundle.getString("Password:"));
        java.awt.GridBagConstraints gridBagConstraints34 =
                new java.awt.GridBagConstraints();
        gridBagConstraints34.gridx = 0;
        gridBagConstraints34.gridy = 4;
        gridBagConstraints34.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints34.insets = new Insets(10, 20, 0, 0);
        add(passwordLabel, gridBagConstraints34);

        // One column keeps the preferred width tiny; the HORIZONTAL fill then gives the field the
        // full width of its column.
        passwordField.setColumns(1);
        java.awt.GridBagConstraints gridBagConstraints31 =
                new java.awt.GridBagConstraints();
        gridBagConstraints31.gridx = 2;
        gridBagConstraints31.gridy = 4;
        gridBagConstraints31.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints31.anchor = GridBagConstraints.WEST;
        gridBagConstraints31.insets = new Insets(10, 20, 0, 0);
        add(passwordField, gridBagConstraints31);

        confirmPasswordLabel.setText(localeBundle.getString("Confirm_Password:"));
        java.awt.GridBagConstraints gridBagConstraints32 =
                new java.awt.GridBagConstraints();
        gridBagConstraints32.gridx = 0;
        gridBagConstraints32.gridy = 5;
        gridBagConstraints32.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints32.insets = new Insets(10, 20, 0, 0);
        add(confirmPasswordLabel, gridBagConstraints32);

        confirmPasswordField.setColumns(1);
        java.awt.GridBagConstraints gridBagConstraints35 =
                new java.awt.GridBagConstraints();
        gridBagConstraints35.gridx = 2;
        gridBagConstraints35.gridy = 5;
        gridBagConstraints35.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints35.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints35.insets = new Insets(10, 20, 0, 0);
        add(confirmPasswordField, gridBagConstraints35);

        firstNameLabel.setText(localeBundle.getString("First_Name:"));
        java.awt.GridBagConstraints gridBagConstraints36 =
                new java.awt.GridBagConstraints();
        gridBagConstraints36.gridx = 0;
        gridBagConstraints36.gridy = 7;
        gridBagConstraints36.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints36.insets = new Insets(10, 20, 0, 0);
        add(firstNameLabel, gridBagConstraints36);

        java.awt.GridBagConstraints gridBagConstraints51 =
                new java.awt.GridBagConstraints();
        gridBagConstraints51.gridx = 2;
        gridBagConstraints51.gridy = 7;
        gridBagConstraints51.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints51.insets = new Insets(10, 20, 0, 0);
        add(firstNameField, gridBagConstraints51);

        lastNameLabel.setText(localeBundle.getString("Last_Name:"));
        java.awt.GridBagConstraints gridBagConstraints37 =
                new java.awt.GridBagConstraints();
        gridBagConstraints37.gridx = 0;
        gridBagConstraints37.gridy = 8;
        gridBagConstraints37.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints37.insets = new Insets(10, 20, 0, 0);
        add(lastNameLabel, gridBagConstraints37);

        java.awt.GridBagConstraints gridBagConstraints52 =
                new java.awt.GridBagConstraints();
        gridBagConstraints52.gridx = 2;
        gridBagConstraints52.gridy = 8;
        gridBagConstraints52.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints52.insets = new Insets(10, 20, 0, 0);
        add(lastNameField, gridBagConstraints52);

        languageLabel.setText(localeBundle.getString("Language:"));
        java.awt.GridBagConstraints gridBagConstraints7 =
                new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 9;
        gridBagConstraints7.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints7.insets = new Insets(10, 20, 0, 0);
        add(languageLabel, gridBagConstraints7);

        java.awt.GridBagConstraints gridBagConstraints10 =
                new java.awt.GridBagConstraints();
        gridBagConstraints10.gridx = 2;
        gridBagConstraints10.gridy = 9;
        gridBagConstraints10.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints10.weightx = 1.0D;
        gridBagConstraints10.insets = new Insets(10, 20, 0, 0);
        add(languageCombo, gridBagConstraints10);

        secretQuestionLabel.setText(localeBundle.getString("Secret_Question:"));
        java.awt.GridBagConstraints gridBagConstraints15 =
                new java.awt.GridBagConstraints();
        gridBagConstraints15.gridx = 0;
        gridBagConstraints15.gridy = 11;
        gridBagConstraints15.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints15.insets = new Insets(10, 20, 0, 0);
        add(secretQuestionLabel, gridBagConstraints15);

        java.awt.GridBagConstraints gridBagConstraints16 =
                new java.awt.GridBagConstraints();
        gridBagConstraints16.gridx = 2;
        gridBagConstraints16.gridy = 11;
        // REMAINDER from column 2 lets the question combo span columns 2 through 4, across the
        // help button's columns; the answer and email rows below do the same.
        gridBagConstraints16.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints16.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints16.insets = new Insets(10, 20, 0, 10);
        add(secretQuestionCombo, gridBagConstraints16);

        secretAnswerLabel.setText(localeBundle.getString("Secret_Answer:"));
        GridBagConstraints gridBagConstraints13 =
                new GridBagConstraints();
        gridBagConstraints13.gridx = 0;
        gridBagConstraints13.gridy = 12;
        gridBagConstraints13.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints13.insets = new Insets(10, 20, 0, 0);
        add(secretAnswerLabel,
                gridBagConstraints13);

        GridBagConstraints gridBagConstraints14 =
                new GridBagConstraints();
        gridBagConstraints14.gridx = 2;
        gridBagConstraints14.gridy = 12;
        gridBagConstraints14.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints14.insets = new Insets(10, 20, 0, 11);
        add(secretAnswerField,
                gridBagConstraints14);

        emailLabel.setText(localeBundle.getString("Email:"));
        GridBagConstraints gridBagConstraints17 =
                new GridBagConstraints();
        gridBagConstraints17.gridx = 0;
        gridBagConstraints17.gridy = 13;
        gridBagConstraints17.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints17.insets = new Insets(10, 20, 0, 0);
        add(emailLabel, gridBagConstraints17);

        GridBagConstraints gridBagConstraints18 =
                new GridBagConstraints();
        gridBagConstraints18.gridx = 2;
        gridBagConstraints18.gridy = 13;
        gridBagConstraints18.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints18.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints18.insets = new Insets(10, 20, 0, 11);
        add(emailField, gridBagConstraints18);

        requiredInfoHeader.setTitle(localeBundle.getString("Required_User_Information"));
        java.awt.GridBagConstraints gridBagConstraints3 =
                new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.insets = new Insets(20, 10, 0, 10);
        add(requiredInfoHeader, gridBagConstraints3);

        recoveryHeader.setTitle(localeBundle
                .getString("Information_Needed_For_Password_Recovery"));
        java.awt.GridBagConstraints gridBagConstraints8 =
                new java.awt.GridBagConstraints();
        gridBagConstraints8.gridx = 0;
        gridBagConstraints8.gridy = 10;
        gridBagConstraints8.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints8.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints8.insets = new Insets(20, 10, 0, 10);
        add(recoveryHeader, gridBagConstraints8);

        publicProfileHeader.setTitle(localeBundle.getString("Public_Search_Profile"));
        java.awt.GridBagConstraints gridBagConstraints11 =
                new java.awt.GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.gridy = 16;
        gridBagConstraints11.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints11.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints11.insets = new Insets(20, 10, 0, 10);
        add(publicProfileHeader, gridBagConstraints11);

        // GridLayout(1, 0) gives one row with as many equal-width columns as there are checkboxes.
        checkBoxPanel.setLayout(new java.awt.GridLayout(1, 0));

        // These initial selections are what register sends if the user changes nothing.
        nameCheckBox.setSelected(true);
        nameCheckBox.setText(localeBundle.getString("Name"));
        checkBoxPanel.add(nameCheckBox);

        handleCheckBox.setSelected(true);
        handleCheckBox.setText(localeBundle.getString("Handle"));
        checkBoxPanel.add(handleCheckBox);

        emailCheckBox.setSelected(true);
        emailCheckBox.setText(localeBundle.getString("Email"));
        checkBoxPanel.add(emailCheckBox);

        partialNameCheckBox.setText(localeBundle.getString("Partial_Name"));
        checkBoxPanel.add(partialNameCheckBox);

        // No gridx or gridy is set, so GridBagLayout places the panel from the add order, after
        // the REMAINDER-wide profile header added just before; moving this add call moves the
        // checkboxes.
        java.awt.GridBagConstraints gridBagConstraints12 =
                new java.awt.GridBagConstraints();
        gridBagConstraints12.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints12.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints12.anchor = java.awt.GridBagConstraints.NORTHWEST;
        // weighty 1.0 makes this row take all extra height, and NORTHWEST keeps the checkboxes at
        // its top, so the form stays packed upward.
        gridBagConstraints12.weighty = 1.0D;
        gridBagConstraints12.insets = new Insets(10, 30, 20, 10);
        add(checkBoxPanel, gridBagConstraints12);

        helpTranslateButton.setForeground(Color.blue);
        helpTranslateButton.setText(localeBundle.getString("Help_Translate_UVC"));
        GridBagConstraints gridBagConstraints28 =
                new GridBagConstraints();
        // Sits beside the language combo in row 9, spanning columns 3 and 4.
        gridBagConstraints28.gridx = 3;
        gridBagConstraints28.gridy = 9;
        gridBagConstraints28.gridwidth = 2;
        gridBagConstraints28.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints28.insets = new Insets(10, 5, 0, 10);
        add(helpTranslateButton, gridBagConstraints28);

        GridBagConstraints gridBagConstraints29 =
                new GridBagConstraints();
        // An empty panel that exists for its column 4 width weight; see the user name field's
        // constraints.
        gridBagConstraints29.gridx = 4;
        gridBagConstraints29.gridy = 3;
        gridBagConstraints29.weightx = 0.5D;
        add(spacerPanel, gridBagConstraints29);

        userDetailHeader.setTitle(localeBundle.getString("User_Detail"));
        // GridBagLayout clones constraints when a component is added, so reusing this variable
        // with a fresh object leaves the user name label's placement unchanged.
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(20, 10, 0, 10);
        add(userDetailHeader, gridBagConstraints1);

    }

    /**
     * The four checkboxes feed the flags field in register in this order: name, handle, email,
     * partial name.
     */
    private javax.swing.JCheckBox nameCheckBox;

    private javax.swing.JCheckBox handleCheckBox;

    private javax.swing.JCheckBox emailCheckBox;

    private javax.swing.JCheckBox partialNameCheckBox;

    private javax.swing.JLabel emailLabel;

    private javax.swing.JTextField emailField;

    private javax.swing.JLabel firstNameLabel;

    private javax.swing.JTextField firstNameField;

    private javax.swing.JComboBox languageCombo;

    private javax.swing.JLabel languageLabel;

    private javax.swing.JLabel lastNameLabel;

    private javax.swing.JTextField lastNameField;

    private javax.swing.JPanel checkBoxPanel;

    private javax.swing.JPanel spacerPanel;

    private javax.swing.JPasswordField passwordField;

    private javax.swing.JPasswordField confirmPasswordField;

    private javax.swing.JLabel passwordLabel;

    private javax.swing.JLabel confirmPasswordLabel;

    private javax.swing.JLabel secretAnswerLabel;

    private javax.swing.JTextField secretAnswerField;

    private javax.swing.JComboBox secretQuestionCombo;

    private javax.swing.JLabel secretQuestionLabel;

    private javax.swing.JButton helpTranslateButton;

    private javax.swing.JLabel userNameLabel;

    private javax.swing.JTextField userNameField;

    private SectionHeader requiredInfoHeader;

    private SectionHeader recoveryHeader;

    private SectionHeader publicProfileHeader;

    private SectionHeader userDetailHeader;

}
