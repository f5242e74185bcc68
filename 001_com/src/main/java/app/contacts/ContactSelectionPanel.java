package app.contacts;

import app.attachments.UserPreferencesQuery;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.GroupFolderData;
import com.dorritix.data.UserColorsAndSettingsData;
import com.dorritix.data.UserInfoData;
import com.dorritix.columns.model.ListItem;
import com.dorritix.columns.model.StyledCellRenderer;
import com.dorritix.ui.ButtonCellEditor;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.SwingHelper;
import com.dorritix.services.GlobalPoolInterface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import resources.AppResources;

/**
 * Panel for editing background and text colors of users and their group folders, shown as a tree
 * table. The view is built on first display, not in the constructor.
 */
public class ContactSelectionPanel extends OpaquePanel {

    /**
     * loader and table stay null until initialize builds the view. saveColorChanges checks built
     * before it touches loader.
     */
    ColorTreeModel loader;
    NoEditorTreeTable table;
    private GlobalPoolInterface globalPool;
    private int contextCode;
    int groupCode;
    private AbstractApplication app;
    private JButton editorButton;
    List contactList, groupList;
    private boolean built = false;
    final ResourceBundle bundle = AppResources.Messages.getBundle("Resources/LocaleInfo");
    private JScrollPane scrollPane;
    /**
     * Set by saveColorChanges when the logged-in user's own row was saved.
     */
    public boolean ownUserChanged = false;

    /**
     * No Swing components are created here; initialize creates them.
     */
    public ContactSelectionPanel(List contactList, List groupList, int contextCode, int groupCode, AbstractApplication app) {
        this.app = app;
        this.contactList = contactList;
        this.groupList = groupList;
        this.contextCode = contextCode;
        this.groupCode = groupCode;
        globalPool = app.getGlobalPool();
    }

    /**
     * Builds at most once, and only while the panel is showing. Calls made while it is hidden are
     * ignored, so it must be called again once the panel is shown.
     */
    public void initialize() {
        if (built || !isShowing())
            return;
        // Set before the work starts, so a second call made while building returns at once.
        built = true;

        // The model must exist before the load task starts, because the task calls
        // panel.loader.buildUserNodes.
        loader = new ColorTreeModel(this);
        // TreeRefreshTask.runSwingUpdate clears this wait cursor when loading finishes.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Rows load in the background while the table is built below. runSwingUpdate reads
        // panel.table, which is assigned a few lines down.
        app.getThreadPool().invokeInBackground(new TreeRefreshTask(this));
        // Creates the scroll pane that the table is placed in below.
        initLayout();
        // Needs loader to exist, because its columns are set on the table.
        table = new NoEditorTreeTable(this, loader);
        table.setColumns(loader.columns);
        scrollPane.setViewportView(table);
        editorButton = new JButton();
        editorButton.setUI(SwingHelper.getButtonUI());
        editorButton.setBorder(new BevelBorder(BevelBorder.LOWERED));
        // Columns 1 and 2 hold ListItem cells, so they get the color button editor and the styled
        // renderer.
        table.setDefaultEditor(ListItem.class, new ButtonCellEditor(editorButton));
        StyledCellRenderer renderer = new StyledCellRenderer();
        renderer.setDefaultBorder(new LineBorder(Color.white, 3));
        table.setDefaultRenderer(ListItem.class, renderer);
        // The panel is already showing, so the newly added scroll pane has to be laid out again.
        validate();
    }

    private void initLayout() {
        scrollPane = new JScrollPane();
        setLayout(new BorderLayout());
        scrollPane.setPreferredSize(new Dimension(650, 200));
        add(scrollPane, "Center");
    }

    /**
     * Returns false when the view was never built or no row was modified. Returns true if at least
     * one row was written.
     */
    public boolean saveColorChanges() {
        if (!built)
            return false;

        boolean status = false;
        UserColorsAndSettingsData data;
        ArrayList colors = loader.getUserItems();

        for (Iterator iterator = colors.iterator(); iterator.hasNext();) {
            ColorItemNode node = (ColorItemNode)iterator.next();
            // Only rows whose colors were edited are saved; ColorTreeModel.setValueAt sets this
            // flag.
            if (node.modified) {
                status = true;
                String color = UserColorsAndSettingsData.colorToString(node.colorLabel.getForeground(),
                                                                        node.textColorLabel.getForeground());
                // User rows are stored with record code 0.
                data = new UserColorsAndSettingsData(((UserInfoData) node.data).getUserCode(), 0, groupCode, color);
                // Each row is written first, then copied into the in-memory data and the
                // preference settings.
                UserPreferencesQuery.updateUserChatContactSettings(globalPool, data, contextCode, true);
                ((UserInfoData)node.data).setTextColor(node.textColorLabel.getForeground());
                ((UserInfoData)node.data).setColor(node.colorLabel.getForeground());
                ((UserPreferences) app.getUserPreferenceData()).updateColorSettings(data);
                // ownUserChanged is only ever set to true here, never reset by this class. Group
                // rows never set it.
                if (((UserInfoData) node.data).getUserCode() == globalPool.getUserIDCode())
                    ownUserChanged = true;
            }
        }

        colors = loader.getGroupItems();

        for (Iterator iterator = colors.iterator(); iterator.hasNext();) {
            ColorItemNode node = (ColorItemNode)iterator.next();
            if (node.modified) {
                status = true;
                String color = UserColorsAndSettingsData.colorToString(node.colorLabel.getForeground(),
                                                                        node.textColorLabel.getForeground());
                int recordCode = ((GroupFolderData) node.data).getFolderCode();
                // A folder with code 0 is keyed by the database value of its record type instead.
                if (recordCode==0) {
                    recordCode = ((GroupFolderData) node.data).getRecordType().dbValue();
                }
                data = new UserColorsAndSettingsData(((GroupFolderData) node.data).getUserCode(), recordCode, groupCode, color);
                UserPreferencesQuery.updateUserChatContactSettings(globalPool, data, contextCode, true);
                ((GroupFolderData)node.data).setTextColor(node.textColorLabel.getForeground());
                ((GroupFolderData)node.data).setColor(node.colorLabel.getForeground());
                ((UserPreferences) app.getUserPreferenceData()).updateColorSettings(data);
            }
        }
        // The nodes' modified flags are left set, so a second call writes the same rows again.
        return status;
    }
}
