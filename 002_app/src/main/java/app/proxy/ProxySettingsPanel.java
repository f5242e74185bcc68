/*
 * Shows a settings panel for a proxy, built on a grid, and copies its values to and from a
 * Properties object under keys that start with a caller-given prefix. The constructor lays out the
 * widgets and then adapts them to the proxy type: type 1 gets the HTTP label and keeps the secure
 * host and port row, and any other type hides that row. loadSettings fills the widgets and
 * decrypts the stored credentials, and saveSettings writes them back, encrypting the credentials.
 * Both methods use a Triple-DES key that deriveKey builds from the host field's text, so each one
 * depends on the host value at the moment it runs. Each checkbox toggle re-runs setFieldsEnabled
 * so that the enabled fields match the two boxes.
 */
package app.proxy;

import resources.BundleRegistry;
import app.chat.ByteCodec;
import com.dorritix.net.Base64;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public final class ProxySettingsPanel extends LayoutPanel implements ActionListener {

    /**
     * Field initializers run before the constructor body, so the bundle is ready when
     * initComponents reads label texts from it.
     */
    private ResourceBundle bundle = BundleRegistry.getBundle("Resources/MainPackage/LocaleInfo");
    private JCheckBox authCheckBox;
    private JCheckBox enableProxyBox;
    private JTextField hostField;
    private JLabel hostLabel;
    private JLabel portLabel;
    private JLabel passwordLabel;
    private JLabel userNameLabel;
    private JPanel spacerPanel;
    private JPasswordField passwordField;
    private JTextField portField;
    private JLabel secureLabel;
    private JTextField secureHostField;
    private JLabel securePortLabel;
    private JTextField securePortField;
    private JSeparator separator;
    private JTextField userNameField;

    /**
     * @param proxyType 1 - http / otherwise socks
     */
    public ProxySettingsPanel(int proxyType) {
        // Must run first, because every widget field is null until initComponents creates it. It
        // also sets the SOCKS label, which the next branch replaces for type 1.
        initComponents();

        // localize

        if (proxyType == 1) {
            enableProxyBox.setText(bundle.getString("Enable_Http_Proxy"));
        } else {
            // The secure widgets are only hidden, not removed, so setFieldsEnabled, loadSettings
            // and saveSettings can still reach them.
            secureLabel.setVisible(false);
            securePortLabel.setVisible(false);
            secureHostField.setVisible(false);
            securePortField.setVisible(false);
        }

        // listen

        authCheckBox.addActionListener(this);
        // setFieldsEnabled is not called here, so every field stays enabled as created until
        // loadSettings runs or one of the boxes is toggled.
        enableProxyBox.addActionListener(this);

    }

    /**
     * Reads keys formed as prefix plus a name, so "HTTP." reads "HTTP.Host", "HTTP.Port" and so
     * on. Missing flags default to "0" and missing texts to "". The host is set before the
     * credentials are decrypted because the key is built from the host field's text.
     */
    public void loadSettings(Properties settings, String prefix) {

        // enable proxy

        String enableProxy = settings.getProperty(prefix + "EnableProxy", "0");
        // Only the exact string "1" checks the box. Values such as "true" or "yes" leave it
        // unchecked.
        enableProxyBox.setSelected(enableProxy.equals("1"));

        // enable authentication

        String enableAuthentication = settings.getProperty(prefix + "EnableAuthentication", "0");
        authCheckBox.setSelected(enableAuthentication.equals("1"));

        // host

        hostField.setText(settings.getProperty(prefix + "Host", ""));

        // port

        portField.setText(settings.getProperty(prefix + "Port", ""));

        // == compares references, so the secure host and port are read only when prefix is the
        // same String object as the literal "HTTP.".
        if (prefix == "HTTP.") {
            secureHostField.setText(settings.getProperty(prefix + "SecureHost", ""));
            securePortField.setText(settings.getProperty(prefix + "SecurePort", ""));
        }

        // login and pass

        String proxyPasswordHex = settings.getProperty(prefix + "Authentication", "");
        // Decrypts only when authentication is checked and the stored value is longer than five
        // characters. Because the first three characters are the version tag that saveSettings
        // writes, at least three Base64 characters remain after it. An empty value skips this
        // block, and the name and password fields keep their current text.
        if (authCheckBox.isSelected() && proxyPasswordHex.length() > 5) {
            try {
                // The key comes from the host text loaded just above. If the host was edited after
                // the credentials were saved, deriveKey gets a different input, doFinal fails, and
                // the failure is logged below.
                SecretKeySpec keySpec = new SecretKeySpec(proxy.ProxyConfig.deriveKey(2005, hostField.getText()), "DESede");
                // This must be the same transformation string that saveSettings uses, so both
                // sides get the same default mode and padding from the provider.
                Cipher cipher = Cipher.getInstance("DESede");
                cipher.init(Cipher.DECRYPT_MODE, keySpec);

                // substring(3) drops the three-character tag without checking what it says.
                byte[] message = Base64.decodeString(proxyPasswordHex.substring(3));
                message = cipher.doFinal(message);

                String credentials = ByteCodec.getString(message, 0);
                // The user name is the text before the first newline and the password is the text
                // after it. For example, "user\npass" fills both fields. A password that itself
                // contains a newline comes back only up to that newline.
                String[] p = StringUtils.split(credentials, '\n');
                if (p.length > 0) {
                    userNameField.setText(p[0]);
                }
                if (p.length > 1) {
                    passwordField.setText(p[1]);
                }
            } catch (Throwable e) {
                // Any failure is logged and swallowed. The fields keep their previous text, and
                // the method still goes on to update the enabled state.
                UVCLogger.logException(e, "loadProxySettings decryptMessage failed: " + e, false);
            }
        }

        setFieldsEnabled(enableProxyBox.isSelected(), authCheckBox.isSelected());
    }

    /**
     * Writes the same keys that loadSettings reads. The Authentication key is written only when
     * authentication is checked, so unchecking the box leaves any earlier encrypted value in the
     * settings.
     */
    public void saveSettings(Properties settings, String prefix) {

        // enableProxy

        settings.setProperty(prefix + "EnableProxy", enableProxyBox.isSelected() ? "1" : "0");
        settings.setProperty(prefix + "EnableAuthentication", authCheckBox.isSelected() ? "1" : "0");

        // host port

        settings.setProperty(prefix + "Host", hostField.getText());
        settings.setProperty(prefix + "Port", portField.getText());


        // This has the same reference comparison as in loadSettings, so the secure keys are
        // written only for the identical "HTTP." string object.
        if (prefix == "HTTP.") {
            settings.setProperty(prefix + "SecureHost", secureHostField.getText());
            settings.setProperty(prefix + "SecurePort", securePortField.getText());
        }

        // login and pass

        if (authCheckBox.isSelected()) {
            // The newline join mirrors the split in loadSettings, which is why a user name
            // containing a newline would not survive a save and reload.
            String credentials = userNameField.getText()
                + '\n' + new String(passwordField.getPassword());
            try {
                SecretKeySpec keySpec = new SecretKeySpec(proxy.ProxyConfig.deriveKey(2005, hostField.getText()), "DESede");
                Cipher cipher = Cipher.getInstance("DESede");
                cipher.init(Cipher.ENCRYPT_MODE, keySpec);

                // ByteCodec.stringSize sizes the buffer before writeEncodedText fills it from
                // offset 0. On load, getString reads it back from the same offset.
                byte[] message = new byte[ByteCodec.stringSize(credentials, true)];
                ByteCodec.writeEncodedText(message, 0, credentials);
                message = cipher.doFinal(message);

                // The "V02" tag is exactly three characters, which matches the substring(3) in
                // loadSettings.
                String encryptedString = "V02" + Base64.encodeToString(message, false);
                settings.setProperty(prefix + "Authentication", encryptedString);
            } catch (Throwable e) {
                // If encryption fails, nothing is written, so the settings keep whatever
                // Authentication value they held before.
                UVCLogger.logException(e, "saveProxySettings encryptMessage failed: " + e, false);
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        setFieldsEnabled(enableProxyBox.isSelected(), authCheckBox.isSelected());
    }

    /**
     * A disabled proxy forces auth to false, so the name and password fields turn off even while
     * the auth box stays checked. The box is disabled but keeps its selection.
     */
    private void setFieldsEnabled(boolean proxy, boolean auth) {
        if (!proxy) {
            auth = false;
        }

        hostField.setEnabled(proxy);
        portField.setEnabled(proxy);
        // The secure fields are toggled even when they are hidden for the non-HTTP type.
        secureHostField.setEnabled(proxy);
        securePortField.setEnabled(proxy);

        authCheckBox.setEnabled(proxy);
        userNameField.setEnabled(auth);
        passwordField.setEnabled(auth);
    }

    /**
     * Builds a GridBagLayout. Row 0 holds the enable box and the separator, rows 1 and 2 hold host
     * and port pairs, row 3 holds the auth box, rows 4 and 5 hold the user name and password, and
     * row 9 holds a spacer.
     */
    private void initComponents() {
        hostField = new JTextField();
        hostLabel = new JLabel();
        portLabel = new JLabel();
        portField = new JTextField();
        passwordField = new JPasswordField();
        passwordLabel = new JLabel();
        userNameLabel = new JLabel();
        authCheckBox = new JCheckBox();
        separator = new JSeparator();
        spacerPanel = new JPanel();
        enableProxyBox = new JCheckBox();
        userNameField = new JTextField();
        securePortLabel = new JLabel();
        securePortField = new JTextField();
        secureHostField = new JTextField();
        secureLabel = new JLabel();

        // ==== this ====

        setLayout(new GridBagLayout());

        // ==== hostField ====

        hostField.setColumns(1);

        GridBagConstraints c2 = new GridBagConstraints();
        c2.gridx = 1;
        c2.gridy = 1;
        c2.gridwidth = 2;
        c2.fill = GridBagConstraints.HORIZONTAL;
        c2.ipadx = 100;
        c2.anchor = GridBagConstraints.WEST;
        // Host and secure host use weightx 0.7 and the ports use 0.3, so extra horizontal space in
        // rows 1 and 2 is split 7:3 between host and port.
        c2.weightx = 0.7;
        c2.insets = new Insets(10, 10, 0, 0);
        add(hostField, c2);

        // ==== hostLabel ====

        hostLabel.setLabelFor(hostField);
        hostLabel.setText(bundle.getString("Host:"));

        GridBagConstraints c3 = new GridBagConstraints();
        c3.gridx = 0;
        c3.gridy = 1;
        c3.anchor = GridBagConstraints.LINE_START;
        c3.insets = new Insets(10, 20, 0, 0);
        add(hostLabel, c3);

        // ==== portLabel ====

        portLabel.setLabelFor(portField);
        portLabel.setText(bundle.getString("Port:"));

        GridBagConstraints c4 = new GridBagConstraints();
        c4.gridx = 4;
        c4.gridy = 1;
        c4.anchor = GridBagConstraints.LINE_START;
        c4.insets = new Insets(10, 15, 0, 0);
        add(portLabel, c4);

        // ==== portField ====

        portField.setColumns(1);

        GridBagConstraints c5 = new GridBagConstraints();
        c5.gridx = 5;
        c5.gridy = 1;
        c5.gridwidth = 2;
        c5.fill = GridBagConstraints.HORIZONTAL;
        c5.anchor = GridBagConstraints.WEST;
        c5.weightx = 0.3;
        c5.insets = new Insets(10, 10, 0, 20);
        add(portField, c5);

        // ==== passwordField ====

        passwordField.setColumns(20);

        GridBagConstraints c6 = new GridBagConstraints();
        c6.gridx = 2;
        c6.gridy = 5;
        c6.gridwidth = GridBagConstraints.REMAINDER;
        c6.fill = GridBagConstraints.HORIZONTAL;
        c6.ipadx = 50;
        c6.anchor = GridBagConstraints.WEST;
        c6.insets = new Insets(10, 10, 0, 20);
        add(passwordField, c6);

        // ==== passwordLabel ====

        passwordLabel.setLabelFor(passwordField);
        passwordLabel.setText(bundle.getString("Password:"));

        GridBagConstraints c7 = new GridBagConstraints();
        c7.gridx = 1;
        c7.gridy = 5;
        c7.anchor = GridBagConstraints.LINE_START;
        c7.insets = new Insets(10, 10, 0, 0);
        add(passwordLabel, c7);

        // ==== userNameLabel ====

        userNameLabel.setLabelFor(userNameField);
        userNameLabel.setText(bundle.getString("User_Name:"));

        GridBagConstraints c8 = new GridBagConstraints();
        c8.gridx = 1;
        c8.gridy = 4;
        c8.anchor = GridBagConstraints.LINE_START;
        c8.insets = new Insets(8, 10, 0, 0);
        add(userNameLabel, c8);

        // ---- authCheckBox ----

        authCheckBox.setText(bundle.getString("Enable_Authentication"));

        GridBagConstraints c9 = new GridBagConstraints();
        c9.gridx = 0;
        c9.gridy = 3;
        c9.gridwidth = GridBagConstraints.REMAINDER;
        c9.anchor = GridBagConstraints.LINE_START;
        c9.insets = new Insets(8, 20, 0, 0);
        add(authCheckBox, c9);

        // ---- separator ----

        GridBagConstraints c10 = new GridBagConstraints();
        // The separator starts at column 2 because the enable box spans columns 0 and 1 of the
        // same row.
        c10.gridx = 2;
        c10.gridy = 0;
        c10.gridwidth = GridBagConstraints.REMAINDER;
        c10.fill = GridBagConstraints.HORIZONTAL;
        c10.insets = new Insets(12, 10, 0, 10);
        add(separator, c10);

        // ---- spacerPanel ----

        GridBagConstraints c11 = new GridBagConstraints();
        c11.gridx = 0;
        c11.gridy = 9;
        c11.gridwidth = GridBagConstraints.REMAINDER;
        // weighty 1.0 on the spacer in row 9 takes up all the spare vertical space, which keeps
        // rows 0 to 5 packed at the top.
        c11.weighty = 1.0;
        add(spacerPanel, c11);

        // ---- enableProxyBox ----

        enableProxyBox.setText(bundle.getString("Enable_Socks_Proxy"));

        GridBagConstraints c12 = new GridBagConstraints();
        c12.gridx = 0;
        c12.gridy = 0;
        c12.gridwidth = 2;
        c12.insets = new Insets(10, 10, 0, 0);
        add(enableProxyBox, c12);

        // ---- userNameField ----

        userNameField.setColumns(1);

        GridBagConstraints c13 = new GridBagConstraints();
        c13.gridx = 2;
        c13.gridy = 4;
        c13.gridwidth = GridBagConstraints.REMAINDER;
        c13.fill = GridBagConstraints.HORIZONTAL;
        c13.ipadx = 100;
        c13.anchor = GridBagConstraints.WEST;
        c13.weightx = 0.7;
        c13.insets = new Insets(10, 10, 0, 20);
        add(userNameField, c13);

        // ---- securePortLabel ----

        securePortLabel.setLabelFor(securePortField);
        securePortLabel.setText(bundle.getString("Port:"));

        GridBagConstraints c14 = new GridBagConstraints();
        c14.gridx = 4;
        c14.gridy = 2;
        c14.anchor = GridBagConstraints.LINE_START;
        c14.insets = new Insets(10, 15, 0, 0);
        add(securePortLabel, c14);

        // ---- securePortField ----

        securePortField.setColumns(1);

        GridBagConstraints c15 = new GridBagConstraints();
        c15.gridx = 5;
        c15.gridy = 2;
        c15.gridwidth = 2;
        c15.fill = GridBagConstraints.HORIZONTAL;
        c15.anchor = GridBagConstraints.WEST;
        c15.weightx = 0.3;
        c15.insets = new Insets(10, 10, 0, 20);
        add(securePortField, c15);

        // ---- secureHostField ----

        secureHostField.setColumns(1);

        GridBagConstraints c16 = new GridBagConstraints();
        c16.gridx = 1;
        c16.gridy = 2;
        c16.gridwidth = 2;
        c16.fill = GridBagConstraints.HORIZONTAL;
        c16.ipadx = 100;
        c16.anchor = GridBagConstraints.WEST;
        c16.weightx = 0.7;
        c16.insets = new Insets(10, 10, 0, 0);
        add(secureHostField, c16);

        // ---- secureLabel ----

        secureLabel.setLabelFor(secureHostField);
        secureLabel.setText(bundle.getString("Secure:"));

        GridBagConstraints c17 = new GridBagConstraints();
        c17.gridx = 0;
        c17.gridy = 2;
        c17.anchor = GridBagConstraints.LINE_START;
        c17.insets = new Insets(10, 20, 0, 0);
        add(secureLabel, c17);
    }
}
