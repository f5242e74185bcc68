/*
 * Edits a proxy settings Properties object in place through a modal sheet. The sheet has an
 * auto-detect/manual radio pair and two ProxySettingsPanel instances for the SOCKS and HTTP
 * prefixes. The constructor builds the layout, loads each panel from the settings, selects the
 * mode from AutoDetectProxy and shows the panels only in manual mode. When canShowSheet runs, both
 * panels and the mode flag are written back into the same object, which ProxyConfig later reads
 * under those keys.
 */
package proxy;

import app.proxy.ProxySettingsPanel;
import com.dorritix.dialogs.HeaderPanel;
import com.dorritix.table2.DialogButtonPanel;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.TitledSeparatorPanel;

import resources.Messages;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Dialog used to edit the proxy settings.
 */
public class ProxySettingsDialog extends SheetDialog implements ActionListener
{

    private final ProxySettingsPanel socksPanel;
    private final ProxySettingsPanel httpPanel;
    /**
     * This is the caller's Properties object itself, and canShowSheet writes into it, so the
     * caller sees the changes directly.
     */
    private final Properties settings;
        
    /** Creates a new instance of ProxySettingsDialog. */
    public ProxySettingsDialog(Frame parent, boolean modal, Properties settings) {
        super(parent, modal);
        // init() must run first because it creates optionsPanel and the radio buttons used below;
        // the bundle field is already set, since field initializers run right after super.
        init();

        this.settings = settings;
        
        socksPanel = new ProxySettingsPanel(0);
        httpPanel = new ProxySettingsPanel(1);
        optionsPanel.add(socksPanel);
        optionsPanel.add(httpPanel);

        // Each panel reads its keys under its own prefix, matching the SOCKS. and HTTP. keys that
        // ProxyConfig reads.
        socksPanel.loadSettings(settings, ProxyConfig.SOCKS_PREFIX);
        httpPanel.loadSettings(settings, ProxyConfig.HTTP_PREFIX);

        // Both radio buttons share one action command, so actionPerformed can route either click
        // to updateDecoration.
        autoDetectButton.setActionCommand("ProxyAction");
        manualButton.setActionCommand("ProxyAction");
        autoDetectButton.addActionListener(this);
        manualButton.addActionListener(this);

        // Setup the banner
        HeaderPanel banner = new HeaderPanel(null, bundle.getString("ProxySettingBanner"), null);
        banner.setFullWidth(true);
        getContentPane().add(banner, BorderLayout.NORTH);

		// create OK/Cancel button panel
		DialogButtonPanel buttonPanel = new DialogButtonPanel(this, false);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// Center the dialog on the window.
		SwingHelper.centerWindow(this, true, true);

        // A missing AutoDetectProxy key counts as 1, so new settings default to auto-detect,
        // matching ProxyConfig's own default.
        if (settings.getProperty("AutoDetectProxy", "1").equals("1"))
            autoDetectButton.setSelected(true);
        else
            manualButton.setSelected(true);
        // setSelected does not fire an ActionEvent, so the panel visibility is set here
        // explicitly.
        updateDecoration();
    }
    
    private final ResourceBundle bundle = Messages.getBundle("Resources/MainPackage/LocaleInfo");

    private ButtonGroup modeGroup;
    private JPanel optionsPanel;
    private JPanel formPanel;
    private JRadioButton autoDetectButton;
    private JRadioButton manualButton;
    private TitledSeparatorPanel bannerPanel;
    
    private void init() {
        modeGroup = new ButtonGroup();
        optionsPanel = new JPanel();
        formPanel = new JPanel();
        autoDetectButton = new JRadioButton();
        manualButton = new JRadioButton();
        bannerPanel = new TitledSeparatorPanel();

        setTitle(bundle.getString("Proxy_Settings"));

        optionsPanel.setLayout(
                new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));

        formPanel.setLayout(new GridBagLayout());

        modeGroup.add(autoDetectButton);
        autoDetectButton.setText(bundle.getString("Automatically_detect_proxy_settings"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(10, 20, 6, 0);
        formPanel.add(autoDetectButton, gridBagConstraints);

        modeGroup.add(manualButton);
        manualButton.setText(bundle.getString("Manual_proxy_settings"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(10, 5, 5, 10);
        formPanel.add(manualButton, gridBagConstraints);

        bannerPanel.setTitle(bundle.getString("Proxy_Settings"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        formPanel.add(bannerPanel, gridBagConstraints);

        optionsPanel.add(formPanel);

        getContentPane().add(optionsPanel, BorderLayout.CENTER);
    }

    
    @Override public boolean canShowSheet() {
        // Both panels save even when auto-detect is chosen, so the hidden manual values are kept
        // in the settings.
        socksPanel.saveSettings(settings, ProxyConfig.SOCKS_PREFIX);
        httpPanel.saveSettings(settings, ProxyConfig.HTTP_PREFIX);
        // Stored as 1 or 0, the form that ProxyConfig compares against.
        settings.setProperty("AutoDetectProxy", autoDetectButton.isSelected() ? "1" : "0");

        setCancelable(true);
        close();
        return true;
    }

    
    /**
     * The manual panels are visible only in manual mode, and pack() resizes the dialog to the
     * changed content.
     */
    private void updateDecoration()
    {
        socksPanel.setVisible(manualButton.isSelected());
        httpPanel.setVisible(manualButton.isSelected());
        pack();
    }
    
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand() == "ProxyAction")
            updateDecoration();
    }

}
