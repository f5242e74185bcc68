/*
 * Edits proxy settings held in a caller's Properties object. A SOCKS panel and an HTTP panel load
 * their values under the SOCKS. and HTTP. key prefixes. Two radio buttons choose between automatic
 * detection and manual settings, and choosing one shows or hides both panels and repacks the
 * window. On OK, isCancelable writes both panels and AutoDetectProxy ("1" or "0") back into the
 * same object. This class writes nothing on cancel.
 */
package app.proxy;

import com.dorritix.richtext.CancelableDialog;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.SectionHeader;
import com.dorritix.dialogs.HeaderPanel;
import com.dorritix.dialogs.OkCancelPanel;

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

import resources.BundleRegistry;

/**
 * Lets the user choose between automatic proxy detection and manual SOCKS and HTTP settings.
 */
public class ProxySettingsDialog extends CancelableDialog implements ActionListener {


  private ProxySettingsPanel socksPanel;

  private ProxySettingsPanel httpPanel;

  /**
   * This is the caller's own object, edited in place on OK rather than copied.
   */
  private Properties config;

  private ResourceBundle bundle =  BundleRegistry.getBundle("Resources/MainPackage/LocaleInfo");

  private ButtonGroup modeGroup;

  private JPanel settingsPanel;


  private JPanel radioPanel;

  private JRadioButton autoDetectRadio;

  private JRadioButton manualRadio;

  private SectionHeader headerBanner;

  /**
   * Creates new ProxySettingsDialog
   */
  public ProxySettingsDialog(Frame parent, boolean modal, Properties config) {
    super(parent, modal);

    initComponents();

    this.config = config;

    socksPanel = new ProxySettingsPanel(0);
    httpPanel = new ProxySettingsPanel(1);

    // The panels are added after the radio panel inside the vertical BoxLayout, so they appear
    // below it with SOCKS first, then HTTP.
    settingsPanel.add(socksPanel);

    settingsPanel.add(httpPanel);

    socksPanel.loadSettings(config, ProxyConfig.SOCKS_PREFIX);

    httpPanel.loadSettings(config, ProxyConfig.HTTP_PREFIX);

    // Both radios share one action command, which actionPerformed checks before updating the
    // layout.
    autoDetectRadio.setActionCommand("ProxyAction");
    manualRadio.setActionCommand("ProxyAction");
    autoDetectRadio.addActionListener(this);
    manualRadio.addActionListener(this);

    final HeaderPanel pnl = new HeaderPanel(null,   bundle.getString("ProxySettingBanner"), null);

    pnl.setFullWidth(true);

    getContentPane().add(pnl, BorderLayout.NORTH);
    // OK and Cancel buttons
    final OkCancelPanel panel = new OkCancelPanel(this, false);

    getContentPane().add(panel, BorderLayout.SOUTH);

    LafHelper.positionWindow(this, true, true);

    // Select the radio button for the configured mode
    boolean doAutoDetect = config.getProperty("AutoDetectProxy", "1").equals("1");

    // A missing key defaults to "1" and selects automatic detection. Any other stored value, not
    // just "0", selects manual mode.
    if (doAutoDetect) {
      autoDetectRadio.setSelected(true);
    } else {
      manualRadio.setSelected(true);
    }

    // setSelected does not fire an ActionEvent, so the panel visibility for the initial mode has
    // to be set by this explicit call.
    updateWindowDecorations();
  }

  /**
   * This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {
    modeGroup = new ButtonGroup();
    settingsPanel = new JPanel();
    radioPanel = new JPanel();
    autoDetectRadio = new JRadioButton();
    manualRadio = new JRadioButton();
    headerBanner = new SectionHeader();

    setTitle(bundle.getString("Proxy_Settings"));

    settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.Y_AXIS));

    radioPanel.setLayout(new GridBagLayout());

    // The ButtonGroup keeps exactly one of the two radios selected.
    modeGroup.add(autoDetectRadio);

    autoDetectRadio.setText(bundle.getString("Automatically_detect_proxy_settings"));

    // The radio grid puts the banner in row 1 across all columns, with the two radios side by side
    // in row 2.
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx    = 0;
    gridBagConstraints1.gridy    = 2;
    gridBagConstraints1.insets   = new Insets(10, 20, 6, 0);
    radioPanel.add(autoDetectRadio, gridBagConstraints1);

    modeGroup.add(manualRadio);

    manualRadio.setText(bundle.getString("Manual_proxy_settings"));

    GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.gridx    = 1;
    gridBagConstraints2.gridy    = 2;
    gridBagConstraints2.insets   = new Insets(10, 5, 5, 10);
    radioPanel.add(manualRadio, gridBagConstraints2);

    headerBanner.setTitle(bundle.getString("Proxy_Settings"));

    GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.gridx    = 0;
    gridBagConstraints3.gridy    = 1;
    gridBagConstraints3.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints3.fill    = GridBagConstraints.HORIZONTAL;
    gridBagConstraints3.weightx  = 1.0;
    gridBagConstraints3.insets   = new Insets(10, 10, 0, 10);
    radioPanel.add(headerBanner, gridBagConstraints3);

    settingsPanel.add(radioPanel);

    getContentPane().add(settingsPanel, BorderLayout.CENTER);
  }

  /**
   * Stores the settings and closes the dialog.
   *
   * @return always true
   */
  @Override
  public boolean isCancelable() {
    // Both panels are saved whichever mode is selected, so manual values survive while automatic
    // detection is on. These prefix literals equal ProxyConfig.SOCKS_PREFIX and HTTP_PREFIX.
    socksPanel.saveSettings(config, "SOCKS.");
    httpPanel.saveSettings(config, "HTTP.");

    config.setProperty("AutoDetectProxy", autoDetectRadio.isSelected() ? "1" : "0");

    setDismissible(true);
    closeDialog();
    return true;
  }

  /**
   * Shows the manual settings panels only when manual mode is selected.
   */
  private void updateWindowDecorations() {
    // Hiding the panels rather than removing them keeps their contents for isCancelable to save.
    // pack then resizes the dialog to fit what is visible.
    boolean enable = manualRadio.isSelected();

    socksPanel.setVisible(enable);
    httpPanel.setVisible(enable);

    pack();
  }

  public void actionPerformed(ActionEvent e) {
    // The command is compared by reference with the same literal set in the constructor. Identical
    // string literals are interned, so this matches events from both radios.
    if (e.getActionCommand() == "ProxyAction")
      updateWindowDecorations();
  }
}
