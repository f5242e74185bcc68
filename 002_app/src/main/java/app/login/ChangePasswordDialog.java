/*
 * A dialog that collects the old password, a new password and a confirmation, and applies the
 * change to the session. The constructor builds the form, keeps the session and parent frame, adds
 * an OK/Cancel panel, then packs and positions the window. isCancelable runs its checks in a fixed
 * order: the old password against the session info, a minimum length for the new one, then a match
 * of keyed MD5 digests of the new and confirm fields. The first failed check shows an error and
 * returns false, leaving the dialog open. Only a completed server update returns true.
 */
package app.login;

import app.database.DatabaseSession;
import app.database.RemoteRecordSet;
import app.chat.net.MessengerConnection;
import com.dorritix.richtext.CancelableDialog;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.LafHelper;
import com.dorritix.dialogs.OkCancelPanel;
import com.dorritix.utils.StringUtils;
import resources.BundleRegistry;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class ChangePasswordDialog extends CancelableDialog {
    
    public static final int RESULT_CANCEL = 0;
    public static final int RESULT_OK = 1;
    
    // Connection.
    private DatabaseSession session;
    private Frame parentFrame;
    private ResourceBundle bundle=BundleRegistry.getBundle("Resources/MainPackage/LocaleInfo");
    private JLabel oldLabel;
    private JLabel newLabel;
    private JPanel formPanel;
    private JPasswordField oldField;
    private JPasswordField newField;
    private JPasswordField confirmField;
    private JLabel confirmLabel;
    
    /**
     * initialize2 runs before session and parentFrame are set; it touches only the bundle and the
     * widgets. The OK/Cancel panel is added before packWindow, so the packed size includes both
     * the form and the buttons.
     */
    public ChangePasswordDialog(Frame parent, boolean modal, DatabaseSession session) {
        super(parent, modal);
        initialize2();
        this.session=session;
        this.parentFrame=parent;
        getContentPane().add(new OkCancelPanel(this, false), BorderLayout.SOUTH);
        LafHelper.packWindow(this);
        LafHelper.positionWindow(this, false, true);
    }
    
    /**
     * Builds a two-column grid with labels in column 0 and fields in column 1, one row each for
     * old (0), new (1) and confirm (2). The fields take their width from ipadx 150 rather than
     * from setColumns(1). Only the old-password field has weightx 1.0, and that is what lets
     * column 1 take up extra width.
     */
    private void initialize2() 
    {
        formPanel = new JPanel();
        oldLabel = new JLabel();
        newLabel = new JLabel();
        oldField = new JPasswordField();
        newField = new JPasswordField();
        confirmField = new JPasswordField();
        confirmLabel = new JLabel();
        
        setTitle(bundle.getString("Change_Password"));
        formPanel.setLayout(new GridBagLayout());
        
        oldLabel.setLabelFor(oldField);
        oldLabel.setText(bundle.getString("Old_Password:"));
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(20, 20, 0, 0);
        formPanel.add(oldLabel, gridBagConstraints);
        
        newLabel.setLabelFor(newField);
        newLabel.setText(bundle.getString("New_Password:"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        formPanel.add(newLabel, gridBagConstraints);
        
        oldField.setColumns(1);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 150;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(25, 20, 5, 20);
        formPanel.add(oldField, gridBagConstraints);
        
        newField.setColumns( 1 );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 150;
        gridBagConstraints.insets = new Insets(5, 20, 5, 20);
        formPanel.add(newField, gridBagConstraints);
        
        confirmField.setColumns( 1 );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 150;
        gridBagConstraints.insets = new Insets(5, 20, 15, 20);
        formPanel.add(confirmField, gridBagConstraints);
        
        confirmLabel.setLabelFor(confirmField);
        confirmLabel.setText(bundle.getString("Confirm_Password:"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 20, 10, 0);
        formPanel.add(confirmLabel, gridBagConstraints);
        
        getContentPane().add(formPanel, BorderLayout.CENTER);
    }
    
    /**
     * Once the base class has handled the event, focus goes back to the old-password field.
     */
    @Override
    protected void onWindowClosed() {
        super.onWindowClosed();
        oldField.requestFocus();
    }
    
    @Override
    public boolean isCancelable() 
    {
        // The raw characters are compared by the session info before any hashing. A wrong old
        // password stops the checks here.
        if ( !session.getSessionInfo().checkPassword(oldField.getPassword()) ) 
        {
            DialogUtils.showMessage(this, bundle.getString("Old_Password_not_correct"),
                bundle.getString("Error"), 2, true );

            return false;
        }
        char pass[] = newField.getPassword();

        // The length is counted in chars. For example, "abcd" (4) is rejected and "abcde" (5)
        // passes. An empty field is also rejected.
        if(pass.length < 5)
        {
            DialogUtils.showMessage(this, bundle.getString("Password_can't_be_less_than_5_characters"), bundle.getString("Error"), 2,true);
            return false;
        }
        byte [] key;
        // The same key is used for both digests, so identical new and confirm inputs give
        // identical hex strings. crypt_myPass is also the value stored locally later.
        key = MessengerConnection.getEncryptionKey();
        // now my pass
        byte [] mypass;
        mypass= StringUtils.encodeChars(pass,0,pass.length,"UTF-8");
        String crypt_myPass = StringUtils.digestMd5Hex(mypass, 0, mypass.length, key);
        char pass2[] = confirmField.getPassword();
        byte [] conpass;
        conpass= StringUtils.encodeChars(pass2,0,pass2.length,"UTF-8");
        String crypt_conPass = StringUtils.digestMd5Hex(conpass, 0, conpass.length, key);
        // New and confirm are compared by their digests, not their characters.
        if ( !crypt_myPass.equals(crypt_conPass))
        {
            DialogUtils.showMessage(this, bundle.getString("Confirm_password_not_correct"), bundle.getString("Error"), 2,true);
            return false;
        }
        
        // ok, the password is ok. change the pass 
        RemoteRecordSet recordSet = (RemoteRecordSet)session.getRecordSet();
        // The new password is read from the field again and sent to the server as plain text with
        // update code 1024.
        char newpassword[] = newField.getPassword();
        String pass1 = new String(newpassword);
        int result = recordSet.executeUpdate( 1024, pass1 );

        // Any non-zero result counts as failure and returns false with no message. The record set
        // is closed on both paths.
        if( result != 0 )
        {
            recordSet.close();
            return false;
        }
        recordSet.close();
        // The locally stored password is changed to the digest only after the server update
        // succeeded.
        session.getSessionInfo().setPassword( crypt_myPass, true ); // change the localPass 
        // print the success message box
        DialogUtils.showMessage(parentFrame,
			     bundle.getString("Your_password_has_been_successfully_changed."),
			     bundle.getString("Info"), 1,false);
        // The dialog is made dismissible before closeDialog, and only on this success path.
        this.setDismissible(true);
        closeDialog();
        return true;
    }
}
