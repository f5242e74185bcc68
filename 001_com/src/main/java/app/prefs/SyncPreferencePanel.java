/*
 * Preference page for remote synchronisation: a sync checkbox, a password field and a table of
 * devices. initializeComponents creates deviceModel, sets a wait cursor and queues a
 * SyncPanelUpdater before building the controls. That updater loads devices, applies syncEnabled
 * and syncPassword to the controls and calls initializeOnShow. Many fields are package-private
 * because SyncPanelUpdater, SyncUserTask and ProgressListener read or change them directly. doOk
 * ends any cell edit and queues a SyncUserTask, which sends settings only if they differ from
 * syncEnabled and syncPassword.
 */
package app.prefs;

import com.dorritix.core.AbstractApplication;
import com.dorritix.ui.EnhancedTable;
import com.dorritix.ui.LocalizedCheckBox;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.TableEditorField;
import com.dorritix.ui.TitledSeparatorPanel;
import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.services.GlobalPoolInterface;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import resources.Messages;

/**
 * Preference panel for the remote synchronisation settings.
 */
public class SyncPreferencePanel extends AbstractPreferencePanel implements ActionListener, ListSelectionListener
{
    /**
     * Shared model: SyncPanelUpdater calls loadDevices and fireTableDataChanged on it, and
     * ProgressListener removes rows from it.
     */
    DeviceTableModel deviceModel;
    final GlobalPoolInterface globalPool;
    final AbstractApplication application;
    /**
     * Baseline values: SyncPanelUpdater shows them in the controls, and SyncUserTask compares the
     * new values against them to decide whether to send anything.
     */
    boolean syncEnabled = false;
    String syncPassword = "";
    final ResourceBundle localeBundle = Messages.localeManager.getBundle("Resources/LocaleInfo");
    /**
     * Package-private so that SyncPanelUpdater can set its label, listener and selection.
     */
    JCheckBox enableSyncBox;
    private JLabel passwordLabel;
    private JPanel tablePanel;
    private JPanel topPanel;
    JPasswordField passwordField;
    private JScrollPane tableScroll;
    JTable deviceTable;
    private TitledSeparatorPanel activeDevicesLabel;

    /**
     * Initializes an new instance.
     *
     * @param ApplicationInstance
     *            the application providing the global pool and thread pool
     */
    public SyncPreferencePanel(final String id, final String syncAdapterId, final AbstractApplication ApplicationInstance)
    {
        // The global pool is taken once here. Its offline state is checked later by the background
        // tasks.
        application = ApplicationInstance;
        globalPool = application.getGlobalPool();
    }

    /**
     * Builds the user interface.
     */
    private void buildUi()
    {
        tablePanel = new OpaquePanel();
        tableScroll = new JScrollPane();
        deviceTable = new EnhancedTable();
        topPanel = new OpaquePanel();
        enableSyncBox = new LocalizedCheckBox();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        activeDevicesLabel = new TitledSeparatorPanel();
        setLayout(new BorderLayout());
        tablePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        tablePanel.setLayout(new BorderLayout());
        tableScroll.setPreferredSize(new Dimension(300, 200));
        tableScroll.setViewportView(deviceTable);
        tablePanel.add(tableScroll, BorderLayout.CENTER);
        add(tablePanel, BorderLayout.CENTER);
        topPanel.setLayout(new GridBagLayout());
        enableSyncBox.setText(localeBundle.getString("Enable_remote_synchronisation"));
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(15, 10, 0, 0);
        topPanel.add(enableSyncBox, gridBagConstraints);
        passwordLabel.setLabelFor(passwordField);
        passwordLabel.setText(localeBundle.getString("Sync_password:"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 20, 0, 0);
        topPanel.add(passwordLabel, gridBagConstraints);
        passwordField.setColumns(10);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 10, 0, 10);
        topPanel.add(passwordField, gridBagConstraints);
        activeDevicesLabel.setTitle(localeBundle.getString("Active_Devices"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        topPanel.add(activeDevicesLabel, gridBagConstraints);
        add(topPanel, BorderLayout.NORTH);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void valueChanged(ListSelectionEvent evt)
    {
        if (evt.getValueIsAdjusting())
        {
            return;
        }
    }

    //
    // AbstractPreferencePanel overridden methods
    //
    /**
     * {@inheritDoc}
     */
    @Override
    protected void initializeComponents()
    {
        // The model must exist before the task is queued, because the task's run calls
        // deviceModel.loadDevices.
        deviceModel = new DeviceTableModel(this);
        // The wait cursor stays until SyncPanelUpdater.runSwingUpdate resets it.
        parentDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        application.getThreadPool().invokeInBackground(new SyncPanelUpdater(this));
        buildUi();
        deviceTable.setModel(deviceModel);
        ((EnhancedTable) deviceTable).applyColumnWidths(deviceModel.columns);
        // One editor, started by a single click, is shared by columns 0 and 1.
        TableEditorField editor = new TableEditorField(deviceTable);
        DefaultCellEditor ce = new DefaultCellEditor(editor);
        ce.setClickCountToStart(1);
        deviceTable.getColumnModel().getColumn(0).setCellEditor(ce);
        deviceTable.getColumnModel().getColumn(1).setCellEditor(ce);
        deviceTable.getSelectionModel().addListSelectionListener(this);
        // Matches left-to-right or right-to-left layout to the hosting dialog.
        applyComponentOrientation(parentDialog.getComponentOrientation());
        validate();
    }

    /**
     * Enables the password field and the device table depending on the sync
     * check box.
     */
    void initializeOnShow()
    {
        // The password field and device table follow the checkbox. This runs after loading and
        // again on each EnableSyncAction.
        boolean enabled = enableSyncBox.isSelected();
        passwordField.setEnabled(enabled);
        deviceTable.setEnabled(enabled);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean doOk(boolean apply)
    {
        // A panel that was never shown has nothing to submit, so it reports success.
        if (!bInitialized)
        {
            return true;
        }

        // Stops an unfinished cell edit so the typed value is committed to the model before
        // settings are submitted.
        if (deviceTable.isEditing())
        {
            deviceTable.getCellEditor().stopCellEditing();
        }

        // Always queues the task, and returns true without waiting for it. SyncUserTask itself
        // skips the server call when nothing changed.
        submitSyncSettings();
        return true;
    }

    /**
     * Saves sync settings.
     */
    private void submitSyncSettings()
    {
        // Values are read from the controls here and handed to the task, so the background task
        // does not read Swing components.
        final boolean enabled = enableSyncBox.isSelected();
        final String password = new String(passwordField.getPassword());
        application.getThreadPool().invokeInBackground(new SyncUserTask(this, enabled, password));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // EnableSyncAction is only registered by SyncPanelUpdater, for online users who pass the
        // subscription check.
        if (e.getActionCommand() == "EnableSyncAction")
        {
            initializeOnShow();
        }
    }

    @Override
    public String getTitle()
    {
        return localeBundle.getString("General\\Sync");
    }
}
