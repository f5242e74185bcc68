/*
 * Builds a modal sheet dialog that asks for a proxy user name, a password and how many minutes to
 * remember them. Callers create it, preload it with setCredentials and optionally setPrompt, then
 * show it with setVisible(true). When canShowSheet runs, it copies the form into the public
 * userName, password and rememberMinutes fields and marks the dialog cancelable before closing.
 * After the modal show returns, the auth providers in this package read isCancelable() as the sign
 * that the values were accepted, and otherwise treat the prompt as canceled.
 */
package proxy;

import com.dorritix.table2.DialogButtonPanel;
import com.dorritix.ui.SelectOnFocusSpinner;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.TitledSeparatorPanel;

import resources.Messages;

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

/**
 * Dialog asking for a proxy user name and password, and for how long to remember them.
 */
public class ProxyAuthDialog extends SheetDialog
{
    public ProxyAuthDialog(Frame parent, boolean modal)
    {
        // Field initializers such as bundle run after this super call and before init(), so init
        // can already read localized strings from it.
        super(parent, modal);
        this.init();
        // The spinner exists only after init(), so the model must be set afterwards. It starts at
        // 15 and allows 0 to 120 minutes in steps of 1, replacing whatever model init gave the
        // spinner.
        this.rememberSpinner.setModel(new SpinnerNumberModel(15,0,120,1));

        DialogButtonPanel buttonPanel = new DialogButtonPanel(this, false);
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        SwingHelper.centerWindow(this, true, true);
    }
    
    /**
     * Uses the same text for the window title and the banner, overriding the default title set in
     * init; enableRemember only toggles whether the spinner can be edited.
     */
    public void setPrompt(String title, boolean enableRemember)
    {
        this.setTitle(title);
        this.bannerPanel.setTitle(title);
        this.rememberSpinner.setEnabled(enableRemember);
    }

    /**
     * These stay null, null and 0 until canShowSheet copies the form into them, so read them only
     * after the dialog reports it is cancelable.
     */
    public String userName;
    public char []password;
    public int rememberMinutes = 0;

    /**
     * Preloads the form. Callers in this package pass an empty password, so only the user name and
     * minutes carry over from a previous prompt.
     */
    public void setCredentials(String user, String pass, int minutes)
    {
        this.userNameField.setText(user);
        this.passwordField.setText(pass);
        this.rememberSpinner.setValue(minutes);
    }
    
    private final ResourceBundle bundle = Messages.getBundle("Resources/MainPackage/LocaleInfo");

    private JLabel rememberLabel;
    private JLabel minutesLabel;
    private JLabel passwordLabel;
    private JLabel userNameLabel;
    private JPanel contentPanel;
    private JPanel formPanel;
    private JPasswordField passwordField;
    private JSpinner rememberSpinner;
    private JTextField userNameField;
    private TitledSeparatorPanel bannerPanel;
    
    private void init() {
        contentPanel = new JPanel();
        formPanel = new JPanel();
        bannerPanel = new TitledSeparatorPanel();
        passwordField = new JPasswordField();
        userNameField = new JTextField();
        userNameLabel = new JLabel();
        passwordLabel = new JLabel();
        rememberLabel = new JLabel();
        rememberSpinner = new SelectOnFocusSpinner(0);
        minutesLabel = new JLabel();

        setTitle(bundle.getString("Proxy_Authentication"));

        contentPanel.setLayout(
                new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

        formPanel.setLayout(new GridBagLayout());

        bannerPanel.setTitle(bundle.getString("Proxy_Authentication"));
        // Form grid: row 1 holds the banner across all columns. Rows 2 and 3 put the labels in
        // column 1 and the text fields from column 2 to the end. Row 5 puts the remember label
        // over columns 1 and 2, the spinner in column 3 and the minutes label in column 4.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        formPanel.add(bannerPanel, gridBagConstraints);

        passwordField.setColumns(20);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 50;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        formPanel.add(passwordField, gridBagConstraints);

        userNameField.setColumns(1);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 100;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.7;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        formPanel.add(userNameField, gridBagConstraints);

        userNameLabel.setLabelFor(userNameField);
        userNameLabel.setText(bundle.getString("User_Name:"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(8, 20, 0, 0);
        formPanel.add(userNameLabel, gridBagConstraints);

        passwordLabel.setLabelFor(passwordField);
        passwordLabel.setText(bundle.getString("Password:"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 20, 0, 0);
        formPanel.add(passwordLabel, gridBagConstraints);

        rememberLabel.setText(bundle.getString("Remember_password_for"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 20, 10, 0);
        formPanel.add(rememberLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 5, 10, 0);
        formPanel.add(rememberSpinner, gridBagConstraints);

        minutesLabel.setText(bundle.getString("minutes"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 5, 10, 0);
        formPanel.add(minutesLabel, gridBagConstraints);

        contentPanel.add(formPanel);

        getContentPane().add(contentPanel, BorderLayout.CENTER);
    }
    
    @Override public boolean canShowSheet() {

        // Snapshot the form before close(). getPassword returns the field's characters as a char
        // array, which the providers pass into the PasswordAuthentication they build.
        userName = userNameField.getText();
        password = passwordField.getPassword();
        // The spinner value is read through Number, so any numeric model value converts to whole
        // minutes.
        rememberMinutes = ((Number) rememberSpinner.getValue()).intValue(); 
        
        // Setting cancelable to true is the flag callers test with isCancelable() to tell
        // acceptance from dismissal.
        setCancelable(true);
        close();
        return true;
    }
    
    
}
