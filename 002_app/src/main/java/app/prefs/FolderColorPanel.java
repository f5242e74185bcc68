package app.prefs;

import app.fileattachments.UserDataQuery;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.GroupFolderData;
import com.dorritix.data.UserColorsAndSettingsData;
import com.dorritix.data.UserInfoData;
import com.dorritix.h.renderer.ListItem2;
import com.dorritix.h.renderer.StyledTableCellRenderer;
import com.dorritix.richtext.ColorCellEditor;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.LayoutPanel;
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
import resources.ResourceLoader;

/**
 * Panel for editing background and text colors of users and their group folders, shown as a tree
 * table. The view is built on first display, not in the constructor.
 */
public class FolderColorPanel extends LayoutPanel {

    ColorTableModel tableModel;
    ColorTable table;
    private GlobalPoolInterface globalPool;
    private int contextCode;
    int mode;
    private AbstractApplication app;
    private JButton editorButton;
    List users, groupFolders;
    private boolean built = false;
    ResourceBundle strings = (ResourceBundle) ResourceLoader.BundleRegistry.get("Resources/LocaleInfo");
    private JScrollPane scrollPane;

    public FolderColorPanel(List users, List groupFolders, int contextCode, int mode, AbstractApplication app) {
        this.app = app;
        this.users = users;
        this.groupFolders = groupFolders;
        this.contextCode = contextCode;
        this.mode = mode;
        globalPool = app.getGlobalPool();
    }

    /**
     * Builds at most once, and only while the panel is showing. Calls made while it is hidden are
     * ignored, so it must be called again once the panel is shown.
     */
    public void buildView() {
        if (built || !isShowing())
            return;
        built = true;

        // The model must exist before the load task starts, because the task calls
        // owner.tableModel.buildRows.
        tableModel = new ColorTableModel(this);
        // TreeLoadTask.runSwingUpdate clears this wait cursor when loading finishes.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Rows load in the background while the table is built below. runSwingUpdate reads
        // owner.table, which is assigned a few lines down.
        app.getThreadPool().invokeInBackground(new TreeLoadTask(this));
        // Creates the scroll pane that the table is placed in below.
        initLayout();
        table = new ColorTable(this, tableModel);
        table.setColumns(tableModel.columns);
        scrollPane.setViewportView(table);
        editorButton = new JButton();
        editorButton.setUI(LafHelper.getButtonUi());
        editorButton.setBorder(new BevelBorder(BevelBorder.LOWERED));
        // Columns 1 and 2 hold ListItem2 cells, so they get the color button editor and the styled
        // renderer.
        table.setDefaultEditor(ListItem2.class, new ColorCellEditor(editorButton));
        StyledTableCellRenderer renderer = new StyledTableCellRenderer();
        renderer.setDefaultBorder(new LineBorder(Color.white, 3));
        table.setDefaultRenderer(ListItem2.class, renderer);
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
    public boolean saveColors() {
        if (!built)
            return false;

        boolean status = false;
        UserColorsAndSettingsData data;
        ArrayList colors = (ArrayList) tableModel.getUserRows();

        for (Iterator iterator = colors.iterator(); iterator.hasNext();) {
            ColorNode node = (ColorNode)iterator.next();
            // Only rows whose colors were edited are saved; ColorTableModel.beforeCompare sets
            // this flag.
            if (node.modified) {
                status = true;
                String color = UserColorsAndSettingsData.colorToString(node.backgroundCell.getForegroundColor(),
                                                                        node.textCell.getForegroundColor());
                // User rows are stored with record code 0.
                data = new UserColorsAndSettingsData(((UserInfoData) node.data).getUserCode(), 0, mode, color);
                // Each row is written first, then copied into the in-memory data and the
                // preference settings.
                UserDataQuery.saveUserChatContactSettings(globalPool, data, contextCode, true);
                ((UserInfoData)node.data).setTextColor(node.textCell.getForegroundColor());
                ((UserInfoData)node.data).setColor(node.backgroundCell.getForegroundColor());
                ((UserSettings) app.getUserPreferenceData()).applyColorSettings(data);
            }
        }

        colors = (ArrayList) tableModel.getGroupRows();

        for (Iterator iterator = colors.iterator(); iterator.hasNext();) {
            ColorNode node = (ColorNode)iterator.next();
            if (node.modified) {
                status = true;
                String color = UserColorsAndSettingsData.colorToString(node.backgroundCell.getForegroundColor(),
                                                                        node.textCell.getForegroundColor());
                int recordCode = ((GroupFolderData) node.data).getFolderCode();
                // A folder with code 0 is keyed by the database value of its record type instead.
                if (recordCode==0) {
                    recordCode = ((GroupFolderData) node.data).getRecordType().dbValue();
                }
                data = new UserColorsAndSettingsData(((GroupFolderData) node.data).getUserCode(), recordCode, mode, color);
                UserDataQuery.saveUserChatContactSettings(globalPool, data, contextCode, true);
                ((GroupFolderData)node.data).setTextColor(node.textCell.getForegroundColor());
                ((GroupFolderData)node.data).setColor(node.backgroundCell.getForegroundColor());
                ((UserSettings) app.getUserPreferenceData()).applyColorSettings(data);
            }
        }
        return status;
    }
}
