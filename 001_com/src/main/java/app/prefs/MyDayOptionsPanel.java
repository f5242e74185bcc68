/*
 * Preferences page for the My Day panel whose three checkboxes edit the showDashboardOnStartup and
 * miniDashboardFlags fields of a UserPreferences object. initializeComponents builds the controls,
 * removes the stored MiniDashboardShowOnStartup and MiniDashboardWindowFlags properties when the
 * first exists, and loads the checkbox states. doOk writes the states back and sets modified when
 * a value changed, which isModified reports for type 1. While the frame box is unchecked the
 * always-on-top box is disabled, and actionPerformed keeps that in step as the frame box is
 * toggled.
 */
package app.prefs;

import app.contacts.UserPreferences;

import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.ui.LocalizedCheckBox;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.TitledSeparatorPanel;
import com.dorritix.utils.PreferenceProperties;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import resources.AppResources;

/**
 * A preferences panel for customizing options pertaining to the My Day panel.
 */
public class MyDayOptionsPanel extends AbstractPreferencePanel implements ActionListener
{
    /**
     * Set by doOk only when the checkbox values differ from the preferences; nothing in this class
     * clears it.
     */
    private boolean modified = false;
    private final UserPreferences preferences;
    private final ResourceBundle localeBundle = AppResources.Messages.getBundle("Resources/LocaleInfo");

    private JCheckBox showOnStartupBox;
    private JCheckBox useFrameBox;
    private JCheckBox alwaysOnTopBox;

    private JPanel mainPanel;
    private JPanel optionsPanel;
    private JPanel spacerPanel;
    private TitledSeparatorPanel groupHeader;

    public MyDayOptionsPanel (UserPreferences preferences)
    {
        this.preferences = preferences;
    }

    /**
     * Lays out a titled header across the full width in row 0, the one-column checkbox grid in row
     * 1, and a spacer in row 10 whose weighty of 1 takes the spare height so the options stay at
     * the top.
     */
    private void initializeOnShow ()
    {
        mainPanel = new OpaquePanel();
        groupHeader = new TitledSeparatorPanel();
        optionsPanel = new OpaquePanel();

        showOnStartupBox = new LocalizedCheckBox();
        useFrameBox = new LocalizedCheckBox();
        alwaysOnTopBox = new LocalizedCheckBox();

        spacerPanel = new OpaquePanel();


        this.setLayout(new BorderLayout());
        mainPanel.setLayout(new GridBagLayout());

        groupHeader.setTitle(localeBundle.getString("MyDayPanelOptions"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(15, 10, 0, 10);
        mainPanel.add(groupHeader, gridBagConstraints);

        optionsPanel.setLayout(new GridLayout(0, 1, 0, 5));
        showOnStartupBox.setText(localeBundle.getString("ShowMyDayOnStartup"));
        optionsPanel.add(showOnStartupBox);
        useFrameBox.setText(localeBundle.getString("UseFrameForMyDayPanel"));
        optionsPanel.add(useFrameBox);
        alwaysOnTopBox.setText(localeBundle.getString("MyDayFrameWindowAlwaysOnTop"));
        optionsPanel.add(alwaysOnTopBox);

        GridBagConstraints optionsConstraints = new GridBagConstraints();
        optionsConstraints.gridx = 0;
        optionsConstraints.gridy = 1;
        optionsConstraints.fill = GridBagConstraints.HORIZONTAL;
        optionsConstraints.weightx = 1;
        optionsConstraints.insets = new Insets(10, 20, 0, 0);
        mainPanel.add(optionsPanel, optionsConstraints);

        GridBagConstraints spacerConstraints = new GridBagConstraints();
        spacerConstraints.gridx = 0;
        spacerConstraints.gridy = 10;
        spacerConstraints.weighty = 1;
        mainPanel.add(spacerPanel, spacerConstraints);

        add(mainPanel, BorderLayout.CENTER);
    }

    @Override
    protected void initializeComponents ()
    {
        initializeOnShow();

        PreferenceProperties preferenceProperties = preferences
                .getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE);

        // Remove the stored dashboard properties if present
        if (preferenceProperties.getString(null, "MiniDashboardShowOnStartup") != null)
        {
            preferenceProperties.removeProperty(null, "MiniDashboardShowOnStartup");
            preferenceProperties.removeProperty(null, "MiniDashboardWindowFlags");
        }

        showOnStartupBox.setSelected(preferences.showDashboardOnStartup);

        // Bit 1 of miniDashboardFlags means "use frame" and bit 2 means "always on top". Always-on-top
        // is meaningful only with a frame, so it is disabled otherwise.
        useFrameBox.setSelected((preferences.miniDashboardFlags & 1) > 0);
        // When the frame box starts unchecked, always-on-top keeps its default unselected state
        // whatever bit 2 holds.
        if (useFrameBox.isSelected())
            alwaysOnTopBox.setSelected((preferences.miniDashboardFlags & 2) > 0);
        else
            alwaysOnTopBox.setEnabled(false);

        // The action command lets actionPerformed pick out this checkbox's events.
        useFrameBox.setActionCommand("ShowAction");
        useFrameBox.addActionListener(this);


        // Matches the parent dialog's left-to-right or right-to-left orientation before the layout
        // is validated.
        applyComponentOrientation(parentDialog.getComponentOrientation());
        validate();
    }

    @Override
    public boolean doOk (boolean isOpen)
    {
        // When bInitialized is false the checkboxes may not have been built, so it returns true
        // without touching the preferences.
        if (!bInitialized) return true;
        preferences.getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE);

        boolean showOnStartup = showOnStartupBox.isSelected();
        // The mask 0xFC clears the two frame bits and every bit above 7. Example: flags 7 with
        // frame checked and always-on-top unchecked gives 7 & 0xFC = 4, then 4 | 1 = 5.
        int dashboardFlags = preferences.miniDashboardFlags & 0xFC; // keep bits 2-7, clear the frame flags
        if (useFrameBox.isSelected()) dashboardFlags |= 1;
        if (alwaysOnTopBox.isSelected()) dashboardFlags |= 2;
        // Preferences are written and modified set only on a real change, so reopening and
        // pressing OK with no edits leaves isModified false.
        if ((preferences.showDashboardOnStartup != showOnStartup) || (preferences.miniDashboardFlags != dashboardFlags))
        {
            modified = true;
            preferences.showDashboardOnStartup = showOnStartup;
            preferences.miniDashboardFlags = dashboardFlags;
        }

        return true;
    }

    @Override
    public String getTitle ()
    {
        return localeBundle.getString("Dashboard\\Options");
    }

    /**
     * Whether the panel's settings have been modified; only type 1 is reported.
     */
    @Override
    public boolean isModified (int type)
    {
        return (type == 1) && modified;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        String actionCommand = e.getActionCommand();

        // Only enables or disables always-on-top; a selection already made on it is left as it is.
        if (actionCommand == "ShowAction")
        {
            alwaysOnTopBox.setEnabled(useFrameBox.isSelected());
        }
    }
}
