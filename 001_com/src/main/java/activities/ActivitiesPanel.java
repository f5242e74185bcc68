/*
 * Journal activity list panel that builds its Swing components lazily on the first componentShown
 * and then drives loading and refreshing. run shows a busy overlay and hands the search text to an
 * ActivitiesLoadTask on the application's thread pool; that task shares the loading and
 * needsRefresh flags and writes back into tableModel. Switching between one-line and multi-line
 * views installs a new table model and header, carries over the old items, and reloads. Item
 * changes queued through queueUpdate are coalesced and handed to an ActivityUpdateTask after a
 * short delay.
 */
package activities;

import app.contacts.UserModuleUser;
import app.contacts.UserPreferences;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.CategoryData;
import com.dorritix.data.CategoryData.ViewType;
import com.dorritix.data.ModuleItemData;
import com.dorritix.data.NoteTypeData;
import com.dorritix.border.CheckBoxIcon;
import com.dorritix.ui.ActionMenuItem;
import com.dorritix.ui.CustomPopupMenu;
import com.dorritix.ui.CustomToolBar;
import com.dorritix.ui.LabelStyle;
import com.dorritix.ui.LengthSeparator;
import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.PaddedButton;
import com.dorritix.ui.PopupSeparator;
import com.dorritix.ui.IndicatorFactory;
import com.dorritix.ui.IndicatorStyle;
import com.dorritix.ui.SearchField;
import com.dorritix.ui.SortableTableHeader;
import com.dorritix.ui.GroupSortTableHeader;
import com.dorritix.ui.StyledLabel;
import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.ToolBarItem;
import com.dorritix.table2.BaseDialog;
import com.dorritix.icons.IconStack;
import com.dorritix.editor.ui.IconLoader;
import com.dorritix.ui.layout.OverlayLayout;
import com.dorritix.module.ModuleItemHandlerInterface;
import com.dorritix.module.ModuleUtils;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.swingext.ButtonStripHandlerInterface;
import com.dorritix.swingext.SwingPluggableExtensions;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The panel is its own listener: component events trigger the lazy build, mouse and selection
 * events drive opening and the popup, action events route menu, button and search commands, and
 * Runnable is the entry point for every reload.
 */
public class ActivitiesPanel extends OpaquePanel implements ActionListener, ComponentListener, MouseListener, Runnable, ListSelectionListener {
    final GlobalPoolInterface globalPool;
    protected final boolean compact;
    int ownerId;
    int itemType;
    int userCode;
    String filterText;
    Date fromDate;
    Date toDate;
    CategoryData[] categories;
    NoteTypeData[] noteTypes;
    final AbstractApplication application;
    ActivityTableModel tableModel;
    ActivityTable table;
    /**
     * Busy indicator placed over the scroll pane; run swaps it with offlineLabel depending on
     * whether the pool is working offline.
     */
    JComponent loadingOverlay;
    private StyledLabel offlineLabel;
    private SortableTableHeader tableHeader;
    private CustomPopupMenu popupMenu;
    private ActionMenuItem openAction;
    private ActionMenuItem exportAction;
    private PaddedButton openButton;
    private AbstractButton onelineViewButton;
    private AbstractButton multilineViewButton;
    private SearchField searchField;
    final Icon attentionIcon;
    final Icon progressIcon;
    /**
     * Set by the first componentShown; until then clearRows, saveViewState, run and the refresh
     * methods return without touching components that do not exist yet.
     */
    private boolean initialized = false;
    /**
     * Passed to loadItems by ActivitiesLoadTask and cleared after a load that task actually ran,
     * so a refresh request survives a skipped load.
     */
    boolean needsRefresh = true;
    /**
     * Set while an ActivitiesLoadTask queries, so a second task waits for it instead of loading at
     * the same time.
     */
    boolean loading = false;
    /**
     * Items whose details need reloading; every access synchronizes on this list, and it is shared
     * with ActivityUpdateTask, which drains it.
     */
    final ArrayList pendingUpdates = new ArrayList();
    /**
     * The pending update task and the time the current batch started; queueUpdate reads and writes
     * both only inside the pendingUpdates lock.
     */
    private ScheduledFuture scheduledUpdate = null;
    private long firstUpdateTime = 0;
    private final int batchSize = 10;
    private JPanel lastPanel;
    private JLabel titleLabel;
    private JPanel contentPanel;
    private JScrollPane scrollPane;
    private JSeparator headerSeparator;
    private JToolBar toolBar;
    private JPanel toolBarPanel;
    private JPanel buttonPanel;
    private JPanel headerPanel;

    public ActivitiesPanel(boolean compact, AbstractApplication application) {
        this.application = application;
        this.globalPool = application.getGlobalPool();
        this.compact = compact;
        setPreferredSize(new Dimension(960, 500));
        this.attentionIcon = new IconStack(new Icon[]{IconLoader.load("Attention", true)}, 16, 16, 0, 0);
        // A 16-pixel checkbox icon filled green; the casts are needed because the field is
        // declared as a plain Icon.
        this.progressIcon = new CheckBoxIcon(false);
        ((CheckBoxIcon) this.progressIcon).setFillColor(new Color(64, 192, 64));
        ((CheckBoxIcon) this.progressIcon).setSize(16);
        addComponentListener(this);
    }

    public void setFilter(int ownerId, int itemType, int userCode, String filterText, Date fromDate, Date toDate) {
        this.ownerId = ownerId;
        this.itemType = itemType;
        this.userCode = userCode;
        this.filterText = filterText;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    /**
     * Empties the table without reloading; before the first show there is no model, so it does
     * nothing.
     */
    public void clearRows() {
        if (!this.initialized) {
            return;
        }
        this.tableModel.setRows(new ArrayList(0));
        this.tableModel.fireTableDataChanged();
    }

    /**
     * Creates the header (title above a separator) and the content area (toolbar row above the
     * scroll pane); componentShown fills the table, buttons and search field in after this
     * returns.
     */
    private void buildComponents() {
        this.headerPanel = new OpaquePanel();
        this.titleLabel = new StyledLabel(LabelStyle.TABHEADER);
        this.headerSeparator = new LengthSeparator(5);
        this.contentPanel = new OpaquePanel();
        this.scrollPane = new JScrollPane();
        this.toolBarPanel = new OpaquePanel();
        this.toolBar = new CustomToolBar(CustomToolBar.FLAG_FLAT);
        this.buttonPanel = new OpaquePanel();
        this.lastPanel = new OpaquePanel();
        setLayout(new BorderLayout(0, 5));
        this.headerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        this.headerPanel.setLayout(new BorderLayout(0, 10));
        this.titleLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.headerPanel.add(this.titleLabel, "North");
        this.headerPanel.add(this.headerSeparator, "Center");
        add(this.headerPanel, "North");
        this.contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        this.contentPanel.setLayout(new BorderLayout());
        this.contentPanel.add(this.scrollPane, "Center");
        this.toolBarPanel.setLayout(new BorderLayout());
        this.toolBar.setBorder(BorderFactory.createEmptyBorder(1, 0, 2, 0));
        this.toolBar.setFloatable(false);
        this.toolBar.setRollover(true);
        this.toolBarPanel.add(this.toolBar, "Center");
        this.buttonPanel.setLayout(new BoxLayout(this.buttonPanel, BoxLayout.LINE_AXIS));
        this.toolBarPanel.add(this.buttonPanel, "East");
        this.lastPanel.setLayout(new BorderLayout());
        // "Last" is BorderLayout.PAGE_END, so lastPanel sits below the toolbar and the button
        // panel.
        this.toolBarPanel.add(this.lastPanel, "Last");
        this.contentPanel.add(this.toolBarPanel, "North");
        add(this.contentPanel, "Center");
    }

    @Override // javax.swing.event.ListSelectionListener
    public void valueChanged(ListSelectionEvent e) {
        // Events fired during a selection drag are skipped, so the Open button follows only the
        // settled row.
        if (e.getValueIsAdjusting()) {
            return;
        }
        int row = this.table.getSelectedRow();
        this.openButton.setEnabled(row >= 0);
    }

    /**
     * Looks up the handlers for the item's module type and lets each one try to open the item in
     * turn; with no selected row it returns at once.
     */
    private void openSelectedItem() {
        int openRow = this.table.getSelectedRow();
        if (openRow == -1) {
            return;
        }
        ActivityItem item = this.tableModel.getItem(openRow);
        // Confidential access stays allowed unless the module user found for the item's sortKey
        // has 2 in the low four bits of index; e.g. an index of 0x12 gives 2 and blocks it, while
        // 0x13 gives 3 and keeps it.
        boolean allowConfidential = true;
        UserModuleUser tmpUser = ((UserPreferences) this.application.getUserPreferenceData()).getModuleUser(0, item.sortKey, true);
        if (tmpUser != null) {
            allowConfidential = (tmpUser.index & 15) != 2;
        }
        ModuleItemHandlerInterface[] handlers = this.application.getModuleItemHandlers(ModuleUtils.getItemTypeFromTableRef(item.type, item.linkedId));
        // The first handler that accepts the item stops the search
        for (ModuleItemHandlerInterface handler : handlers) {
            // The boolean passed is true only for type 3 items whose extra differs from the
            // current user's code, and only while confidential access is allowed; each attempt
            // gets a new SaveTask for this panel.
            if (handler.openItem(new ModuleItemData(item.userId, item.extra, item.noteType, item.recordId, item.linkedId), item.type == 3 && allowConfidential && item.extra != this.globalPool.getUserIDCode(), new SaveTask(this))) {
                return;
            }
        }
    }

    /**
     * Reloads only when the panel is built, marked stale and on screen; otherwise needsRefresh
     * stays set, so the next componentShown reloads.
     */
    public void refreshIfVisible() {
        if (this.initialized && this.needsRefresh && isShowing()) {
            run();
        }
    }

    @Override // java.awt.event.ComponentListener
    public void componentShown(ComponentEvent e) {
        // Later shows reload only when needsRefresh is set; only the first show builds the UI,
        // which ends in switchView and so in the first load.
        if (this.initialized) {
            if (this.needsRefresh) {
                run();
                return;
            }
            return;
        }
        // Set before building because switchView, called at the end, calls run, which returns
        // early unless initialized is true.
        this.initialized = true;
        buildComponents();
        this.titleLabel.setText(LocaleUtils.getString("Resources/LocaleInfo", "Journal_Activities"));
        this.table = new ActivityTable(this);
        // Automatic column creation is turned off, so the setModel calls in switchView keep the
        // existing columns instead of rebuilding them from the model.
        this.table.setAutoCreateColumnsFromModel(false);
        this.table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.table.setDefaultRenderer(ActivityItem.class, new ItemCellRenderer(this.compact, !this.compact));
        this.scrollPane.setLayout(new OverlayLayout());
        this.loadingOverlay = IndicatorFactory.createIndicator(IndicatorStyle.ROTATINGBARSNOCAPTUREEVENTS, false);
        this.loadingOverlay.setBounds(0, 0, 40, 40);
        this.loadingOverlay.setVisible(false);
        // The indicator starts hidden, goes under the "overlay" key of the scroll pane's overlay
        // layout, and is 40 by 40 pixels; run makes it visible during loads.
        this.scrollPane.add(this.loadingOverlay, "overlay", 0);
        this.scrollPane.setViewportView(this.table);
        this.popupMenu = new CustomPopupMenu();
        // The menu item and the Open button share the EditAction command, so both reach
        // openSelectedItem through actionPerformed.
        this.openAction = new ActionMenuItem(LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo", "Open", "EditAction", this), true);
        this.popupMenu.add(this.openAction);
        this.popupMenu.add(new PopupSeparator());
        this.exportAction = new ActionMenuItem(LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo", "Export_to_Excel", "ExportToExcelAction", this));
        this.popupMenu.add(this.exportAction);
        this.popupMenu.add(new PopupSeparator());
        ActionMenuItem refreshAction = new ActionMenuItem(LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo", "Refresh", "RefreshAction", this));
        this.popupMenu.add(refreshAction);
        this.buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        this.openButton = new PaddedButton();
        this.openButton.setAction(LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo", "Open", "EditAction", this));
        this.openButton.setLocalizedIcon("Task/Open");
        this.openButton.setEnabled(false);
        // Compact mode leaves out the Open button, hides the search field and header, and creates
        // no view buttons, so only the table and popup menu remain.
        if (!this.compact) {
            this.toolBar.add(this.openButton);
            this.toolBar.add(Box.createHorizontalStrut(10));
        }
        this.buttonPanel.add(Box.createHorizontalStrut(10));
        this.searchField = SearchField.create(this, null);
        this.searchField.setColumns(15);
        this.buttonPanel.add(this.searchField);
        this.buttonPanel.add(Box.createHorizontalStrut(10));
        this.searchField.setVisible(!this.compact);
        if (!this.compact) {
            ToolBarItem tbi = new ToolBarItem();
            tbi.setLayout(new GridLayout(1, 0));
            this.buttonPanel.add(tbi);
            // Uses the pluggable strip's own container when it provides one and otherwise falls
            // back to tbi; the local buttonPanel here hides the field of the same name.
            ButtonStripHandlerInterface bshi = SwingPluggableExtensions.createButtonStripHandler();
            JComponent buttonPanel = bshi.getContainer();
            if (buttonPanel == null) {
                buttonPanel = tbi;
            } else {
                tbi.add(buttonPanel);
            }
            boolean ltr = getComponentOrientation().isLeftToRight();
            this.onelineViewButton = bshi.createButton("Resources/LocaleInfo", "OnelineView", null, ltr, !ltr, this, true, true);
            this.multilineViewButton = bshi.createButton("Resources/LocaleInfo", "MultilineView", null, !ltr, ltr, this, true, true);
            // The add order is reversed only for right-to-left text inside a strip container; with
            // the tbi fallback, one-line is always added first.
            if (ltr || buttonPanel == tbi) {
                buttonPanel.add(this.onelineViewButton);
                buttonPanel.add(this.multilineViewButton);
            } else {
                buttonPanel.add(this.multilineViewButton);
                buttonPanel.add(this.onelineViewButton);
            }
            // A stored JournalListStyle above 0, or no stored value (the default is 1), selects
            // the multi-line view; 0 selects one-line.
            if (this.application.getUserPreferenceData().getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).getInt(null, "JournalListStyle", 1) > 0) {
                this.multilineViewButton.setSelected(true);
            } else {
                this.onelineViewButton.setSelected(true);
            }
            this.buttonPanel.add(Box.createHorizontalStrut(10));
        }
        // The header is also hidden when the panel's owner window is a BaseDialog.
        if (this.compact || (OptionDialogPane.getOwnerWindow(this) instanceof BaseDialog)) {
            this.headerPanel.setVisible(false);
        }
        // Note types are fetched for the current user's ID code and categories for all views, both
        // once at first show.
        this.noteTypes = this.application.getUserPreferenceData().getNoteTypeData(ViewType.ALL, this.globalPool.getUserIDCode());
        this.categories = this.application.getUserPreferenceData().getCategoryData(ViewType.ALL);
        this.table.getSelectionModel().addListSelectionListener(this);
        this.table.addMouseListener(this);
        applyComponentOrientation(LocaleUtils.getComponentOrientation());
        validate();
        // With no view buttons, as in compact mode, the multi-line view is always used; switchView
        // then triggers the first load.
        switchView(this.multilineViewButton == null || this.multilineViewButton.isSelected());
    }

    /**
     * Saves the header's column state and, when the view toggle exists, the view choice as
     * JournalListStyle 1 or 0, which the next first show reads back.
     */
    public void saveViewState() {
        if (!this.initialized) {
            return;
        }
        this.tableHeader.saveState();
        if (this.multilineViewButton != null) {
            this.application.getUserPreferenceData().getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).setInt(null, "JournalListStyle", this.multilineViewButton.isSelected() ? 1 : 0);
        }
    }

    public void onClose() {
    }

    @Override // java.awt.event.ComponentListener
    public void componentMoved(ComponentEvent e) {
    }

    @Override // java.awt.event.ComponentListener
    public void componentResized(ComponentEvent e) {
    }

    @Override // java.awt.event.ComponentListener
    public void componentHidden(ComponentEvent e) {
    }

    /**
     * Starts every reload. When offline it shows a gray offline label in place of the busy
     * indicator and loads nothing. When online it puts the indicator back if needed, cancels any
     * cell edit, shows the wait cursor and indicator, and starts an ActivitiesLoadTask; that
     * task's runSwingUpdate resets the cursor and indicator when the load completes.
     */
    @Override // java.lang.Runnable
    public void run() {
        if (!this.initialized) {
            return;
        }
        if (this.globalPool.isWorkingOffline()) {
            if (this.offlineLabel == null) {
                this.offlineLabel = new StyledLabel(LabelStyle.HEADER);
                this.offlineLabel.setForeground(Color.gray);
                this.offlineLabel.setLocalizedText("Resources/LocaleInfo", "ModuleNotAvailableOffline");
            }
            // The swap happens only while the indicator is still attached; once the label is
            // showing, later offline calls just return.
            if (this.loadingOverlay.getParent() != null) {
                this.scrollPane.remove(this.loadingOverlay);
                this.offlineLabel.setSize(this.offlineLabel.getPreferredSize());
                this.scrollPane.add(this.offlineLabel, "overlay", 0);
                return;
            }
            return;
        }
        if (this.loadingOverlay.getParent() == null) {
            this.scrollPane.remove(this.offlineLabel);
            this.scrollPane.add(this.loadingOverlay, "overlay", 0);
        }
        if (this.table.isEditing()) {
            // Cancelling discards the editor's value, so nothing gets written into rows that the
            // load is about to replace.
            this.table.getCellEditor().cancelCellEditing();
        }
        this.loadingOverlay.setVisible(true);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The search text is trimmed and lower-cased first; for example, "  Meeting " is sent as
        // "meeting".
        String text = this.searchField.getText().trim().toLowerCase();
        this.application.getThreadPool().invokeInBackground(new ActivitiesLoadTask(this, text));
    }

    /**
     * Builds a new model for the chosen view, carries over the previous model's items, sets the
     * row height, and installs a matching header whose saved column layout is read from the remote
     * store under a separate key for each view; it then reloads.
     */
    private void switchView(boolean multiline) {
        ActivityTableModel oldModel = this.tableModel;
        if (!multiline) {
            this.tableModel = new ActivityTableModel(this, this.table);
            if (oldModel != null) {
                this.tableModel.items = oldModel.items;
            }
            // One-line rows are the font size plus 8 pixels, e.g. 20 for a font of size 12.
            this.table.setRowHeight(this.table.getFont().getSize() + 8);
            this.table.setAutoCreateColumnsFromModel(false);
            this.table.setModel(this.tableModel);
            this.tableHeader = new SortableTableHeader(this.tableModel.getColumns());
            this.table.setTableHeader(this.tableHeader);
            this.tableHeader.setPreferences(this.application.getUserPreferenceData().getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE), "ActivitiesColumns");
            // With no saved sort column, sorting falls back to column 2 with the false order flag;
            // the multi-line branch does the same.
            if (this.tableHeader.getSortColumn() == -1) {
                this.tableHeader.setSortOrder(2, false);
            }
        } else {
            this.tableModel = new SortedActivityTableModel(this, this.table);
            if (oldModel != null) {
                this.tableModel.items = oldModel.items;
            }
            ItemCellRenderer renderer = (ItemCellRenderer) this.table.getDefaultRenderer(ActivityItem.class);
            // The multi-line row height comes from the renderer installed in componentShown, so
            // that renderer must be set before this runs.
            this.table.setRowHeight(renderer.computeRowHeight());
            this.table.setAutoCreateColumnsFromModel(false);
            this.table.setModel(this.tableModel);
            this.tableHeader = new GroupSortTableHeader(this.tableModel.getColumns(), this.tableModel.columns7, 0);
            this.table.setTableHeader(this.tableHeader);
            this.tableHeader.setToolTipText(null);
            if (!this.compact) {
                this.tableHeader.setPreferences(this.application.getUserPreferenceData().getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE), "ActivitiesMultiLineColumns");
            } else {
                // Compact mode applies a null state instead of reading stored preferences, so its
                // columns do not follow the user's saved multi-line layout.
                this.tableHeader.applyState((String) null);
            }
            if (this.tableHeader.getSortColumn() == -1) {
                this.tableHeader.setSortOrder(2, false);
            }
        }
        // Both branches create a new header, so the scroll pane's corner and column header view
        // are reinstalled each time.
        this.tableHeader.installCorner(this.scrollPane);
        this.scrollPane.setColumnHeaderView(this.table.getTableHeader());
        this.tableHeader.updateUI();
        run();
    }

    /**
     * Called from ActivitiesLoadTask's Swing update after each completed load; it is empty here
     * and protected, so subclasses can override it.
     */
    protected void onDataLoaded() {
    }

    @Override // java.awt.event.MouseListener
    public void mouseClicked(MouseEvent e) {
        // A double click opens the selected row, which is not necessarily the row under the
        // pointer.
        if (e.getClickCount() == 2) {
            openSelectedItem();
        }
    }

    @Override // java.awt.event.MouseListener
    public void mouseEntered(MouseEvent e) {
    }

    @Override // java.awt.event.MouseListener
    public void mouseExited(MouseEvent e) {
    }

    @Override // java.awt.event.MouseListener
    public void mousePressed(MouseEvent e) {
        showPopupIfTriggered(e);
    }

    @Override // java.awt.event.MouseListener
    public void mouseReleased(MouseEvent e) {
        showPopupIfTriggered(e);
    }

    /**
     * Both press and release call this because platforms differ on which of the two events reports
     * isPopupTrigger.
     */
    private void showPopupIfTriggered(MouseEvent e) {
        if (e.isPopupTrigger()) {
            Point p = e.getPoint();
            int row = this.table.getSelectedRow();
            this.openAction.setEnabled(row >= 0);
            // Export is disabled only while the multi-line toggle is selected; compact panels have
            // no toggle and keep export enabled.
            this.exportAction.setEnabled(this.multilineViewButton == null || !this.multilineViewButton.isSelected());
            SwingHelper.showPopupMenu(this.popupMenu, e.getComponent(), p);
        }
    }

    /**
     * Marks the data stale and reloads at once when visible; otherwise the flag makes the next
     * componentShown or refreshIfVisible reload.
     */
    public void requestRefresh() {
        this.needsRefresh = true;
        if (this.initialized && isShowing()) {
            run();
        }
    }

    @Override // java.awt.event.ActionListener
    public void actionPerformed(ActionEvent e) {
        // The view toggle buttons and ViewDetailsAction both rebuild the view from the multi-line
        // button's state; other commands are matched on the action command string.
        if (e.getSource() == this.onelineViewButton || e.getSource() == this.multilineViewButton) {
            switchView(this.multilineViewButton != null && this.multilineViewButton.isSelected());
            return;
        }
        String command = e.getActionCommand();
        // QuickFindAction reloads using the search field's current text.
        if (command == "QuickFindAction") {
            run();
        } else if (command == "EditAction") {
            openSelectedItem();
        } else if (command == "ExportToExcelAction") {
            this.table.showExportDialog(this, this.application.getDesktopExtensions().getGlassPaneParent(this));
        } else if (command == "RefreshAction") {
            requestRefresh();
        } else if (command == "ViewDetailsAction") {
            switchView(this.multilineViewButton != null && this.multilineViewButton.isSelected());
        }
    }

    /**
     * Queues an item for a details reload and pushes the ActivityUpdateTask back to 200 ms after
     * each call, until the batch is more than 1.5 s old; after that the task already scheduled is
     * left to run. E.g. calls at 0, 100 and 250 ms produce one run at about 450 ms.
     */
    void queueUpdate(ActivityItem item) {
        synchronized (this.pendingUpdates) {
            if (this.pendingUpdates.isEmpty()) {
                this.firstUpdateTime = System.currentTimeMillis();
            } else {
                // An equal item already queued is moved to the end instead of being listed twice.
                this.pendingUpdates.remove(item);
            }
            this.pendingUpdates.add(item);
            // Coalesce updates; once the batch is older than 1.5 s the pending run is no longer postponed
            if (this.scheduledUpdate != null) {
                if (System.currentTimeMillis() - this.firstUpdateTime > 1500) {
                    return;
                } else {
                    this.scheduledUpdate.cancel(false);
                }
            }
            this.scheduledUpdate = this.application.getThreadPool().schedule(new ActivityUpdateTask(this), 200);
        }
    }

    /**
     * Returns the first row, in current row order, whose type is 1 and whose status has bit 0x10
     * set, or null when there is none; e.g. status 0x13 matches and 0x0F does not.
     */
    protected ActivityItem findPrimaryItem() {
        List items = this.tableModel.getRows();
        for (Object obj : items) {
            ActivityItem item = (ActivityItem) obj;
            if (item.type == 1 && (item.status & 0x10) > 0) {
                return item;
            }
        }
        return null;
    }
}
