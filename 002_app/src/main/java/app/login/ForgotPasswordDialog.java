/*
 * A dialog that asks for a user name and e-mail so it can request a password reset over the chat
 * connection. The constructor builds the form, adds a header saying both values must match the
 * stored ones, adds an OK/Cancel panel and positions the window. When both fields hold at least
 * five characters, isCancelable sends one reset message, closes the dialog, shows an information
 * box and returns true. Otherwise it returns false without any message, and the dialog stays open.
 */
package app.login;

import app.crypto.ChatMessage;
import app.chat.net.OfflineCapableConnection;
import com.dorritix.richtext.CancelableDialog;
import com.dorritix.richtext.LafHelper;
import com.dorritix.dialogs.HeaderPanel;
import com.dorritix.dialogs.OkCancelPanel;
import resources.BundleRegistry;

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

public class ForgotPasswordDialog extends CancelableDialog {
    
    // Connection.
    private OfflineCapableConnection account;
    private ResourceBundle bundle=BundleRegistry.getBundle("Resources/MainPackage/LocaleInfo");
    private JTextField emailField;
    private JLabel userNameLabel;
    private JLabel emailLabel;
    private JPanel formPanel;
    private JTextField userNameField;
    
    /**
     * The connection is stored after initialize2, which uses only the bundle and the widgets.
     * Unlike ChangePasswordDialog, this constructor does not call packWindow.
     */
    public ForgotPasswordDialog(Frame parent, boolean modal, OfflineCapableConnection connection) {
        super(parent, modal);
        initialize2();
        this.account=connection;
        HeaderPanel headerPanel= new HeaderPanel(bundle.getString("In_order_for_us_to_reset_your_password,_we_require_the_following_information"),
        bundle.getString("Your_User_Name_and_E-mail_must_match_the_ones_we_have_in_our_database"), null);
        headerPanel.setFullWidth(true);
        getContentPane().add(headerPanel, BorderLayout.NORTH);
        OkCancelPanel okCancelPanel;
        okCancelPanel = new OkCancelPanel(this, false);
        getContentPane().add(okCancelPanel, BorderLayout.SOUTH);
        LafHelper.positionWindow(this, true, true);
    }
    
    /**
     * Labels sit in column 0, aligned to the line end, and fields sit in column 1, aligned to the
     * line start. The e-mail field spans two columns with weightx 1.0, so it takes any extra
     * width. The user-name field relies on ipadx 100 instead. The 50-pixel bottom insets on row 2
     * leave space above the buttons.
     */
    private void initialize2() {
        formPanel = new JPanel();
        userNameField = new JTextField();
        userNameLabel = new JLabel();
        emailLabel = new JLabel();
        emailField = new JTextField();
        
        setTitle(bundle.getString("Forgot_Password"));
        formPanel.setLayout(new GridBagLayout());
        
        userNameField.setColumns(1);
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 100;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(30, 10, 0, 10);
        formPanel.add(userNameField, gridBagConstraints);
        
        userNameLabel.setLabelFor(userNameField);
        userNameLabel.setText(bundle.getString("User_Name:"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(30, 20, 0, 0);
        formPanel.add(userNameLabel, gridBagConstraints);
        
        emailLabel.setLabelFor(emailField);
        emailLabel.setText(bundle.getString("E-mail:"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(10, 20, 50, 0);
        formPanel.add(emailLabel, gridBagConstraints);
        
        emailField.setColumns(10);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 50, 10);
        formPanel.add(emailField, gridBagConstraints);
        
        getContentPane().add(formPanel, BorderLayout.CENTER);
    }
    
    @Override
    protected void onWindowClosed() 
    {
        super.onWindowClosed();
        userNameField.requestFocus();
    }
    
    @Override
    public boolean isCancelable() 
    {
        String userName= userNameField.getText();
        String userEmail= emailField.getText();
        // Both values must have at least five characters. For example, a three-character user name
        // fails here and returns false with no feedback.
        if( userName.length() >=5 && userEmail.length() >= 5)
        {
            // Both values default to empty strings so the message can still be built when the
            // lookup fails. If getLocalHost throws, the IP step is skipped too, and both stay
            // empty.
            String hostName= "";
            String ip= "";
            try
            {
                InetAddress inetAddress= InetAddress.getLocalHost();
                hostName= inetAddress.getHostName();
                ip= account.getConnection().getLocalAddress();
            }
            catch( UnknownHostException u )
            {
            }
            // The message is "V1" followed by user name, e-mail, host name and IP, with each field
            // ended by '\r'. A value containing '\r' would therefore shift the fields after it.
            String message= "V1\r" + userName + '\r' + userEmail + '\r' + hostName + '\r' + ip + '\r';
            ChatMessage chatMessage= new ChatMessage( "Pwd Reset", "", 0, 309371, 0 );
            // The request goes out with message code 1026 and the chat message built just above.
            account.sendTextMessage( 1026, message, false, chatMessage, true );
            // The dialog is closed before the information box is shown. The box has a null parent,
            // so it does not depend on the closed dialog.
            setDismissible(true);
            closeDialog();
            JOptionPane.showMessageDialog(null, bundle.getString("If_your_email_matches_the_one_in_your_account..."), bundle.getString("Info"), JOptionPane.INFORMATION_MESSAGE);
            return true;
        }
        return false;
    }
}
