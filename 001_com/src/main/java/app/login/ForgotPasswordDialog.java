/*
 * Collects a user name and e-mail address and sends a password-reset request over the chat
 * connection. The constructor lays out the form, adds a header with instructions and a button
 * panel, then centres the window. canShowSheet validates the fields, builds the request text,
 * sends it, closes the dialog and shows a notice to the user.
 */
package app.login;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.chat.InteractiveConnection;
import app.message.MessengerMessage;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.SwingHelper;
import com.dorritix.table2.DialogButtonPanel;
import com.dorritix.dialogs.HeaderPanel;

public class ForgotPasswordDialog extends SheetDialog
{
    private final InteractiveConnection connection;
    /**
     * Field initializers run right after the super constructor call, so this bundle is set before
     * the constructor body calls initComponents, which reads it for the title and every label.
     */
    private final ResourceBundle i = resources.Messages.getBundle("Resources/MainPackage/LocaleInfo");

    public ForgotPasswordDialog(Frame parent, boolean modal, InteractiveConnection connection)
    {
        super(parent, modal);
        initComponents();

        // connection is read only in canShowSheet, so assigning it after the layout is built is
        // enough.
        this.connection = connection;

        HeaderPanel header = new HeaderPanel(i.getString("In_order_for_us_to_reset_your_password,_we_require_the_following_information"),
              i.getString("Your_User_Name_and_E-mail_must_match_the_ones_we_have_in_our_database"), null);
        header.setFullWidth(true);
        getContentPane().add(header, BorderLayout.NORTH);

        DialogButtonPanel buttons = new DialogButtonPanel(this, false);
        getContentPane().add(buttons, BorderLayout.SOUTH);

        SwingHelper.centerWindow(this, true, true);
    }

    private void initComponents()//GEN-BEGIN:initComponents
    {
        formPanel = new JPanel();
        userNameField = new JTextField();
        userNameLabel = new JLabel();
        emailLabel = new JLabel();
        emailField = new JTextField();

        setTitle(i.getString("Forgot_Password"));
        formPanel.setLayout(new GridBagLayout());

        // ipadx 100 widens the field by 100 pixels beyond its minimum, which gives it width even
        // though it asks for a single column.
        userNameField.setColumns(1);
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.ipadx = 100;
        gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints1.insets = new Insets(30, 10, 0, 10);
        formPanel.add(userNameField, gridBagConstraints1);

        userNameLabel.setLabelFor(userNameField);
        userNameLabel.setText(i.getString("User_Name:"));
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints2.insets = new Insets(30, 20, 0, 0);
        formPanel.add(userNameLabel, gridBagConstraints2);

        emailLabel.setLabelFor(emailField);
        emailLabel.setText(i.getString("E-mail:"));
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 2;
        gridBagConstraints3.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints3.insets = new Insets(10, 20, 50, 0);
        formPanel.add(emailLabel, gridBagConstraints3);

        emailField.setColumns(10);
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 2;
        // Spanning two columns with weightx 1.0 lets the e-mail field take all extra horizontal
        // space; the bottom inset of 50 leaves a gap above the button panel.
        gridBagConstraints4.gridwidth = 2;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints4.weightx = 1.0;
        gridBagConstraints4.insets = new Insets(10, 10, 50, 10);
        formPanel.add(emailField, gridBagConstraints4);

        getContentPane().add(formPanel, BorderLayout.CENTER);

    }//GEN-END:initComponents

    @Override
    protected void onWindowOpened()
    {
        super.onWindowOpened();

        // Focus starts in the user name field once the window is open.
        userNameField.requestFocus();
    }

    @Override
    public boolean canShowSheet()
    {
        String userName = userNameField.getText();
        String email = emailField.getText();

        // Both fields need at least 5 characters; for example "abcd" returns false and nothing is
        // sent.
        if ((userName.length() < 5) || (email.length() < 5))
        {
            return false;
        }

        String hostName = "";
        String macAddress = "";

        // The host name lookup comes first, so an UnknownHostException skips the second assignment
        // too, and both values stay empty strings.
        try
        {
            hostName = InetAddress.getLocalHost().getHostName();
            macAddress = connection.getConnection().getUserName();
        }
        catch (UnknownHostException e)
        {
            // ignore
        }

        // Fields are joined with carriage returns after a "V1" prefix and end with one; for
        // example user "user1" gives "V1\ruser1\r" followed by the e-mail, host and name values,
        // each ending in \r.
        String message = "V1\r" + userName + '\r' + email + '\r' + hostName + '\r' + macAddress + '\r';
        MessengerMessage confirmMessage = new MessengerMessage("Pwd Reset", "", 0, 309371, 0);

        // The request is sent once, with confirmMessage attached; this method does not wait for or
        // read any reply.
        connection.sendPacket(1026, message, false, confirmMessage, true);

        setCancelable(true);
        // The dialog closes before the notice appears, and the notice has no parent, so it is not
        // tied to this dialog's window.
        close();

        // The same notice is shown whatever the server finds, since no reply is awaited here.
        JOptionPane.showMessageDialog(null, i.getString("If_your_email_matches_the_one_in_your_account..."), i.getString("Info"), JOptionPane.INFORMATION_MESSAGE);

        return true;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel formPanel;
    private JTextField emailField;
    private JLabel emailLabel;
    private JTextField userNameField;
    private JLabel userNameLabel;
    // End of variables declaration//GEN-END:variables
}
