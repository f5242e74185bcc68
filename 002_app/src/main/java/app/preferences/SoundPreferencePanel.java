/*
 * Edits the per-event notification sounds and the options that mute sound when away or busy. The
 * constructor copies eight sound entries from UserSettings into parallel arrays indexed by list
 * position: enabled flag, custom flag, custom file path, and default sound URL. The controls show
 * one entry at a time, and syncSoundSelection stores the controls into the arrays for the entry
 * being left before loading the entry just chosen. doOk writes the arrays back into UserSettings
 * in two groups and records a separate modified flag for each, which isModified reports by group
 * number. Test plays the chosen sound on a new thread.
 */
package app.preferences;

import app.login.media.ExtensionFileFilter;
import app.prefs.SettingKey;
import app.prefs.UserSettings;

import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.richtext.FileChooserDialog;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.LimitedTextField;
import com.dorritix.richtext.LineSeparator;
import com.dorritix.richtext.SectionHeader;
import com.dorritix.richtext.StyledCheckBox;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.NetworkUtils;
import com.dorritix.utils.SystemUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SoundPreferencePanel extends AbstractPreferencePanel implements ActionListener, Runnable, ListSelectionListener {
    /**
     * Per-entry "sound enabled" flags, indexed by the sound list position. Only slots 0 to 7 are
     * filled by the constructor or read by doOk.
     */
    private boolean[] enabledFlags = new boolean[10];
    /**
     * Per-entry flags copied from the settings' *SoundCustom fields. true means the custom file is
     * used, which is the inverse of the Use Default check box.
     */
    private boolean[] useDefaultFlags = new boolean[10];
    /**
     * Per-entry custom sound file paths, as typed in the file field.
     */
    private String[] customFiles = new String[10];
    /**
     * Array slot of the entry currently shown in the controls. syncSoundSelection writes the
     * controls back into this slot before switching to another one.
     */
    private int selectedIndex = 0;
    private URL[] defaultSoundUrls = new URL[10];
    /**
     * Set by doOk when any enabled flag or either mute bit differs from the settings;
     * isModified(1) returns it.
     */
    private boolean modified = false;
    /**
     * Set by doOk when any custom flag or file path differs from the settings; isModified(2)
     * returns it.
     */
    private boolean optionsModified = false;
    private UserSettings settings;
    private ResourceBundle resourceBundle;
    /**
     * Hands the URL chosen by playTestSound to run, which reads it on the playback thread.
     */
    private URL currentUrl = null;
    private JCheckBox useDefaultBox;
    private JCheckBox awayDisableBox;
    private JCheckBox busyDisableBox;
    private JTextField customFileField;
    private JList soundList;
    private JPanel mainPanel;
    private JPanel previewPanel;
    private JPanel disableOptionsPanel;
    private JScrollPane soundListScroll;
    private JButton browseButton;
    private JSeparator separator;
    private JCheckBox enableCheckBox;
    private JButton testButton;
    private SectionHeader selectSoundHeader;
    private SectionHeader whenAwayHeader;

    /**
     * Loads the default URL, enabled flag, custom flag and custom file of each of the eight sounds
     * into the arrays. props and flag are only passed through to getSoundUrl.
     */
    public SoundPreferencePanel(UserSettings userSettings, Properties props, boolean flag) {
        this.resourceBundle = PreferencesModule.resources.getBundle("Resources/Messenger/LocaleInfo");
        this.settings = userSettings;
        defaultSoundUrls[0] = settings.getSoundUrl(SettingKey.ONLINESOUNDFILE, props, flag, false);
        defaultSoundUrls[1] = settings.getSoundUrl(SettingKey.CHATSOUNDFILE, props, flag, false);
        defaultSoundUrls[2] = settings.getSoundUrl(SettingKey.BEEPSOUNDFILE, props, flag, false);
        defaultSoundUrls[3] = settings.getSoundUrl(SettingKey.NEWMESSAGESOUNDFILE, props, flag, false);
        defaultSoundUrls[4] = settings.getSoundUrl(SettingKey.NEWMAILWAITINGSOUNDFILE, props, flag, false);
        defaultSoundUrls[5] = settings.getSoundUrl(SettingKey.NEWREQUESTSOUNDFILE, props, flag, false);
        defaultSoundUrls[6] = settings.getSoundUrl(SettingKey.NEWALERTSOUNDFILE, props, flag, false);
        defaultSoundUrls[7] = settings.getSoundUrl(SettingKey.MESSAGESENTSOUND, props, flag, false);
        enabledFlags[0] = settings.onlineSoundEnabled;
        enabledFlags[1] = settings.chatSoundEnabled;
        enabledFlags[2] = settings.beepSoundEnabled;
        enabledFlags[3] = settings.newMessageSoundEnabled;
        enabledFlags[4] = settings.newMailWaitingSoundEnabled;
        enabledFlags[5] = settings.newRequestSoundEnabled;
        enabledFlags[6] = settings.newAlertSoundEnabled;
        enabledFlags[7] = settings.messageSentSoundEnabled;
        useDefaultFlags[0] = settings.onlineSoundCustom;
        useDefaultFlags[1] = settings.chatSoundCustom;
        useDefaultFlags[2] = settings.beepSoundCustom;
        useDefaultFlags[3] = settings.newMessageSoundCustom;
        useDefaultFlags[4] = settings.newMailWaitingSoundCustom;
        useDefaultFlags[5] = settings.newRequestSoundCustom;
        useDefaultFlags[6] = settings.newAlertSoundCustom;
        useDefaultFlags[7] = settings.messageSentSoundCustom;
        customFiles[0] = settings.onlineSoundFile;
        customFiles[1] = settings.chatSoundFile;
        customFiles[2] = settings.beepSoundFile;
        customFiles[3] = settings.newMessageSoundFile;
        customFiles[4] = settings.newMailWaitingSoundFile;
        customFiles[5] = settings.newRequestSoundFile;
        customFiles[6] = settings.newAlertSoundFile;
        customFiles[7] = settings.messageSentSoundFile;
    }

    /**
     * Lays out the controls on a GridBag grid. Row 0 holds the "Select Sound" header, row 1 the
     * list, row 2 the enable box and a separator, row 3 Use Default, the file field and Browse,
     * row 4 Test, row 5 the away header, row 6 the mute boxes, and row 8 an empty panel.
     */
    private void initializeIfNeeded() {
        this.mainPanel = new LayoutPanel();
        this.useDefaultBox = new StyledCheckBox();
        this.enableCheckBox = new StyledCheckBox();
        this.customFileField = new LimitedTextField();
        this.browseButton = new JButton();
        this.testButton = new JButton();
        this.previewPanel = new LayoutPanel();
        this.soundListScroll = new JScrollPane();
        this.soundList = new JList();
        this.separator = new LineSeparator();
        this.selectSoundHeader = new SectionHeader();
        this.whenAwayHeader = new SectionHeader();
        this.disableOptionsPanel = new LayoutPanel();
        this.awayDisableBox = new StyledCheckBox();
        this.busyDisableBox = new StyledCheckBox();
        setLayout(new BorderLayout());
        this.mainPanel.setLayout(new GridBagLayout());
        this.useDefaultBox.setText(this.resourceBundle.getString("Use_Default"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        // Anchor 21 is LINE_START. The 30-pixel left inset indents Use Default beneath the enable
        // box.
        gridBagConstraints.anchor = 21;
        gridBagConstraints.insets = new Insets(5, 30, 0, 0);
        this.mainPanel.add(this.useDefaultBox, gridBagConstraints);
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 2;
        gridBagConstraints2.gridwidth = 3;
        gridBagConstraints2.anchor = 21;
        gridBagConstraints2.insets = new Insets(20, 10, 0, 0);
        this.mainPanel.add(this.enableCheckBox, gridBagConstraints2);
        // Five columns gives the field only a small preferred width; horizontal fill (2) and
        // weightx 1 let it take the spare width of row 3.
        this.customFileField.setColumns(5);
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 2;
        gridBagConstraints3.gridy = 3;
        gridBagConstraints3.gridwidth = 3;
        gridBagConstraints3.fill = 2;
        gridBagConstraints3.weightx = 1.0d;
        gridBagConstraints3.insets = new Insets(5, 5, 0, 0);
        this.mainPanel.add(this.customFileField, gridBagConstraints3);
        this.browseButton.setText(this.resourceBundle.getString("Select_File"));
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 5;
        gridBagConstraints4.gridy = 3;
        gridBagConstraints4.fill = 2;
        gridBagConstraints4.insets = new Insets(5, 8, 0, 10);
        this.mainPanel.add(this.browseButton, gridBagConstraints4);
        this.testButton.setText(this.resourceBundle.getString("Test"));
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 5;
        gridBagConstraints5.gridy = 4;
        gridBagConstraints5.fill = 2;
        gridBagConstraints5.insets = new Insets(5, 8, 0, 10);
        this.mainPanel.add(this.testButton, gridBagConstraints5);
        this.previewPanel.setLayout(new BorderLayout());
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 8;
        // gridwidth 0 is REMAINDER, so the panel spans every remaining column. With fill BOTH (1)
        // and weighty 1 it absorbs all extra height, which keeps the rows above it packed at the
        // top.
        gridBagConstraints6.gridwidth = 0;
        gridBagConstraints6.fill = 1;
        gridBagConstraints6.weighty = 1.0d;
        gridBagConstraints6.insets = new Insets(10, 10, 10, 10);
        this.mainPanel.add(this.previewPanel, gridBagConstraints6);
        this.soundListScroll.setMinimumSize(new Dimension(100, 150));
        this.soundListScroll.setPreferredSize(new Dimension(100, 150));
        // Selection mode 0 is SINGLE_SELECTION, which syncSoundSelection relies on when it reads
        // one selected index.
        this.soundList.setSelectionMode(0);
        this.soundListScroll.setViewportView(this.soundList);
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 1;
        gridBagConstraints7.gridwidth = 0;
        gridBagConstraints7.fill = 1;
        gridBagConstraints7.insets = new Insets(5, 10, 10, 10);
        this.mainPanel.add(this.soundListScroll, gridBagConstraints7);
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 3;
        gridBagConstraints8.gridy = 2;
        gridBagConstraints8.gridwidth = 0;
        gridBagConstraints8.fill = 2;
        gridBagConstraints8.insets = new Insets(20, 5, 0, 10);
        this.mainPanel.add(this.separator, gridBagConstraints8);
        this.selectSoundHeader.setTitle(this.resourceBundle.getString("Select_Sound"));
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 0;
        gridBagConstraints9.gridy = 0;
        gridBagConstraints9.gridwidth = 0;
        gridBagConstraints9.fill = 2;
        gridBagConstraints9.insets = new Insets(15, 10, 0, 10);
        this.mainPanel.add(this.selectSoundHeader, gridBagConstraints9);
        this.whenAwayHeader.setTitle(this.resourceBundle.getString("When_I'm_Away"));
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 5;
        gridBagConstraints10.gridwidth = 0;
        gridBagConstraints10.fill = 2;
        gridBagConstraints10.insets = new Insets(15, 10, 0, 10);
        this.mainPanel.add(this.whenAwayHeader, gridBagConstraints10);
        // Zero rows and one column means each mute box added stacks in a new row, 5 pixels apart.
        this.disableOptionsPanel.setLayout(new GridLayout(0, 1, 0, 5));
        this.awayDisableBox.setText(this.resourceBundle.getString("Disable_all_sounds_when_I'm_away"));
        this.disableOptionsPanel.add(this.awayDisableBox);
        this.busyDisableBox.setText(this.resourceBundle.getString("Disable_all_sounds_when_I'm_busy"));
        this.disableOptionsPanel.add(this.busyDisableBox);
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.gridy = 6;
        gridBagConstraints11.gridwidth = 0;
        gridBagConstraints11.fill = 2;
        gridBagConstraints11.weightx = 1.0d;
        gridBagConstraints11.insets = new Insets(10, 20, 0, 0);
        this.mainPanel.add(this.disableOptionsPanel, gridBagConstraints11);
        add(this.mainPanel, "Center");
    }

    @Override // java.awt.event.ActionListener
    public void actionPerformed(ActionEvent actionEvent) {
        String actionCommand = actionEvent.getActionCommand();
        // Commands are compared by reference. This matches because the same literals were passed
        // to setActionCommand in initializeComponents, and identical literals are one interned
        // object. Both check boxes only refresh which controls are enabled.
        if (actionCommand == "Sound1Action") {
            updateEnabledState();
        } else if (actionCommand == "CustomSound1Action") {
            updateEnabledState();
        } else if (actionCommand == "SelectFile1Action") {
            showFileChooser();
        } else if (actionCommand == "Test1Action") {
            playTestSound();
        }
    }

    /**
     * Picks the selected entry's default URL when Use Default is checked, otherwise converts the
     * file field text. If that gives no URL nothing plays; otherwise playback runs on a new thread
     * rather than the event-dispatch thread.
     */
    private void playTestSound() {
        if (this.useDefaultBox.isSelected()) {
            this.currentUrl = this.defaultSoundUrls[this.selectedIndex];
        } else {
            this.currentUrl = NetworkUtils.toUrl(this.customFileField.getText());
        }
        if (this.currentUrl == null) {
            return;
        }
        new Thread(this).start();
    }

    @Override // java.lang.Runnable
    public void run() {
        app.login.media.SoundPlayer.play(this.currentUrl);
    }

    /**
     * The effective switch is the enable box, forced off when SystemUtils.soundDisabled is set.
     * The file field and Browse additionally need Use Default to be unchecked. For example, with
     * sound enabled and Use Default checked, Use Default stays enabled while the field and Browse
     * are disabled. The enable box itself is never disabled here.
     */
    private void updateEnabledState() {
        boolean z = this.enableCheckBox.isSelected();
        if (SystemUtils.soundDisabled) {
            z = false;
        }
        boolean isSelected = this.useDefaultBox.isSelected();
        this.useDefaultBox.setEnabled(z);
        this.customFileField.setEnabled(z && !isSelected);
        this.browseButton.setEnabled(z && !isSelected);
    }

    private void showFileChooser() {
        // The chooser opens with the current field text, and its browse listener writes the chosen
        // path back into customFileField.
        FileChooserDialog instance = FileChooserDialog.getInstance(this, false, this.customFileField.getText());
        ExtensionFileFilter supportedFilter = new ExtensionFileFilter(".wav;.mp3", LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "All_Supported_Image_Formats"));
        instance.addChoosableFileFilter(supportedFilter);
        instance.addChoosableFileFilter(new ExtensionFileFilter(".wav", this.resourceBundle.getString("Wave_Files_(*.wav)")));
        // The combined .wav and .mp3 filter is added first and made active, so both kinds are
        // listed by default.
        instance.setFileFilter(supportedFilter);
        instance.addActionListener(FileChooserDialog.getTextFieldBrowseListener(this.customFileField));
        instance.showUVCDialog(LocaleUtils.getString("Resources/LocaleInfo", "Select"), ((JDialog) this.parentDialog).getRootPane());
    }

    /**
     * The first flag stores the controls into the slot at selectedIndex; the second loads the
     * list's current selection into the controls. Saving must come first, while selectedIndex
     * still names the entry being left. For example, when the user moves from entry 2 to entry 5,
     * the controls are stored into slot 2, selectedIndex becomes 5, and slot 5 is shown.
     */
    private void syncSoundSelection(boolean flag, boolean flag2) {
        if (flag) {
            this.enabledFlags[this.selectedIndex] = this.enableCheckBox.isSelected();
            // The flag is stored as the inverse of the check box, matching the sense of the
            // *SoundCustom settings.
            this.useDefaultFlags[this.selectedIndex] = !this.useDefaultBox.isSelected();
            this.customFiles[this.selectedIndex] = this.customFileField.getText();
            // A custom sound needs a file that resolves to a URL
            if (this.useDefaultFlags[this.selectedIndex] && NetworkUtils.toUrl(this.customFileField.getText()) == null) {
                this.useDefaultFlags[this.selectedIndex] = false;
            }
        }
        if (flag2 && this.soundList.getSelectedIndex() >= 0) {
            // Skipped when the list has no selection, since an index of -1 would throw when
            // reading the arrays.
            this.selectedIndex = this.soundList.getSelectedIndex();
            this.enableCheckBox.setSelected(this.enabledFlags[this.selectedIndex]);
            this.useDefaultBox.setSelected(!this.useDefaultFlags[this.selectedIndex]);
            this.customFileField.setText(this.customFiles[this.selectedIndex]);
            // The enable box label is the localized "Enable" followed by the selected sound's
            // name.
            this.enableCheckBox.setText(this.resourceBundle.getString("Enable") + ' ' + this.soundList.getSelectedValue().toString());
            // Control enabling is refreshed for the newly loaded values.
            updateEnabledState();
        }
    }

    @Override // com.dorritix.module.AbstractPreferencePanel
    protected void initializeComponents() {
        initializeIfNeeded();
        this.soundList.setListData(PreferencesModule.resources.getStringArray("SoundOptionText"));
        this.soundList.setSelectedIndex(0);
        // Bit 0 of awayOptions and of busyOptions is the "disable all sounds" flag that each box
        // shows.
        this.awayDisableBox.setSelected((this.settings.awayOptions & 1) > 0);
        this.busyDisableBox.setSelected((this.settings.busyOptions & 1) > 0);
        this.enableCheckBox.setActionCommand("Sound1Action");
        this.useDefaultBox.setActionCommand("CustomSound1Action");
        this.browseButton.setActionCommand("SelectFile1Action");
        this.testButton.setActionCommand("Test1Action");
        this.enableCheckBox.addActionListener(this);
        this.useDefaultBox.addActionListener(this);
        this.browseButton.addActionListener(this);
        this.testButton.addActionListener(this);
        this.soundList.getSelectionModel().addListSelectionListener(this);
        applyComponentOrientation(this.parentDialog.getComponentOrientation());
        validate();
        syncSoundSelection(false, true);
    }

    /**
     * Always returns true. The controls are first stored into the current slot without reloading.
     * The enabled-and-mute group and the custom-and-file group are then compared and written
     * separately, so a change in one group does not rewrite the other.
     */
    public boolean doOk(boolean z) {
        if (!this.bInitialized) {
            return true;
        }
        syncSoundSelection(true, false);
        // Converted to 0 or 1 so each value can be compared with, and ORed into, bit 0 of its
        // options field.
        int i = this.awayDisableBox.isSelected() ? 1 : 0;
        int i2 = this.busyDisableBox.isSelected() ? 1 : 0;
        // If any of the eight enabled flags or either mute bit differs, all of them are written
        // back together.
        if (!(this.enabledFlags[0] == this.settings.onlineSoundEnabled && this.enabledFlags[1] == this.settings.chatSoundEnabled && this.enabledFlags[2] == this.settings.beepSoundEnabled && this.enabledFlags[3] == this.settings.newMessageSoundEnabled && this.enabledFlags[4] == this.settings.newMailWaitingSoundEnabled && this.enabledFlags[5] == this.settings.newRequestSoundEnabled && this.enabledFlags[6] == this.settings.newAlertSoundEnabled && this.enabledFlags[7] == this.settings.messageSentSoundEnabled && (this.settings.awayOptions & 1) == i && (this.settings.busyOptions & 1) == i2)) {
            this.modified = true;
            this.settings.onlineSoundEnabled = this.enabledFlags[0];
            this.settings.chatSoundEnabled = this.enabledFlags[1];
            this.settings.beepSoundEnabled = this.enabledFlags[2];
            this.settings.newMessageSoundEnabled = this.enabledFlags[3];
            this.settings.newMailWaitingSoundEnabled = this.enabledFlags[4];
            this.settings.newRequestSoundEnabled = this.enabledFlags[5];
            this.settings.newAlertSoundEnabled = this.enabledFlags[6];
            this.settings.messageSentSoundEnabled = this.enabledFlags[7];
            // Bit 0 holds the "disable all sounds" flag
            this.settings.awayOptions &= ~1;
            // The ~1 mask clears only bit 0, so all other bits of each options value survive.
            // For example, 0x1FF becomes 0x1FE.
            this.settings.busyOptions &= ~1;
            // After bit 0 is cleared, ORing in 0 or 1 sets it to the box state. For example,
            // awayOptions 0x1FE with the box checked becomes 0x1FF.
            this.settings.awayOptions |= i;
            this.settings.busyOptions |= i2;
        }
        // A custom flag that differs, or a non-null file path that differs from the stored one,
        // triggers the write. A null path slot counts as matching; for example, a null
        // customFiles[3] with a stored new-message file of "x" leaves that slot unchanged for the
        // comparison.
        if (!(this.settings.onlineSoundCustom == this.useDefaultFlags[0] && this.settings.chatSoundCustom == this.useDefaultFlags[1] && this.settings.beepSoundCustom == this.useDefaultFlags[2] && this.settings.newMessageSoundCustom == this.useDefaultFlags[3] && this.settings.newMailWaitingSoundCustom == this.useDefaultFlags[4] && this.settings.newRequestSoundCustom == this.useDefaultFlags[5] && this.settings.newAlertSoundCustom == this.useDefaultFlags[6] && this.settings.messageSentSoundCustom == this.useDefaultFlags[7] && ((this.customFiles[0] == null || this.customFiles[0].equals(this.settings.onlineSoundFile)) && ((this.customFiles[1] == null || this.customFiles[1].equals(this.settings.chatSoundFile)) && ((this.customFiles[2] == null || this.customFiles[2].equals(this.settings.beepSoundFile)) && ((this.customFiles[3] == null || this.customFiles[3].equals(this.settings.newMessageSoundFile)) && ((this.customFiles[4] == null || this.customFiles[4].equals(this.settings.newMailWaitingSoundFile)) && ((this.customFiles[5] == null || this.customFiles[5].equals(this.settings.newRequestSoundFile)) && ((this.customFiles[6] == null || this.customFiles[6].equals(this.settings.newAlertSoundFile)) && (this.customFiles[7] == null || this.customFiles[7].equals(this.settings.messageSentSoundFile))))))))))) {
            this.optionsModified = true;
            // All eight custom flags and file paths are written back together, including any null
            // paths.
            this.settings.onlineSoundCustom = this.useDefaultFlags[0];
            this.settings.chatSoundCustom = this.useDefaultFlags[1];
            this.settings.beepSoundCustom = this.useDefaultFlags[2];
            this.settings.newMessageSoundCustom = this.useDefaultFlags[3];
            this.settings.newMailWaitingSoundCustom = this.useDefaultFlags[4];
            this.settings.newRequestSoundCustom = this.useDefaultFlags[5];
            this.settings.newAlertSoundCustom = this.useDefaultFlags[6];
            this.settings.messageSentSoundCustom = this.useDefaultFlags[7];
            this.settings.onlineSoundFile = this.customFiles[0];
            this.settings.chatSoundFile = this.customFiles[1];
            this.settings.beepSoundFile = this.customFiles[2];
            this.settings.newMessageSoundFile = this.customFiles[3];
            this.settings.newMailWaitingSoundFile = this.customFiles[4];
            this.settings.newRequestSoundFile = this.customFiles[5];
            this.settings.newAlertSoundFile = this.customFiles[6];
            this.settings.messageSentSoundFile = this.customFiles[7];
        }
        return true;
    }

    @Override // com.dorritix.module.AbstractPreferencePanel
    public String getTitle() {
        return this.resourceBundle.getString("General\\Sounds");
    }

    @Override // javax.swing.event.ListSelectionListener
    public void valueChanged(ListSelectionEvent listSelectionEvent) {
        // Intermediate events are skipped so each completed selection change is handled once.
        if (!listSelectionEvent.getValueIsAdjusting()) {
            // Ctrl-clicking the selected row clears the selection; the sound shown is selected again.
            if (this.soundList.getSelectedIndex() < 0) {
                this.soundList.setSelectedIndex(this.selectedIndex);
                return;
            }
            // Stores the controls into the entry being left, then shows the newly selected entry.
            syncSoundSelection(true, true);
        }
    }

    @Override // com.dorritix.module.AbstractPreferencePanel
    public boolean isModified(int i) {
        if (i == 1) {
            return this.modified;
        }
        if (i == 2) {
            return this.optionsModified;
        }
        return false;
    }
}
