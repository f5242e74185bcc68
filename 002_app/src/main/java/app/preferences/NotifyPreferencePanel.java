/*
 * Provides the notification page of a preferences dialog. The page builds one section of
 * notification checkboxes and one section of away and busy checkboxes. initializeComponents builds
 * the widgets and fills them from the shared UserSettings object. doOk copies the checkbox states
 * back only when at least one differs. isModified then reports that change to the caller. The
 * checkboxes are created in initializeComponents, so doOk reads them only after the inherited
 * bInitialized flag is set.
 */
package app.preferences;

import app.prefs.UserSettings;

import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.SectionHeader;
import com.dorritix.richtext.StyledCheckBox;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import resources.FileStoreState;

public class NotifyPreferencePanel
  extends AbstractPreferencePanel
{
  private boolean modified = false;
  private UserSettings settings;
  /**
   * The bundle is loaded when the object is created and supplies every label and the page title.
   * ResourceBundle.getString throws MissingResourceException for a key the bundle lacks, so each
   * key used below must exist.
   */
  private ResourceBundle bundle = FileStoreState.BundleRegistry.getBundle("Resources/Messenger/LocaleInfo");
  private JCheckBox awayDisableBox;
  private JPanel awayOptionsPanel;
  private SectionHeader awayHeader;
  private JCheckBox busyDisableBox;
  private JCheckBox chatRequestBox;
  private JCheckBox messageSentBox;
  private JPanel spacerPanel;
  private JCheckBox newMessageBox;
  private JCheckBox notifyOnlineBox;
  private SectionHeader notifyHeader;
  private JPanel mainPanel;
  private JPanel notifyOptionsPanel;
  
  public NotifyPreferencePanel(UserSettings paramUserSettings)
  {
    this.settings = paramUserSettings;
  }
  
  /**
   * Creates all widgets and lays them out on every call, despite the name. initializeComponents
   * calls it before loading values into the checkboxes.
   */
  private void initializeIfNeeded() {
    mainPanel = new LayoutPanel();
    notifyHeader = new SectionHeader();
    notifyOptionsPanel = new LayoutPanel();
    notifyOnlineBox = new StyledCheckBox();
    chatRequestBox = new StyledCheckBox();
    newMessageBox = new StyledCheckBox();
    messageSentBox = new StyledCheckBox();
    awayHeader = new SectionHeader();
    awayOptionsPanel = new LayoutPanel();
    awayDisableBox = new StyledCheckBox();
    busyDisableBox = new StyledCheckBox();
    spacerPanel = new LayoutPanel();
    
    setLayout(new BorderLayout());
    
    mainPanel.setLayout(new GridBagLayout());
    
    notifyHeader.setTitle(this.bundle.getString("Notify_Options"));
    GridBagConstraints localGridBagConstraints1 = new GridBagConstraints();
    localGridBagConstraints1.gridx = 0;
    localGridBagConstraints1.gridy = 0;
    // gridwidth 0 is GridBagConstraints.REMAINDER and fill 2 is HORIZONTAL, so the header spans
    // the whole row and stretches to the panel width.
    localGridBagConstraints1.gridwidth = 0;
    localGridBagConstraints1.fill = 2;
    localGridBagConstraints1.insets = new Insets(15, 10, 0, 10);
    mainPanel.add(notifyHeader, localGridBagConstraints1);
    
    // Zero rows with one column lets the grid grow one row per checkbox added, with 5 pixels
    // between rows.
    notifyOptionsPanel.setLayout(new GridLayout(0, 1, 0, 5));
    
    notifyOnlineBox.setText(this.bundle.getString("Enable_When_User_Goes_Online"));
    notifyOptionsPanel.add(notifyOnlineBox);
    
    chatRequestBox.setText(this.bundle.getString("Enable_On_Chat_Request"));
    notifyOptionsPanel.add(chatRequestBox);
    
    newMessageBox.setText(this.bundle.getString("Enable_On_New_Message"));
    notifyOptionsPanel.add(newMessageBox);
    
    messageSentBox.setText(this.bundle.getString("Enable_When_Message_Sent_Successfully"));
    notifyOptionsPanel.add(messageSentBox);
    
    GridBagConstraints localGridBagConstraints2 = new GridBagConstraints();
    localGridBagConstraints2.gridx = 0;
    localGridBagConstraints2.gridy = 1;
    localGridBagConstraints2.fill = 2;
    localGridBagConstraints2.weightx = 1.0D;
    localGridBagConstraints2.insets = new Insets(10, 20, 0, 0);
    mainPanel.add(notifyOptionsPanel, localGridBagConstraints2);
    
    awayHeader.setTitle(this.bundle.getString("When_I'm_Away"));
    GridBagConstraints localGridBagConstraints3 = new GridBagConstraints();
    localGridBagConstraints3.gridx = 0;
    // Row 2 holds no component, and GridBagLayout gives empty rows no height, so this header sits
    // directly below the options panel.
    localGridBagConstraints3.gridy = 3;
    localGridBagConstraints3.gridwidth = 0;
    localGridBagConstraints3.fill = 2;
    localGridBagConstraints3.insets = new Insets(15, 10, 0, 10);
    mainPanel.add(awayHeader, localGridBagConstraints3);
    
    awayOptionsPanel.setLayout(new GridLayout(0, 1, 0, 5));
    
    awayDisableBox.setText(this.bundle.getString("Disable_all_notifications_when_I'm_away"));
    awayOptionsPanel.add(awayDisableBox);
    
    busyDisableBox.setText(this.bundle.getString("Disable_all_notifications_when_I'm_busy"));
    awayOptionsPanel.add(busyDisableBox);
    
    GridBagConstraints localGridBagConstraints4 = new GridBagConstraints();
    localGridBagConstraints4.gridx = 0;
    localGridBagConstraints4.gridy = 4;
    localGridBagConstraints4.gridwidth = 0;
    localGridBagConstraints4.fill = 2;
    localGridBagConstraints4.weightx = 1.0D;
    localGridBagConstraints4.insets = new Insets(10, 20, 0, 0);
    mainPanel.add(awayOptionsPanel, localGridBagConstraints4);
    
    // The spacer takes all extra height through weighty 1, which keeps the two sections packed at
    // the top instead of centred.
    GridBagConstraints localGridBagConstraints5 = new GridBagConstraints();
    localGridBagConstraints5.gridx = 0;
    localGridBagConstraints5.gridy = 10;
    localGridBagConstraints5.weighty = 1.0D;
    mainPanel.add(spacerPanel, localGridBagConstraints5);
    
    add(mainPanel, "Center");
  }
  
  @Override
  protected void initializeComponents() {
    initializeIfNeeded();
    notifyOnlineBox.setSelected(settings.notifyOnUserOnline);
    chatRequestBox.setSelected(settings.notifyOnChatRequest);
    newMessageBox.setSelected(settings.notifyOnNewMessage);
    messageSentBox.setSelected(settings.notifyOnMessageSent);
    // Only bit 0 of each flags value drives its checkbox. Other bits are neither shown nor changed
    // here.
    awayDisableBox.setSelected((settings.awayNotifyFlags & 0x1) > 0);
    busyDisableBox.setSelected((settings.busyNotifyFlags & 0x1) > 0);
    
    // Takes the dialog's left-to-right or right-to-left orientation so the page matches the rest
    // of the dialog.
    applyComponentOrientation(parentDialog.getComponentOrientation());
    validate();
  }
  
  /**
   * Always returns true, and the boolean argument is not read. If any of the six values differs
   * from the settings, all six are written and the page is marked modified. Nothing in this class
   * clears that mark once it is set.
   */
  public boolean doOk(boolean paramBoolean)
  {
    if (!this.bInitialized)
      return true;
    boolean bool1 = notifyOnlineBox.isSelected();
    boolean bool2 = chatRequestBox.isSelected();
    boolean bool3 = newMessageBox.isSelected();
    boolean bool4 = messageSentBox.isSelected();
    // These are ints, not booleans, so they can be compared with bit 0 and ORed straight into the
    // flags.
    int i = awayDisableBox.isSelected() ? 1 : 0;
    int j = busyDisableBox.isSelected() ? 1 : 0;
    // bit 0 of the away/busy flags disables all notifications in that state
    if ((settings.notifyOnUserOnline != bool1) || 
      (settings.notifyOnChatRequest != bool2) || 
      (settings.notifyOnNewMessage != bool3) || 
      (settings.notifyOnMessageSent != bool4) || (
      
      ((settings.awayNotifyFlags & 0x1) != i) || ((settings.busyNotifyFlags & 0x1) != j))) {
      this.modified = true;
      settings.notifyOnUserOnline = bool1;
      settings.notifyOnChatRequest = bool2;
      settings.notifyOnNewMessage = bool3;
      settings.notifyOnMessageSent = bool4;
      // Clears bit 0 before the new state is ORed in. Example: flags 0x05 with the away box
      // unchecked gives 0x05 & 0xFE = 0x04, then 0x04 | 0 = 0x04.
      settings.awayNotifyFlags &= 0xFE;
      settings.busyNotifyFlags &= 0xFE;
      settings.awayNotifyFlags |= i;
      settings.busyNotifyFlags |= j;
    }
    return true;
  }
  
  @Override
  public String getTitle() {
    return this.bundle.getString("General\\Notify_Windows");
  }
  
  @Override
  public boolean isModified(int paramInt)
  {
    // Only the value 1 reports this page's change flag. Any other argument returns false.
    if (paramInt == 1)
      return this.modified;
    return false;
  }
}
