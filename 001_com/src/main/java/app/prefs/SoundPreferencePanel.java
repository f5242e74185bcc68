/*
 * Lets the user edit the sound settings for each kind of event, plus two "disable all sounds when
 * away or busy" options. The constructor copies, for eight sound kinds, the enabled flag, custom
 * flag, custom path and default URL from UserPreferences into parallel arrays indexed by list row.
 * initializeComponents builds the controls, fills the list and loads row 0 into them. From then
 * on, valueChanged uses transferState to save the old row's controls into the arrays and load the
 * new row. doOk saves the visible row, writes back only what differs, and sets the flags
 * isModified reports for update types 1 and 2.
 */
package app.prefs;

import app.ui.ExtensionFileFilter;
import app.ui.AudioPlayer;
import app.contacts.SoundType;
import app.contacts.UserPreferences;

import com.dorritix.ui.FileChooserFacade;
import com.dorritix.ui.FixedWidthTextField;
import com.dorritix.ui.LengthSeparator;
import com.dorritix.ui.LocalizedCheckBox;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.TitledSeparatorPanel;
import com.dorritix.module.AbstractPreferencePanel;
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
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import resources.Messages;

/**
 * Preference panel for the sound settings.
 */
public class SoundPreferencePanel extends AbstractPreferencePanel implements ActionListener, Runnable, ListSelectionListener
{
    /**
     * soundEnabled, customSound and customSoundPaths are parallel arrays indexed by sound list
     * row. The constructor fills slots 0 to 7 and doOk reads slots 0 to 7, using the same
     * row-to-sound-type mapping.
     */
    private final boolean[] soundEnabled = new boolean[10];
    private final boolean[] customSound = new boolean[10];
    private final String[] customSoundPaths = new String[10];
    /**
     * Row whose state the controls currently show. transferState writes the controls back into
     * this slot before it moves to the newly selected row, and valueChanged re-selects it when the
     * selection is cleared.
     */
    private int selectedIndex = 0;
    /**
     * Resolved once in the constructor. testSound plays from here when the default box is checked,
     * and ignores the path field in that case.
     */
    private final URL[] defaultSoundUrls = new URL[10];
    /**
     * Set by doOk when any enabled flag or the away/busy bit changed, and returned by
     * isModified(1). No code here sets it back to false, so once set it stays true for this
     * instance.
     */
    private boolean soundsModified = false;
    /**
     * Set by doOk when any custom flag or custom path changed, and returned by isModified(2). Like
     * soundsModified, it is never cleared here.
     */
    private boolean soundPathsModified = false;
    private final UserPreferences settings;
    private final ResourceBundle localeBundle = Messages.localeManager.getBundle("Resources/Messenger/LocaleInfo");
    /**
     * Passes the URL from testSound to run(), because a Runnable's run method takes no arguments.
     */
    private URL selectedUrl = null;
    private JCheckBox useDefaultBox;
    private JCheckBox disableWhenAwayBox;
    private JCheckBox disableWhenBusyBox;
    private JTextField filePathField;
    private JList soundList;
    private JPanel mainPanel;
    private JPanel listPanel;
    private JPanel disableOptionsPanel;
    private JScrollPane listScroll;
    private JButton selectFileButton;
    private JSeparator separator;
    private JCheckBox enableSoundBox;
    private JButton testButton;
    private TitledSeparatorPanel selectSoundLabel;
    private TitledSeparatorPanel whenAwayLabel;

    /**
     * Initializes an new instance.
     *
     * @param userSettings
     *            the user preferences holding the sound settings
     */
    public SoundPreferencePanel(final UserPreferences userSettings, final Properties properties, boolean copyAllowed)
    {
        // Each array slot stands for one fixed SoundType: 0 online, 1 chat, 2 beep, 3 new message,
        // 4 new mail, 5 new request, 6 new alert, 7 message sent. doOk relies on the same order,
        // so a change here must be mirrored there.
        settings = userSettings;
        defaultSoundUrls[0] = userSettings.getSoundUrl(SoundType.ONLINESOUNDFILE, properties, copyAllowed, false);
        defaultSoundUrls[1] = userSettings.getSoundUrl(SoundType.CHATSOUNDFILE, properties, copyAllowed, false);
        defaultSoundUrls[2] = userSettings.getSoundUrl(SoundType.BEEPSOUNDFILE, properties, copyAllowed, false);
        defaultSoundUrls[3] = userSettings.getSoundUrl(SoundType.NEWMESSAGESOUNDFILE, properties, copyAllowed, false);
        defaultSoundUrls[4] = userSettings.getSoundUrl(SoundType.NEWMAILWAITINGSOUNDFILE, properties, copyAllowed, false);
        defaultSoundUrls[5] = userSettings.getSoundUrl(SoundType.NEWREQUESTSOUNDFILE, properties, copyAllowed, false);
        defaultSoundUrls[6] = userSettings.getSoundUrl(SoundType.NEWALERTSOUNDFILE, properties, copyAllowed, false);
        defaultSoundUrls[7] = userSettings.getSoundUrl(SoundType.MESSAGESENTSOUND, properties, copyAllowed, false);
        // Initial per-sound state is copied from settings here. The arrays, not settings, are
        // edited until doOk writes them back.
        soundEnabled[0] = userSettings.onlineSoundEnabled;
        soundEnabled[1] = userSettings.chatSoundEnabled;
        soundEnabled[2] = userSettings.beepSoundEnabled;
        soundEnabled[3] = userSettings.newMessageSoundEnabled;
        soundEnabled[4] = userSettings.newMailSoundEnabled;
        soundEnabled[5] = userSettings.newRequestSoundEnabled;
        soundEnabled[6] = userSettings.newAlertSoundEnabled;
        soundEnabled[7] = userSettings.messageSentSoundEnabled;
        customSound[0] = userSettings.onlineSoundCustom;
        customSound[1] = userSettings.chatSoundCustom;
        customSound[2] = userSettings.beepSoundCustom;
        customSound[3] = userSettings.newMessageSoundCustom;
        customSound[4] = userSettings.newMailSoundCustom;
        customSound[5] = userSettings.newRequestSoundCustom;
        customSound[6] = userSettings.newAlertSoundCustom;
        customSound[7] = userSettings.messageSentSoundCustom;
        customSoundPaths[0] = userSettings.onlineSoundPath;
        customSoundPaths[1] = userSettings.chatSoundPath;
        customSoundPaths[2] = userSettings.beepSoundPath;
        customSoundPaths[3] = userSettings.newMessageSoundPath;
        customSoundPaths[4] = userSettings.newMailSoundPath;
        customSoundPaths[5] = userSettings.newRequestSoundPath;
        customSoundPaths[6] = userSettings.newAlertSoundPath;
        customSoundPaths[7] = userSettings.messageSentSoundPath;
    }

    /**
     * Builds the user interface.
     */
    private void buildUi()
    {
        // Grid rows: 0 the "select sound" title, 1 the list scroll, 2 the enable box and
        // separator, 3 the default box with path field and select button, 4 the test button, 5 the
        // "when away" title, 6 the disable options, and 8 listPanel.
        mainPanel = new OpaquePanel();
        useDefaultBox = new LocalizedCheckBox();
        enableSoundBox = new LocalizedCheckBox();
        filePathField = new FixedWidthTextField();
        selectFileButton = new JButton();
        testButton = new JButton();
        listPanel = new OpaquePanel();
        listScroll = new JScrollPane();
        soundList = new JList<>();
        separator = new LengthSeparator();
        selectSoundLabel = new TitledSeparatorPanel();
        whenAwayLabel = new TitledSeparatorPanel();
        disableOptionsPanel = new OpaquePanel();
        disableWhenAwayBox = new LocalizedCheckBox();
        disableWhenBusyBox = new LocalizedCheckBox();
        // The panel itself uses BorderLayout, and mainPanel is added to its center at the end of
        // this method.
        setLayout(new BorderLayout());
        mainPanel.setLayout(new GridBagLayout());
        useDefaultBox.setText(localeBundle.getString("Use_Default"));
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        // A left inset of 30 against the enable box's 10 indents the default box under the enable
        // box.
        gridBagConstraints.insets = new Insets(5, 30, 0, 0);
        mainPanel.add(useDefaultBox, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(20, 10, 0, 0);
        mainPanel.add(enableSoundBox, gridBagConstraints);
        // Five columns keep the preferred width small. The HORIZONTAL fill with weightx 1.0 below
        // then stretches the field to the free width, so long paths do not widen the dialog.
        filePathField.setColumns(5);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        mainPanel.add(filePathField, gridBagConstraints);
        selectFileButton.setText(localeBundle.getString("Select_File"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 8, 0, 10);
        mainPanel.add(selectFileButton, gridBagConstraints);
        testButton.setText(localeBundle.getString("Test"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 8, 0, 10);
        mainPanel.add(testButton, gridBagConstraints);
        listPanel.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // listPanel is the only cell here with a weighty, so all extra vertical space goes to row
        // 8.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        mainPanel.add(listPanel, gridBagConstraints);
        // Minimum and preferred size are both 150 pixels high, so the list keeps its height when
        // the dialog is made smaller.
        listScroll.setMinimumSize(new Dimension(100, 150));
        listScroll.setPreferredSize(new Dimension(100, 150));
        // Single selection means getSelectedIndex always names the one row that transferState
        // saves and loads.
        soundList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listScroll.setViewportView(soundList);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 10, 10, 10);
        mainPanel.add(listScroll, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(20, 5, 0, 10);
        mainPanel.add(separator, gridBagConstraints);
        selectSoundLabel.setTitle(localeBundle.getString("Select_Sound"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(15, 10, 0, 10);
        mainPanel.add(selectSoundLabel, gridBagConstraints);
        whenAwayLabel.setTitle(localeBundle.getString("When_I'm_Away"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(15, 10, 0, 10);
        mainPanel.add(whenAwayLabel, gridBagConstraints);
        // GridLayout(0, 1, 0, 5) gives one column, as many rows as there are children, and a 5
        // pixel vertical gap between the two checkboxes.
        disableOptionsPanel.setLayout(new GridLayout(0, 1, 0, 5));
        disableWhenAwayBox.setText(localeBundle.getString("Disable_all_sounds_when_I'm_away"));
        disableOptionsPanel.add(disableWhenAwayBox);
        disableWhenBusyBox.setText(localeBundle.getString("Disable_all_sounds_when_I'm_busy"));
        disableOptionsPanel.add(disableWhenBusyBox);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 20, 0, 0);
        mainPanel.add(disableOptionsPanel, gridBagConstraints);
        add(mainPanel, BorderLayout.CENTER);
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // Dispatches on the action commands assigned to the four controls in initializeComponents.
        // Any other command is ignored.
        final String command = evt.getActionCommand();

        if (command == "Sound1Action")
        {
            // Toggling either checkbox only re-enables or disables the dependent controls. The
            // arrays are updated later, by transferState on a row change or in doOk.
            updateControlStates();
        }
        else if (command == "CustomSound1Action")
        {
            updateControlStates();
        }
        else if (command == "SelectFile1Action")
        {
            openFileChooser();
        }
        else if (command == "Test1Action")
        {
            testSound();
        }
    }

    /**
     * Executes sound play in new thread.
     */
    private void testSound()
    {
        // With the default box checked, the row's default URL is used. Otherwise the text in the
        // path field is converted, even if that text was never stored into customSoundPaths.
        if (useDefaultBox.isSelected())
        {
            selectedUrl = defaultSoundUrls[selectedIndex];
        }
        else
        {
            selectedUrl = NetworkUtils.toUrl(filePathField.getText());
        }

        // Nothing is played when the chosen URL is null, for example when the row has no default
        // URL or the path text does not convert.
        if (selectedUrl == null)
        {
            return;
        }

        // run() plays selectedUrl on a new thread rather than on the event thread that handled the
        // click.
        new Thread(this).start();
    }

    /**
     * Plays the selected sound in separate thread.
     *
     */
    @Override
    public void run()
    {
        AudioPlayer.play(selectedUrl);
    }

    /**
     * Sets the enabled/disabled states of the text fields/buttons depending on
     * the selected check-box states.
     */
    private void updateControlStates()
    {
        // Controls are usable only when the sound is enabled and SystemUtils.restricted is false.
        // For example, enabled with the default box checked gives an enabled default box and a
        // disabled path field and select button. The enable box itself is never disabled here.
        final boolean enabled = (enableSoundBox.isSelected() && !SystemUtils.restricted);
        final boolean custom = !useDefaultBox.isSelected();
        useDefaultBox.setEnabled(enabled);
        filePathField.setEnabled(enabled && custom);
        selectFileButton.setEnabled(enabled && custom);
    }

    /**
     * Opens a file chooser dialog box.
     */
    private void openFileChooser()
    {
        // The chooser starts from the path currently typed in the field.
        final FileChooserFacade chooser = FileChooserFacade.getInstance(this, false, filePathField.getText());
        final ExtensionFileFilter imageFilter = new ExtensionFileFilter(".wav;.mp3", LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "All_Supported_Image_Formats"));
        chooser.addChoosableFileFilter(imageFilter);
        chooser.addChoosableFileFilter(new ExtensionFileFilter(".wav", localeBundle.getString("Wave_Files_(*.wav)")));
        // The combined .wav;.mp3 filter is added first and made the active one. The .wav-only
        // filter is offered as an alternative.
        chooser.setFileFilter(imageFilter);
        // Attaches the browse listener bound to filePathField. The chosen path only reaches
        // customSoundPaths when transferState or doOk later reads the field.
        chooser.addActionListener(FileChooserFacade.getTextFieldBrowseListener(filePathField));
        // parentDialog is cast to JDialog, so hosting this panel in any other window type throws
        // ClassCastException here.
        chooser.showUVCDialog(LocaleUtils.getLocalizedString("Resources/LocaleInfo", "Select"), ((JDialog) parentDialog).getRootPane());
    }

    /**
     * Moves the current control states to the specified arrays elements
     * depending on the selected settings and the new selection.
     *
     * @param fromControls
     *            stores the control states for the current sound
     * @param toControls
     *            loads the states of the newly selected sound into the controls
     */
    private void transferState(final boolean fromControls, final boolean toControls)
    {
        // Save step: stores the controls into the slot of the row shown until now.
        if (fromControls)
        {
            soundEnabled[selectedIndex] = enableSoundBox.isSelected();
            customSound[selectedIndex] = !useDefaultBox.isSelected();
            customSoundPaths[selectedIndex] = filePathField.getText();

            // A custom sound whose path text does not convert to a URL is stored as not custom, so
            // the default sound is used. The typed path is still kept in customSoundPaths.
            if (customSound[selectedIndex] && NetworkUtils.toUrl(filePathField.getText()) == null)
            {
                customSound[selectedIndex] = false;
            }
        }

        // Load step: switches selectedIndex to the list's selection and shows that row's stored
        // state.
        if (toControls)
        {
            // valueChanged selects a cleared row again, so a row is always selected here.
            selectedIndex = soundList.getSelectedIndex();
            enableSoundBox.setSelected(soundEnabled[selectedIndex]);
            useDefaultBox.setSelected(!customSound[selectedIndex]);
            filePathField.setText(customSoundPaths[selectedIndex]);
            // The enable box label is "Enable" plus a space plus the list item text, so the box
            // names the selected sound.
            enableSoundBox.setText(localeBundle.getString("Enable") + ' ' + soundList.getSelectedValue().toString());
            // Needed because setSelected does not fire the action listener, so the enabled states
            // would otherwise still reflect the previous row.
            updateControlStates();
        }
    }

    //
    // AbstractPreferencePanel overridden methods
    //
    @Override
    protected void initializeComponents()
    {
        // Components must exist before any of the calls below.
        buildUi();
        soundList.setListData(Messages.localeManager.getStringArray("SoundOptionText"));
        // Row 0 is selected before the selection listener is added, so this fires no valueChanged.
        soundList.setSelectedIndex(0);
        // Only bit 0 of awayFlags and busyFlags is read as the "disable all sounds" setting. Other
        // bits are left for other code.
        disableWhenAwayBox.setSelected((settings.awayFlags & 1) > 0);
        disableWhenBusyBox.setSelected((settings.busyFlags & 1) > 0);
        enableSoundBox.setActionCommand("Sound1Action");
        useDefaultBox.setActionCommand("CustomSound1Action");
        selectFileButton.setActionCommand("SelectFile1Action");
        testButton.setActionCommand("Test1Action");
        enableSoundBox.addActionListener(this);
        useDefaultBox.addActionListener(this);
        selectFileButton.addActionListener(this);
        testButton.addActionListener(this);
        soundList.getSelectionModel().addListSelectionListener(this);
        // Matches left-to-right or right-to-left layout to the hosting dialog.
        applyComponentOrientation(parentDialog.getComponentOrientation());
        validate();
        // Load only. The controls hold no row state yet, so saving first would overwrite slot 0
        // with blank values.
        transferState(false, true);
    }

    @Override
    public boolean doOk(boolean dummy)
    {
        // A panel that was never shown has no controls to read, so there is nothing to store and
        // it reports success.
        if (!bInitialized)
        {
            return true;
        }

        // Saves the visible row first. Otherwise edits made to the currently selected sound would
        // be lost, because only a row change stores them.
        transferState(true, false);

        // Converted to 0 or 1 so they compare and combine directly with bit 0 of the flag words.
        final int sounddisabled = disableWhenAwayBox.isSelected() ? 1 : 0;
        final int busysounddisabled = disableWhenBusyBox.isSelected() ? 1 : 0;

        // Any single difference causes all eight enabled flags and both bits to be written back.
        if (soundEnabled[0] != settings.onlineSoundEnabled || soundEnabled[1] != settings.chatSoundEnabled ||

                soundEnabled[2] != settings.beepSoundEnabled || soundEnabled[3] != settings.newMessageSoundEnabled || soundEnabled[4] != settings.newMailSoundEnabled ||

                soundEnabled[5] != settings.newRequestSoundEnabled || soundEnabled[6] != settings.newAlertSoundEnabled ||

                soundEnabled[7] != settings.messageSentSoundEnabled || ((settings.awayFlags & 1) != sounddisabled) ||

                ((settings.busyFlags & 1) != busysounddisabled))
        {
            soundsModified = true;
            settings.onlineSoundEnabled = soundEnabled[0];
            settings.chatSoundEnabled = soundEnabled[1];
            settings.beepSoundEnabled = soundEnabled[2];
            settings.newMessageSoundEnabled = soundEnabled[3];
            settings.newMailSoundEnabled = soundEnabled[4];
            settings.newRequestSoundEnabled = soundEnabled[5];
            settings.newAlertSoundEnabled = soundEnabled[6];
            settings.messageSentSoundEnabled = soundEnabled[7];
            // ~1 clears only bit 0 before the new value is OR-ed in; for example, 0x1ff becomes
            // 0x1fe, then becomes 0x1ff if disabled.
            settings.awayFlags &= ~1;
            settings.busyFlags &= ~1;
            settings.awayFlags |= sounddisabled;
            settings.busyFlags |= busysounddisabled;
        }

        // A path counts as changed only when its slot is non-null and differs from the stored
        // path. For example, slot 3 holding "a.wav" while settings hold "b.wav" is a change, but a
        // null slot never triggers a write.
        if (settings.onlineSoundCustom != customSound[0] || settings.chatSoundCustom != customSound[1] || settings.beepSoundCustom != customSound[2] ||

                settings.newMessageSoundCustom != customSound[3] || settings.newMailSoundCustom != customSound[4] ||

                settings.newRequestSoundCustom != customSound[5] || settings.newAlertSoundCustom != customSound[6] ||

                settings.messageSentSoundCustom != customSound[7] ||

                (customSoundPaths[0] != null && !customSoundPaths[0].equals(settings.onlineSoundPath)) || (customSoundPaths[1] != null && !customSoundPaths[1].equals(settings.chatSoundPath))

                || (customSoundPaths[2] != null && !customSoundPaths[2].equals(settings.beepSoundPath)) || (customSoundPaths[3] != null && !customSoundPaths[3].equals(settings.newMessageSoundPath))

                || (customSoundPaths[4] != null && !customSoundPaths[4].equals(settings.newMailSoundPath)) || (customSoundPaths[5] != null && !customSoundPaths[5].equals(settings.newRequestSoundPath))

                || (customSoundPaths[6] != null && !customSoundPaths[6].equals(settings.newAlertSoundPath))

                || (customSoundPaths[7] != null && !customSoundPaths[7].equals(settings.messageSentSoundPath)))

        {
            soundPathsModified = true;
            // Once any flag or path differs, all eight custom flags and all eight paths are
            // copied, including null paths.
            settings.onlineSoundCustom = customSound[0];
            settings.chatSoundCustom = customSound[1];
            settings.beepSoundCustom = customSound[2];
            settings.newMessageSoundCustom = customSound[3];
            settings.newMailSoundCustom = customSound[4];
            settings.newRequestSoundCustom = customSound[5];
            settings.newAlertSoundCustom = customSound[6];
            settings.messageSentSoundCustom = customSound[7];
            settings.onlineSoundPath = customSoundPaths[0];
            settings.chatSoundPath = customSoundPaths[1];
            settings.beepSoundPath = customSoundPaths[2];
            settings.newMessageSoundPath = customSoundPaths[3];
            settings.newMailSoundPath = customSoundPaths[4];
            settings.newRequestSoundPath = customSoundPaths[5];
            settings.newAlertSoundPath = customSoundPaths[6];
            settings.messageSentSoundPath = customSoundPaths[7];
        }

        // Always true, so this panel never blocks the dialog from closing.
        return true;
    }

    @Override
    public String getTitle()
    {
        return (localeBundle.getString("General\\Sounds"));
    }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        // Skips the intermediate events fired while the user is still dragging the selection.
        if (e.getValueIsAdjusting())
        {
            return;
        }

        // Ctrl-clicking the selected row clears the selection; the sound shown is selected again.
        if (soundList.getSelectedIndex() < 0)
        {
            soundList.setSelectedIndex(selectedIndex);
            return;
        }

        // Saves the row shown until now, then loads the newly selected one.
        transferState(true, true);
    }

    /**
     * Answers from the flags set by doOk, so it returns false for both types until doOk has
     * written a change.
     */
    @Override
    public boolean isModified(int updateType)
    {
        // notify for changes in sound on/off flag
        if (updateType == 1)
        {
            return soundsModified;
        }
        else
        // notify for changes in sound custom on/off flag or in sound paths
        if (updateType == 2)
        {
            return soundPathsModified;
        }
        else
        {
            return false;
        }
    }
}
