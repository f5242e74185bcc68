/*
 * Lists the file attachments for one owner and state, and lets the user attach, open, print, save,
 * e-mail and delete them. The list can be shown as a grid table or as a wrapping list, and both
 * views share one AttachmentTableModel. Toolbar, menu, key and mouse actions turn the selection
 * into AttachmentRow objects and pass them to openAttachment. That method either opens the local
 * file, asks about a newer version, or hands off to downloadAttachment. downloadAttachment routes
 * through the browser and messenger when sandbox-restricted, or starts a transfer in a progress
 * panel that is created the first time it is needed. Loading and uploading run as background tasks
 * when called on the event thread, and model changes reach registered TableChangeListeners through
 * tableChanged. cleanup, or release, unregisters the refresh and messenger listeners and deletes
 * temporary copies.
 */
package app.attachments;

import app.prefs.FileChangeData;
import app.prefs.UserSettings;
import app.fileattachments.FileAttachmentsDb;
import login.codec.MessageEncoder;

import com.dorritix.core.AbstractApplication;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.core.RefreshScreenInterface.RefreshType;
import com.dorritix.data.UserAvailabilityData;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.richtext.BackgroundTask;
import com.dorritix.richtext.CellEditorHelper;
import com.dorritix.richtext.ColleagueLoadRunnable;
import com.dorritix.richtext.ColumnHeader;
import com.dorritix.richtext.ContextPopupMenu;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.EnhancedTable;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.LocalizedMenu;
import com.dorritix.richtext.StyledCheckBox;
import com.dorritix.richtext.TableCellSupport;
import com.dorritix.richtext.TaskRunner;
import com.dorritix.richtext.ThemedScrollPane;
import com.dorritix.richtext.ToolBarComponent;
import com.dorritix.richtext.UvcFileDialog;
import com.dorritix.richtext.dialogs.CloseOption;
import com.dorritix.richtext.dialogs.PropertiesDialog;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.services.MessengerInterface;
import com.dorritix.services.MessengerMessageInterface;
import com.dorritix.services.MessengerModuleInterface.MessageStatus;
import com.dorritix.services.MessengerModuleInterface.MessageType;
import com.dorritix.services.UserPreferenceDataInterface.StoreType;
import com.dorritix.swingext.SwingPluggableExtensions;
import com.dorritix.utils.ArrayMap;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Implements several listener interfaces itself, so one instance receives refresh notices from the
 * user settings, messenger messages, action commands from its toolbar and menus, key presses on
 * the table, selection changes from both views and events from its own model.
 */
public class AttachmentPanel extends LayoutPanel implements RefreshScreenInterface, MessengerInterface, ActionListener, KeyListener, ListSelectionListener, TableModelListener {

    /**
     * state and userIdCode are overwritten by loadAttachments, setAttachments and copyAttachments;
     * userIdCode starts as the current user's code from the global pool. mode is compared with 100
     * in several places to choose flag 16 and the separate download subfolder.
     */
    int state, userIdCode, mode;
    /**
     * Receives attachmentsChanged calls from tableChanged, in the order the listeners were added;
     * addListener does not check for duplicates.
     */
    private ArrayList listeners = new ArrayList(2);
    JTable table;
    AttachmentTableModel model;
    AbstractApplication app;
    GlobalPoolInterface globalPool;
    UserSettings userPrefs;
    String label = null;
    /**
     * Random keys handed to the browser for sandboxed uploads and downloads; a command 350 message
     * in newMessage is accepted only when its key field is in this list.
     */
    private ArrayList pendingKeys = new ArrayList();
    /**
     * Record whether this panel was added as a messenger listener or as a settings refresh
     * listener, so each registration happens at most once and cleanup removes only what was added.
     */
    private boolean messengerRegistered = false, tableListenerRegistered = false;
    /**
     * True only while setAttachments installs rows; it is passed as the second argument of
     * attachmentsChanged so listeners see it during that bulk replacement.
     */
    boolean updatingTable = false;
    JList fileList;
    /**
     * Holds the table view under "card1" and the list view under "card2"; setLayoutMode switches
     * between them through the CardLayout.
     */
    private JPanel cardPanel;
    private JPanel listCardPanel, tablePanel;
    // may be null
    AttachmentProgressPanel progressPanel = null;
    private JScrollPane tableScroll, listScroll;
    private ColumnHeader columnHeader;
    /**
     * getDownloadFolder(true) prefers this over the user's local folder; nothing in this class
     * assigns it.
     */
    String saveDirectory = null;
    private AttachmentDropListener dropHandler;
    private ContextPopupMenu popupMenu;
    private AttachmentMenuBuilder contextMenuBuilder;
    AttachmentMenuBuilder menuBuilder;
    private AttachmentToolbarBuilder toolbarBuilder;
    /**
     * Set when loadAttachments clears the rows ahead of a reload, so tableChanged skips the single
     * event caused by that clearing and resets the flag.
     */
    private boolean suppressNextChange = false;
    final static Color invalidColor = new Color(0xFF, 0xCC, 0xCC);
    
    public final static int NONE = 0, ATTACH = 1, OPEN = 2, PRINT = 3, DOWNLOAD = 4, DELETE = 5;
    public final static int MODE_DEFAULT = 0, MODE_COPY = 1, MODE_LINK = 2;
    
    /**
     * Mirrors the on argument of the last setLayoutMode call; getMinimumSize and getPreferredSize
     * adapt to the content only while it is true.
     */
    private boolean listMode = false;
    /**
     * readOnly hides attach and delete in the popup, disables the attach button, drops upload
     * replies and changes the delete prompt; readOnlyRows is passed to every AttachmentRow this
     * class creates.
     */
    boolean readOnly = false, autoDownload = false, readOnlyRows = false;
    /**
     * Maps each attachment to the temporary copy made by copyToTempFiles; created lazily and
     * emptied by deleteTempFiles.
     */
    ArrayMap tempFiles = null;
    /**
     * Maps each copy made in copyAttachments to its original, for copies flagged 0x20 only;
     * created on the first such copy.
     */
    HashMap copiedAttachments;
    final static DataFlavor[] fileFlavors = new DataFlavor[]{DataFlavor.javaFileListFlavor};
    
    /**
     * Delegates with listMode false, so the panel starts in table view.
     */
    public AttachmentPanel(int mode, AbstractApplication app) {
        this(mode, false, app);
    }
    
    /**
     * buildLayout runs first because every following step uses table, fileList or tableScroll.
     * Both views get the same model, so rows, selection indices and counts line up. listMode is
     * passed to setLayoutMode as both the on and transparent flags, and the grid is always shown
     * at this point.
     */
    public AttachmentPanel(int mode, boolean listMode, AbstractApplication app) {
        buildLayout();
        
        globalPool = app.getGlobalPool();
        this.mode = mode;
        this.app = app;
        userPrefs = (UserSettings) app.getUserPreferenceData();
        userIdCode = globalPool.getUserIDCode();
        model = new AttachmentTableModel(this);
        
        // With automatic column creation off, the columns come from the ColumnHeader built over
        // model.columns instead of being regenerated by JTable when the model is set.
        table.setAutoCreateColumnsFromModel(false);
        table.setModel(model);
        fileList.setModel(model);
        
        columnHeader = new ColumnHeader(model.columns);
        table.setTableHeader(columnHeader);
        columnHeader.attachScrollPane(tableScroll);
        
        TableCellSupport tableSupport = new TableCellSupport(table);
        CellEditorHelper ceh = new CellEditorHelper(tableSupport);
        // Only column 1 gets the shared CellEditorHelper.
        model.columns[1].editor = ceh;
        
        // The popup must exist before the mouse listener below can show it.
        createPopupMenu();
        table.getSelectionModel().addListSelectionListener(this);
        table.addKeyListener(this);
        model.addTableModelListener(this);
        dropHandler = new AttachmentDropListener(this);
        // The same handler serves the table and the panel itself, so a drop on empty space outside
        // the rows is also handled.
        new DropTarget(table, dropHandler);
        new DropTarget(this, dropHandler);
        
        // Gesture recognizers on both views let rows be dragged out, using the actions dropHandler
        // allows.
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(table,
                dropHandler.dropActions,
                dropHandler);
        ((EnhancedTable)table).setDragSelection(true);
        
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(fileList,
                dropHandler.dropActions,
                dropHandler);
        ((EnhancedTable)table).setDragSelection(true);
        
        fileList.setDragEnabled(true);
        fileList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        fileList.setCellRenderer(new AttachmentCellRenderer(this));
        fileList.addListSelectionListener(this);
        
        // One PopupMouseListener instance serves both views.
        PopupMouseListener pml = new PopupMouseListener(this);
        table.addMouseListener(pml);
        fileList.addMouseListener(pml);
        
        // Switching the layout last also loads the saved column layout, which needs columnHeader
        // and the model already in place.
        setLayoutMode(listMode, listMode, true);
    }
    
    @Override
    public Dimension getMinimumSize() {
        // Outside list mode, or while the list is empty or not yet wider than 20 pixels, the
        // minimum is 0 by 20.
        Dimension dim = new Dimension(0, 20);
        if (listMode && fileList != null && fileList.getWidth() > 20 && fileList.getModel().getSize() > 0) {
            Rectangle r = fileList.getCellBounds(0, 0);
            // Counts how many cells fit across the list, then how many wrapped rows the items
            // need. Example: list width 300 and cell width 100 give 3 columns; 7 items give 7 / 3
            // = 2 plus 1 for the remainder, so 3 rows and a height of 3 cell heights.
            int numColumns = fileList.getWidth() / r.width;
            // A cell wider than the list would give 0 columns and a division by zero below.
            if (numColumns == 0)
                numColumns = 1;
            dim.height = fileList.getModel().getSize() / numColumns;
            if (fileList.getModel().getSize() % numColumns > 0)
                dim.height++;
            // More than three rows are capped at three and a half cell heights. Example: 10 items
            // in 3 columns need 4 rows, so the height becomes 3.5 × cell height.
            if (dim.height > 3) {
                dim.height = (int) (r.height * 3.5f);
            } else
                dim.height = dim.height * r.height;
            if (progressPanel != null && progressPanel.isVisible())
                dim.height += progressPanel.getMinimumSize().height;
            Insets insets = listScroll.getInsets();
            dim.height += insets.top + insets.bottom;
        }
        return dim;
    }
    
    @Override
    public Dimension getPreferredSize() {
        // Table mode always asks for 100 by 50; list mode starts at height 20 and grows to the
        // minimum height, while the width stays 100.
        Dimension dim = new Dimension(100, 50);
        if (listMode) {
            dim.height = 20;
            Dimension minDim = getMinimumSize();
            if (minDim.height > dim.height)
                dim.height = minDim.height;
        }
        return dim;
    }
    
    /**
     * Handles only REFRESHFILES and ignores a null payload or null attachment. It repaints the
     * whole model for the first row whose attachment equals the changed one, then opens that row's
     * local file with the option saved in pendingOption by downloadAttachment, if a local path now
     * exists.
     */
    public void refreshScreen(RefreshType type, Object data) {
        switch (type) {
            case REFRESHFILES:
                FileChangeData fileChangeData = (FileChangeData) data;
                if (fileChangeData == null || fileChangeData.attachment == null)
                    break;
                List rows = model.getRows();
                for (Iterator it = rows.iterator(); it.hasNext();) {
                    AttachmentRow oldRow = (AttachmentRow) it.next();
                    if (oldRow.attachment.equals(fileChangeData.attachment)) {
                        model.fireTableDataChanged();
                        if (oldRow.attachment.getLocalPath() != null)
                            openLocalFile(oldRow, oldRow.pendingOption);
                        return;
                    }
                }
                break;
        }
    }
    
    /**
     * With makeChild and an existing drop target, the existing target is wrapped in a new
     * AttachmentDropListener; otherwise a new DropTarget using the shared handler is installed on
     * the component.
     */
    public void installDropTarget(Component target, boolean makeChild) {
        if (makeChild && target.getDropTarget() != null) {
            target.setDropTarget(new AttachmentDropListener(this, target.getDropTarget()));
        } else {
            new DropTarget(target, dropHandler);
        }
    }
    
    public void setReadOnly(boolean flag) {
        this.readOnly = flag;
    }
    
    public void setReadOnlyRows(boolean flag) {
        this.readOnlyRows = flag;
    }
    
    public void setAutoDownload(boolean flag) {
        this.autoDownload = flag;
    }
    
    /**
     * on shows the list card and loads the "FileAttachmentMiniColumns" layout; off shows the table
     * card and loads "FileAttachmentColumns". Both layouts come from the remote store. transparent
     * can only turn transparency on, and a false value leaves earlier settings unchanged.
     */
    public final void setLayoutMode(boolean on, boolean transparent, boolean showGrid) {
        this.listMode = on;
        table.setShowGrid(showGrid);
        // Without a grid, the vertical scroll bar switches from always-shown to shown only as
        // needed.
        if (!showGrid)
            tableScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        if (transparent) {
            ((EnhancedTable)table).setTransparent(true);
            ((ColleagueLoadRunnable)fileList).setTransparent(true);
        }
        
        if (on) {
            ((CardLayout) cardPanel.getLayout()).show(cardPanel, "card2");
            // Columns 1 to 6 are hidden from the table header in list mode; nothing in this method
            // makes them visible again when list mode is turned off.
            model.columns[1].tableVisible = false;
            model.columns[2].tableVisible = false;
            model.columns[3].tableVisible = false;
            model.columns[4].tableVisible = false;
            model.columns[5].tableVisible = false;
            model.columns[6].tableVisible = false;
            
            columnHeader.loadColumnLayout(userPrefs.getUserProperties(StoreType.REMOTESTORE),
                    "FileAttachmentMiniColumns");
            // Only the mini layout is followed by refreshLayout.
            columnHeader.refreshLayout();
        } else {
            ((CardLayout) cardPanel.getLayout()).show(cardPanel, "card1");
            columnHeader.loadColumnLayout(userPrefs.getUserProperties(StoreType.REMOTESTORE),
                    "FileAttachmentColumns");
            
        }
    }
    
    /**
     * On the event thread, existing rows are cleared at once, and state 0 ends the call with an
     * empty table and no task. Otherwise a wait cursor is set and LoadAttachmentsTask runs on the
     * thread pool. Off the event thread the clearing and the state 0 shortcut are skipped and the
     * task runs on the calling thread.
     */
    public void loadAttachments(int state, int ownerCode, int mode) {
        this.state = state;
        this.userIdCode = ownerCode;
        if (SwingUtilities.isEventDispatchThread()) {
            if (model.getRows().size() > 0) {
                model.getRows().clear();
                // Suppresses the clearing event only when a reload follows, so listeners are told
                // about the empty table only when state is 0.
                suppressNextChange = (this.state != 0);
                model.fireTableDataChanged();
            }
            if (this.state == 0)
                return;
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        BackgroundTask task = new LoadAttachmentsTask(this, state, ownerCode, mode);
        if (SwingUtilities.isEventDispatchThread()) {
            app.getThreadPool().invokeInBackground(task);
        } else {
            task.run();
            TaskRunner.runTask(task);
        }
    }
    
    /**
     * Replaces all rows in one step. updatingTable is true while the change event fires, so
     * listeners receive true for this bulk load, and the toolbar is updated afterwards.
     */
    public void setAttachments(int state, int ownerCode, FileAttachment[] attachments) {
        this.state = state;
        this.userIdCode = ownerCode;
        List rows = model.toRows(attachments);
        updatingTable = true;
        model.setRows(rows);
        model.fireTableDataChanged();
        updatingTable = false;
        updateButtons();
    }
    
    /**
     * Makes new attachments owned by the current user, with state 0, the user's sender address and
     * no server date, so they count as unsaved. The panel itself takes the given state and owner
     * through setAttachments. A null input returns null and leaves the table unchanged.
     */
    public FileAttachment[] copyAttachments(int state, int ownerCode, FileAttachment[] origAttachments) {
        if (origAttachments == null)
            return null;
        FileAttachment[] copies = new FileAttachment[origAttachments.length];
        for (int t = 0; t < origAttachments.length; t++) {
            copies[t] = new FileAttachment(origAttachments[t], mode);
            // setFlags(16) replaces whatever flags the constructor copied; the 0x20 bit below is
            // OR-ed on afterwards.
            if (mode == 100) {
                copies[t].setFlags(16);
            }
            copies[t].setState(0);
            copies[t].setOwnerCode(globalPool.getUserIDCode());
            copies[t].setSenderAddress(userPrefs.senderAddress);
            copies[t].setServerDate((Date)null);
            // Only originals that are both copyable and linked on the server are remembered, keyed
            // by the new copy.
            if (origAttachments[t].isCopyable() && origAttachments[t].isLinkedOnServer()) {
                // 0x20 marks a copy that still has to be made from the original attachment
                copies[t].setFlags(copies[t].getFlags() | 0x20);
                if (copiedAttachments == null)
                    copiedAttachments = new HashMap(5);
                copiedAttachments.put(copies[t], origAttachments[t]);
            }
        }
        setAttachments(state, ownerCode, copies);
        return copies;
    }
    
    /**
     * Static query for a user's attachments. State 0 returns an empty array without touching the
     * database. Each result row is read from column 1, and rows that fail to read are logged and
     * skipped. A non-empty result is passed to AttachmentUtils.saveAttachments together with the
     * application argument.
     */
    public static FileAttachment[] loadUserAttachments(AbstractApplication app, int application,
            int userIdCode, int state, int mode, int sortPreference) {
        FileAttachment attachments;
        ArrayList list = new ArrayList();
        FileAttachment[] ret;
        if (state == 0)
            return new FileAttachment[0];
        FileAttachmentsDb db = new FileAttachmentsDb(0, 1,
                userIdCode, state, mode, sortPreference, app);
        ResultSetInterface rsi = db.queryFiltered();
        if (rsi != null) {
            while (rsi.moveNext()) {
                try {
                    attachments = AttachmentUtils.readAttachment(rsi, 1);
                    if (attachments != null) {
                        // Keeps the first attachment for each id by a linear scan of the list so
                        // far. Example: ids 5, 7, 5 give [5, 7].
                        boolean alreadyExists = false;
                        for (Iterator it = list.iterator(); it.hasNext();) {
                            FileAttachment a = (FileAttachment) it.next();
                            if (a.getId() == attachments.getId()) {
                                alreadyExists = true;
                                break;
                            }
                        }
                        if (!alreadyExists)
                            list.add(attachments);
                    }
                    
                } catch (Throwable e) {
                    UVCLogger.logException(e, "SelectFileAttachments: " + e, false);
                }
            }
            // A null result set skips the loop and the close, leaving an empty array.
            rsi.close();
        }
        ret = (FileAttachment[]) list.toArray(new FileAttachment[list.size()]);
        if (ret.length > 0)
            AttachmentUtils.saveAttachments(app, application, ret, true);
        return ret;
    }
    
    /**
     * fallBack prefers saveDirectory, then the user's local folder; without fallBack only the
     * local folder is used, and with neither set the result is "". In mode 100, a folder equal to
     * the local folder is replaced by its subfolder "EmailLocalLinkAttachments", created if
     * missing. Example: local folder /home/u/files in mode 100 gives
     * /home/u/files/EmailLocalLinkAttachments.
     */
    final String getDownloadFolder(boolean fallBack) {
        String folder;
        if (fallBack) {
            folder = saveDirectory;
            if (folder == null)
                folder = userPrefs.localFolder;
        } else
            folder = userPrefs.localFolder;
        if (folder == null)
            return "";
        if (folder.equals(userPrefs.localFolder) && mode == 100) {
            File f = new File(folder, "EmailLocalLinkAttachments");
            if (f != null && !f.exists())
                f.mkdirs();
            folder = f.getAbsolutePath();
        }
        return folder;
    }
    
    public void setLabel(String l) {
        label = l;
    }
    
    public void setScrollBorder(Border b) {
        tableScroll.setBorder(b);
        listScroll.setBorder(b);
        tableScroll.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        listScroll.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    }
    
    public void setMode(int mode) {
        this.mode = mode;
    }
    
    public void setState(int state) {
        this.state = state;
    }
    
    public int getState() {
        return state;
    }
    
    /**
     * Both views share the model, so the table row count also equals the list item count.
     */
    public int getRowCount() {
        return table.getRowCount();
    }
    
    /**
     * Adds sizes only for rows with a local path; rows known only on the server count as 0.
     */
    public long getTotalSize() {
        long size = 0;
        for (Iterator it = model.getRows().iterator(); it.hasNext();) {
            AttachmentRow row = (AttachmentRow) it.next();
            if (row.attachment.getLocalPath() != null) {
                size += row.attachment.getSize();
            }
        }
        return size;
    }
    
    /**
     * Returns the attachments in model order.
     */
    public FileAttachment[] getAttachments() {
        FileAttachment[] ret = new FileAttachment[model.getRows().size()];
        int index = 0;
        for (Iterator it = model.getRows().iterator(); it.hasNext();) {
            ret[index++] = ((AttachmentRow) it.next()).attachment;
        }
        return ret;
    }
    
    public int getRowHeight() {
        return table.getRowHeight();
    }
    
    public String replaceLocalImageLinks(String orig) {
        String lc = orig.toLowerCase();
        int ind, file_ind, end_ind;
        String section;
        
        ind = lc.indexOf("<body");
        File file;
        if (ind != -1) {
            int end = lc.indexOf('>', ind + 1);
            section = orig.substring(ind, end + 1);
            file_ind = section.indexOf("file:///");
            if (file_ind != -1) {
                // In the body tag the path ends at the next ';', or at the next double quote if
                // there is no ';'.
                end_ind = section.indexOf(';', file_ind + 1);
                if (end_ind == -1)
                    end_ind = section.indexOf('\"', file_ind + 1);
                file = new File(section.substring(file_ind + 8, end_ind));
                if (file.exists() && addFile(file)) {
                    // ind + file_ind turns the position inside the tag section into a position in
                    // the whole string.
                    orig = orig.substring(0, ind + file_ind) + "cid:" + file.getName() +
                            orig.substring(ind + end_ind);
                } else
                    orig = orig.substring(0, ind + file_ind) + orig.substring(ind + end_ind);
                // orig changed length, so the lowercase copy is rebuilt before the img search uses
                // it.
                lc = orig.toLowerCase();
            }
        }
        
        ind = lc.indexOf("<img");
        while (ind != -1) {
            int end = lc.indexOf('>', ind + 1);
            section = orig.substring(ind, end + 1);
            file_ind = section.indexOf("file:///");
            if (file_ind != -1) {
                end_ind = section.indexOf('\"', file_ind + 1);
                file = new File(section.substring(file_ind + 8, end_ind));
                if (file.exists() && addFile(file)) {
                    orig = orig.substring(0, ind + file_ind) + "cid:" + file.getName() +
                            orig.substring(ind + end_ind);
                } else
                    orig = orig.substring(0, ind + file_ind) + orig.substring(ind + end_ind);
            }
            // Rebuilt on every pass because a replacement shifts all later positions.
            lc = orig.toLowerCase();
            // Searching from ind + 1 skips the tag just handled, which still starts at ind.
            ind = lc.indexOf("<img", ind + 1);
        }
        return orig;
    }
    
    // MODEL LISTENER
    public void tableChanged(TableModelEvent e) {
        // Refreshes the list view over every row first; with an empty model the end index is -1.
        model.syncListRange(fileList, 0, model.getSize() - 1);
        // Skips, once, the event that loadAttachments marked; the list sync above still runs for
        // it.
        if (suppressNextChange) {
            suppressNextChange = false;
            return;
        }
        // Registers with the settings for refreshScreen the first time the table has rows, and
        // only once.
        if (!tableListenerRegistered && getRowCount() > 0) {
            userPrefs.addRefreshListener(this);
            tableListenerRegistered = true;
        }
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            ((TableChangeListener) it.next()).attachmentsChanged(e, updatingTable);
        }
        // In list mode, once the panel is in a window, the list selection is cleared now and again
        // later through ClearSelectionTask.
        if (!isTableMode() && getRootPane() != null) {
            fileList.clearSelection();
            SwingUtilities.invokeLater(new ClearSelectionTask(this));
        }
    }
    
    /**
     * Listeners are only appended; tableChanged calls them for every unsuppressed model event.
     */
    public void addListener(TableChangeListener listener) {
        listeners.add(listener);
    }
    
    @Override
    public void updateUI() {
        super.updateUI();
        if (popupMenu != null)
            SwingUtilities.updateComponentTreeUI(popupMenu);
    }
    
    @Override
    public void applyComponentOrientation(ComponentOrientation o) {
        super.applyComponentOrientation(o);
        if (popupMenu != null)
            popupMenu.applyComponentOrientation(o);
    }
    
    /**
     * Puts a card panel in the centre, with the table view as "card1" and the list view as
     * "card2"; the north slot stays free for the progress panel added by ensureProgressPanel.
     */
    private void buildLayout() {
        cardPanel = new LayoutPanel();
        
        tablePanel = new LayoutPanel();
        tableScroll = new ThemedScrollPane(true);
        table = new EnhancedTable();
        
        listCardPanel = new LayoutPanel();
        listScroll = new ThemedScrollPane(true);
        fileList = new ColleagueLoadRunnable();
        
        setLayout(new BorderLayout());
        
        cardPanel.setLayout(new CardLayout());
        
        tablePanel.setLayout(new BorderLayout());
        
        // The table always shows a vertical scroll bar until setLayoutMode turns the grid off.
        tableScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        tableScroll.setViewportView(table);
        
        tablePanel.add(tableScroll, BorderLayout.CENTER);
        
        cardPanel.add(tablePanel, "card1");
        
        listCardPanel.setLayout(new BorderLayout());
        
        listScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        
        fileList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        // With HORIZONTAL_WRAP, a visible row count of 0 makes JList wrap cells by the available
        // width, and the list never scrolls sideways.
        fileList.setVisibleRowCount(0);
        
        listScroll.setViewportView(fileList);
        
        listCardPanel.add(listScroll, BorderLayout.CENTER);
        
        cardPanel.add(listCardPanel, "card2");
        
        add(cardPanel, BorderLayout.CENTER);
    }
    
    /**
     * Each call builds a new AttachmentMenuBuilder and keeps only the latest in menuBuilder;
     * MenuRefreshListener is attached so the menu can refresh its items.
     */
    public LocalizedMenu createMenu() {
        LocalizedMenu menu = new LocalizedMenu("Resources/LocaleInfo", "Attachment", "TaskMenuAction", true);
        menuBuilder = new AttachmentMenuBuilder(this, true);
        for (Iterator it = menuBuilder.getItems().iterator(); it.hasNext();) {
            menu.add((JComponent) it.next());
        }
        menu.addMenuListener(new MenuRefreshListener(this));
        return menu;
    }
    
    /**
     * Uses its own builder, separate from createMenu, so popup items are distinct component
     * instances; showPopupMenu updates this builder before each display.
     */
    public final void createPopupMenu() {
        popupMenu = new ContextPopupMenu();
        contextMenuBuilder = new AttachmentMenuBuilder(this, true);
        for (Iterator it = contextMenuBuilder.getItems().iterator(); it.hasNext();) {
            popupMenu.add((JComponent) it.next());
        }
    }
    
    /**
     * Keeps only the latest builder in toolbarBuilder, so updateButtons refreshes just the most
     * recently created toolbar and does nothing before the first call.
     */
    public ToolBarComponent createToolBar(boolean addAttachText, boolean presentationMode) {
        ToolBarComponent ret = new ToolBarComponent(1);
        ret.setFloatable(false);
        ret.setRollover(true);
        ret.setOpaque(false);
        toolbarBuilder = new AttachmentToolbarBuilder(addAttachText, presentationMode, true, this);
        for (Iterator it = toolbarBuilder.getItems().iterator(); it.hasNext();) {
            ret.add((JComponent) it.next());
        }
        return ret;
    }
    
    /**
     * Acts only on popup-trigger events. A click on an unselected row or item selects it only when
     * at most one is selected, so a multi-selection survives. Example: rows 2 and 4 selected, then
     * a click on row 6 keeps 2 and 4; only row 2 selected, then a click on row 6 selects 6.
     */
    private void showPopupMenu(MouseEvent e) {
        if (e.isPopupTrigger()) {
            Component comp = e.getComponent();
            Point p = e.getPoint();
            FileAttachment attachments[] = toAttachments(getSelectedRows());
            if (e.getComponent() == table) {
                int ind = table.rowAtPoint(p);
                if (ind != -1 && ind != table.getSelectedRow()) {
                    if (attachments.length <= 1) {
                        table.setRowSelectionInterval(ind, ind);
                        attachments = new FileAttachment[]{model.getRow(ind).attachment};
                    }
                }
            } else if (e.getComponent() == fileList) {
                int ind = fileList.locationToIndex(p);
                if (ind != -1 && ind != fileList.getSelectedIndex()) {
                    if (attachments.length <= 1) {
                        fileList.setSelectedIndex(ind);
                        attachments = new FileAttachment[]{model.getRow(ind).attachment};
                    }
                }
            }
            // In read-only mode the attach and delete items are hidden before the builder updates
            // the rest for the chosen attachments.
            contextMenuBuilder.attachItem.setVisible(!readOnly);
            contextMenuBuilder.deleteItem.setVisible(!readOnly);
            contextMenuBuilder.update(attachments, readOnly);
            LafHelper.showPopupSafely(popupMenu, comp, p);
        }
    }
    
    /**
     * Uses the first selected row and asks openFileAsync for option 4 on its local path.
     */
    private void openFolder() {
        int row = getSelectedRow();
        if (row < 0)
            return;
        AttachmentRow ar = model.getRow(row);
        AttachmentPanel.openFileAsync(new File(ar.attachment.getLocalPath()), ar.attachment, 4, table, userPrefs, app);
    }
    
    /**
     * withOption picks option 5 instead of 1; either way the local copy is checked first and
     * nextAction starts at 0.
     */
    final void openFile(boolean withOption) {
        int row = getSelectedRow();
        if (row < 0)
            return;
        openAttachment(model.getRow(row), true, 0, ((withOption) ? 5 : 1));
    }
    
    /**
     * Same path as opening, with option 2.
     */
    private void printFile() {
        int row = getSelectedRow();
        if (row < 0)
            return;
        openAttachment(model.getRow(row), true, 0, 2);
    }
    
    /**
     * Sends every row to the save flow; an empty table does nothing.
     */
    private void saveAll() {
        ArrayList rows = new ArrayList();
        for (Iterator it = model.getRows().iterator(); it.hasNext();) {
            rows.add((AttachmentRow) it.next());
        }
        if (rows.isEmpty())
            return;
        chooseSaveDirectory((AttachmentRow[]) rows.toArray(new AttachmentRow[rows.size()]));
    }
    
    private FileAttachment[] toAttachments(AttachmentRow[] rows) {
        FileAttachment[] ret = new FileAttachment[rows.length];
        for (int i = 0; i < rows.length; i++) {
            ret[i] = rows[i].attachment;
        }
        return ret;
    }
    
    /**
     * Reads the indices from whichever view is showing and maps each one to its model row.
     */
    final AttachmentRow[] getSelectedRows() {
        int[] sel = getSelectedRowIndices();
        AttachmentRow[] ret = new AttachmentRow[sel.length];
        for (int i = 0; i < sel.length; i++) {
            ret[i] = model.getRow(sel[i]);
        }
        return ret;
    }
    
    final void saveSelected() {
        AttachmentRow[] rows = getSelectedRows();
        if (rows.length == 0)
            return;
        chooseSaveDirectory(rows);
    }
    
    /**
     * The progress panel is created before either dialog is shown. One row gets a save dialog
     * preset to its local path, or to its name when there is none. Several rows get a folder
     * chooser starting at getDownloadFolder(true). Both report to a DialogResultListener with code
     * 14 and the rows.
     */
    private void chooseSaveDirectory(AttachmentRow[] rows) {
        ensureProgressPanel();
        if (rows.length == 1) {
            UvcFileDialog chooser = UvcFileDialog.getInstance(this, false);
            chooser.setSelectedFile((rows[0].attachment.getLocalPath() != null) ?
                new File(rows[0].attachment.getLocalPath()) : new File(rows[0].attachment.getName()));
            chooser.setDialogTitle(LocaleUtils.getString("Resources/LocaleInfo", "Select_Directory_Title"));
            chooser.addActionListener(new DialogResultListener(this, 14, rows));
            chooser.showUVCSaveDialog(app.getDesktopExtensions().getGlassPaneParent(this), true);
        } else {
            SwingPluggableExtensions.showDirectoryChooser(getDownloadFolder(true), this,
                    LocaleUtils.getString("Resources/LocaleInfo", "Select"),
                    LocaleUtils.getString("Resources/LocaleInfo", "Select_Directory_Title"),
                    new DialogResultListener(this, 14, rows),
                    app.getDesktopExtensions().getGlassPaneParent(this));
        }
    }
    
    /**
     * Returns true only when openLocalFile finds the local file, which emailSelected relies on.
     * Every other path returns false after starting a download, an upload or a dialog; the
     * dialog's DialogResultListener carries nextAction and openOption forward.
     */
    final boolean openAttachment(final AttachmentRow row, boolean checkLocal,
            final int nextAction, final int openOption) {
        // The local route needs checkLocal plus both a local path and a local date; row.localCopy
        // is refreshed from that copy first.
        if (checkLocal && row.attachment.getLocalPath()!=null && row.attachment.getLocalDate()!=null) {
            row.localCopy = AttachmentUtils.refreshLocalCopy(row.attachment, userPrefs.getUserLocalMachineCode(),
                    getDownloadFolder(false), app, false, true);
            if ((row.attachment.getFlags() & 0x10) > 0) {
                // email reference
                if (row.attachment.isLinkedOnServer() && row.attachment.isCopyable()) {
                    // After relinking and repainting, the call repeats with checkLocal false and
                    // nextAction 2, so the retry takes the download branches and cannot come back
                    // to this point.
                    AttachmentUtils.updateLocalLink(row.attachment, app, userPrefs.getUserLocalMachineCode(),
                            null, null, 0, 0, false);
                    model.fireTableDataChanged();
                    UVCLogger.log("Email file attachment local file link has a different version stamp than server: " +
                            row.attachment.getId());
                    // don't get stuck in a loop if we failed to update link
                    return openAttachment(row, false, 2, openOption);
                }
                // A mismatch with the owner date for an unlinked reference is only logged.
                if (!row.attachment.isLinkedOnServer() && !row.attachment.getLocalDate().equals(row.attachment.getOwnerDate()))
                    UVCLogger.log("Email file attachment local file link has a different version stamp than owner: "+
                            row.attachment.getId());
            }
            // Another user's file is compared with its owner date, and the user's own linked file
            // with its server date. Example: local date Monday and owner date Tuesday on another
            // user's file show the update question and return false.
            if (row.attachment.getOwnerCode() != globalPool.getUserIDCode() &&
                    row.attachment.getLocalDate().before(row.attachment.getOwnerDate())) {
                DialogUtils.showOptionDialog(this, LocaleUtils.getString("Resources/LocaleInfo", "Newer_version_of_file_is_available._Would_you_like_to_update_local_file?"),
                        LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), 0, 3, 1,
                        new DialogResultListener(this, nextAction, openOption, row), true);
                return false;
            } else if (row.attachment.getOwnerCode() == globalPool.getUserIDCode() &&
                    row.attachment.isLinkedOnServer() &&
                    row.attachment.getLocalDate().before(row.attachment.getServerDate())) {
                DialogUtils.showOptionDialog(this, LocaleUtils.getString("Resources/LocaleInfo", "Newer_version_of_file_is_available._Would_you_like_to_update_local_file?"),
                        LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), 0, 3, 1,
                        new DialogResultListener(this, nextAction, openOption, row), true);
                return false;
            } else {
                return openLocalFile(row, openOption);
            }
        } else if (nextAction == 2) {
            if (row.attachment.getStoreFlag() != 0) {
                downloadAttachment(row, 2, openOption);
            }
        } else if (row.attachment.getOwnerCode() != globalPool.getUserIDCode()) {
            UserAvailabilityData avail = app.getMessengerModule().getUserAvailability(
                    row.attachment.getOwnerCode(), 0, null);
            // On a first attempt, nextAction 0 becomes 2 when the file is stored and either the
            // settings allow the download or the owner's status is 51; otherwise nextAction is
            // passed through unchanged.
            if (nextAction == 0 &&
                    row.attachment.getStoreFlag() != 0 &&
                    (userPrefs.canDownload(row.attachment) || avail.getOnlineStatus() == 51)) {
                downloadAttachment(row, 2, openOption);
            } else {
                downloadAttachment(row, nextAction, openOption);
            }
        } else if (row.attachment.isLinkedOnServer()) {
            downloadAttachment(row, 2, openOption);
        } else if (row.attachment.getServerDate() == null && (row.attachment.getFlags() & 0x20) > 0) {
            UVCLogger.logWithLevel(UVCLogger.WARNING, "FileAttachment with CopyParent flag set but hasn't been copied yet!");
            AttachmentUploader uploader = new AttachmentUploader(app, userPrefs, null);
            if (uploader.uploadAttachment(row.attachment))
                downloadAttachment(row, 2, openOption);
        } else {
            // Outside the sandbox the user gets an option dialog whose result code is 10;
            // sandboxed sessions get a plain warning instead.
            if (!app.isSandboxRestricted()) {
                DialogUtils.showOptionDialog(this, LocaleUtils.getString("Resources/LocaleInfo", "Link_no_longer_valid"),
                        LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 0, 3, 10,
                        new DialogResultListener(this, 10, 0, row), true);
            } else {
                DialogUtils.showMessage(this, LocaleUtils.getString("Resources/LocaleInfo", "Local_link_no_longer_available"),
                        LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), 2, false);
            }
        }
        return false;
    }
    
    /**
     * Created once, placed in the north slot with the panel's current orientation, and validated
     * so the layout includes it; later calls reuse it until cleanup.
     */
    private void ensureProgressPanel() {
        if (progressPanel == null) {
            progressPanel = new AttachmentProgressPanel(app, userPrefs, listMode);
            add(progressPanel, BorderLayout.NORTH);
            progressPanel.applyComponentOrientation(getComponentOrientation());
            validate();
        }
    }
    
    /**
     * Returns at once for a busy row. Sandboxed sessions send the request through the browser and
     * messenger and never reach the local download below. Otherwise a missing server copy is
     * fetched first when nextAction is 2. Then either a save dialog is shown or the progress panel
     * starts the transfer straight away.
     */
    private void downloadAttachment(final AttachmentRow row, int nextAction, int openOption) {
        if (row.isBusy()) {
            return;
        }
        if (app.isSandboxRestricted()) {
            // A sandboxed download needs an id, a store flag and a server date; without all three
            // nothing happens.
            if (row.attachment.getId() == 0 || row.attachment.getStoreFlag() == 0 ||
                    row.attachment.getServerDate() == null)
                return;
            if (!messengerRegistered) {
                app.addMessengerListener(this);
                messengerRegistered = true;
            }
            // A random decimal key from 0 to 999998 that the browser download and the messenger
            // request share.
            String key = Integer.toString(new SecureRandom().nextInt(999999));
            try {
                // If the browser call throws, the error is logged and no key is kept and no
                // request is sent.
                app.getBrowserInterface().downloadFile(key);
            } catch (Throwable e) {
                UVCLogger.logException(e, null, true);
                return;
            }
            pendingKeys.add(key);
            // Fields are joined by carriage returns in this order: V1, key, name, id, owner code,
            // mode, state. Example: V1\r123456\rreport.pdf\r42\r7\r0\r3.
            StringBuilder b = new StringBuilder();
            b.append("V1").append('\r');
            b.append(key).append('\r');
            b.append(row.attachment.getName()).append('\r');
            b.append(row.attachment.getId()).append('\r');
            b.append(row.attachment.getOwnerCode()).append('\r');
            b.append(mode).append('\r');
            b.append(state);
            String data = MessageEncoder.encode(b.toString(), globalPool.getUserIDCode(), 0, 4);
            app.getMessengerModule().sendMessageCmd(309378,
                    355, MessageType.ENCRYPTEDREALTIMESERVER,
                    MessageStatus.DEFAULT, "", data, null, 0, true);
            return;
        } else if (nextAction == 2 && row.attachment.getId() != 0 &&
                row.attachment.getStoreFlag() != 0 &&
                row.attachment.getServerDate() == null) {
            AttachmentUtils.fetchServerCopy(row.attachment, app, false);
            // If fetching did not supply a server date, the owner's status decides the next step:
            // a status other than 51 retries through openAttachment, and 51 shows a warning.
            if (row.attachment.getServerDate() == null) {
                String msg = LocaleUtils.getString("Resources/LocaleInfo", "ServerCopyNotYetAvailable");
                UserAvailabilityData avail = app.getMessengerModule().getUserAvailability(
                        row.attachment.getOwnerCode(), 0, null);
                if (avail.getOnlineStatus() != 51) {
                    // The retry uses nextAction 1 without the local check, so if it comes back
                    // here it skips this fetch branch.
                    openAttachment(row, false, 1, openOption);
                } else {
                    DialogUtils.showMessage(this, msg, LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
                            "Warning"), 2, false);
                }
                return;
            }
        }
        
        ensureProgressPanel();
        // The user picks the location when the attachment is not mode 100 and the settings ask for
        // a location, when the computer is shared, or when no local folder is set. The dialog
        // reports code 12 for nextAction 2 and 11 otherwise.
        if ((row.attachment.getMode() != 100 && userPrefs.askLocation) ||
                userPrefs.isSharedComputer() ||
                userPrefs.localFolder == null) {
            UvcFileDialog chooser = UvcFileDialog.getInstance(this, false, getDownloadFolder(true));
            chooser.setSelectedFile((row.attachment.getLocalPath() != null) ?
                new File(row.attachment.getLocalPath()) : new File(row.attachment.getName()));
            chooser.setDialogTitle(LocaleUtils.getString("Resources/LocaleInfo", "Select_Directory_Title"));
            chooser.addActionListener(new DialogResultListener(this, ((nextAction == 2) ? 12 : 11), openOption, row));
            chooser.showUVCSaveDialog(app.getDesktopExtensions().getGlassPaneParent(this), true);
        } else {
            // Stored so that refreshScreen can open the file with this option once the download
            // changes it.
            row.pendingOption = openOption;
            String path = row.attachment.getLocalPath();
            // Without a local path, a unique file name is made in the download folder and flag 16
            // is added to the attachment.
            if (path == null) {
                File file = FileUtils.createUniqueFile(getDownloadFolder(false), row.attachment.getName(), true);
                path = file.getAbsolutePath();
                row.attachment.addFlag(16);
            }
            // The second argument is true only when nextAction is 2.
            progressPanel.startDownload(row, (nextAction == 2), false, path);
        }
    }
    
    /**
     * A missing file gets its local link cleared and the model repainted. The owner then goes
     * through openAttachment with option 0, and other users see a warning; both return false. An
     * existing file returns true and is opened only when openOption is not 0, so option 0 works as
     * an existence check.
     */
    private boolean openLocalFile(AttachmentRow row, int openOption) {
        File f = new File(row.attachment.getLocalPath());
        if (!f.exists()) {
            AttachmentUtils.updateLocalLink(row.attachment, app, userPrefs.getUserLocalMachineCode(),
                    null, null, 0, 0, true);
            model.fireTableDataChanged();
            if (row.attachment.getOwnerCode() == globalPool.getUserIDCode())
                openAttachment(row, false, 0, 0);
            else {
                DialogUtils.showMessage(this, LocaleUtils.getString("Resources/LocaleInfo", "Local_link_no_longer_available"),
                        LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), 2, false);
            }
            return false;
        }
        if (openOption != 0)
            AttachmentPanel.openFileAsync(f, row.attachment, openOption, table, userPrefs, app);
        return true;
    }
    
    /**
     * Static, so other classes can open a file too. It sets a wait cursor on the requestor and
     * wraps a FileOpenTask for the option in a new TaskRunner.
     */
    public static void openFileAsync(File file, FileAttachment attachment, int openOption,
            JComponent requestor, UserSettings userPrefs, AbstractApplication application) {
        requestor.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        new TaskRunner(true, new FileOpenTask(openOption, application, file, attachment,
                userPrefs, requestor));
    }
    
    /**
     * A single row is opened with option 3. Several rows are each checked with option 0, and a
     * mail is sent only when every one of them has a local file. Rows without one may already have
     * started a download or a dialog through openAttachment.
     */
    private void emailSelected() {
        AttachmentRow[] srows = getSelectedRows();
        if (srows.length == 0)
            return;
        if (srows.length == 1) {
            openAttachment(srows[0], true, 0, 3);
            return;
        }
        ArrayList mailRows = new ArrayList();
        for (int t = 0; t < srows.length; t++) {
            if (openAttachment(srows[t], true, 0, 0)) {
                // The mail gets fresh FileAttachment objects holding only the name, the local path
                // and the user's sender address.
                mailRows.add(new FileAttachment(srows[t].attachment.getName(),
                        srows[t].attachment.getLocalPath(), userPrefs.senderAddress));
            }
        }
        if (mailRows.size() == srows.length) {
            app.getBrowserInterface().sendMail(new ArrayList(), "", "", mailRows, true, false);
        }
    }
    
    /**
     * Cancels any cell edit first. Unsaved rows with id 0 are removed without asking, and only
     * saved rows reach the confirmation. A read-only panel whose rows have no local copy shows a
     * warning instead. The delete-copy checkbox appears only when some row has a local path, and
     * it starts checked in read-only mode.
     */
    private void deleteSelected() {
        AttachmentRow[] rows = getSelectedRows();
        if (rows.length == 0)
            return;
        if (table.isEditing())
            table.getCellEditor().cancelCellEditing();
        // hasLocal is worked out before unsaved rows are removed, so their local paths count too.
        boolean hasLocal = false, hasNew = false;
        for (int t = 0; t < rows.length; t++) {
            if (rows[t].attachment.getLocalPath() != null) {
                hasLocal = true;
            }
            if (rows[t].attachment.getId() == 0) {
                hasNew = true;
            }
        }
        ArrayList toDelete;
        if (hasNew) {
            toDelete = new ArrayList(rows.length);
            for (int t = 0; t < rows.length; t++) {
                if (rows[t].attachment.getId() == 0)
                    model.removeRow(rows[t]);
                else
                    toDelete.add(rows[t]);
            }
            if (toDelete.isEmpty())
                return;
            rows = (AttachmentRow[]) toDelete.toArray(new AttachmentRow[toDelete.size()]);
        }
        if (readOnly && !hasLocal) {
            DialogUtils.showMessage(this, LocaleUtils.getString("Resources/LocaleInfo", "FileAttachmentRemoveWarning"),
                    LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), 0, false);
            return;
        }
        StyledCheckBox checkBox = new StyledCheckBox(LocaleUtils.getString("Resources/LocaleInfo", "DeleteFileCopy"));
        String question;
        if (readOnly) {
            question = LocaleUtils.getString("Resources/LocaleInfo", "Are_you_sure_you_want_to_remove_file_attachment_link?");
            checkBox.setSelected(true);
        } else
            question = LocaleUtils.getString("Resources/LocaleInfo", "Are_you_sure_you_want_to_remove_file_attachment?");
        Object message = question;
        if (hasLocal)
            message = new Object[]{question, checkBox};
        DialogUtils.showOptionDialog(this, message,
                LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 0, 3,
                (readOnly ? 3 : 2),
                new DialogResultListener(this, rows, checkBox), true);
    }
    
    /**
     * Opens one properties dialog per selected row, each 400 by 500 and positioned by LafHelper.
     */
    private void showProperties() {
        AttachmentRow[] rows = getSelectedRows();
        
        if (rows.length == 0)
            return;
        for (int t = 0; t < rows.length; t++) {
            AttachmentPropertiesModel propsModel =
                    new AttachmentPropertiesModel(rows[t].attachment, app);
            PropertiesDialog dialog =
                    new PropertiesDialog(DialogUtils.getFrameForComponent(this), false, propsModel,
                    rows[t].attachment.getName() + ' ' + LocaleUtils.getString("Resources/LocaleInfo", "Properties"),
                    null, CloseOption.CLOSE);
            dialog.setSize(400, 500);
            LafHelper.positionWindow(dialog, false, true);
            dialog.setVisible(true);
        }
    }
    
    /**
     * Looks up the type limit for the panel's current mode.
     */
    public int getFileTypeLimit(String filePath) {
        return userPrefs.getTypeLimit(mode, filePath, true);
    }
    
    /**
     * With superClass set, any type except 100 is valid whatever the path; otherwise only a null
     * path is rejected.
     */
    public boolean isValidSource(String filePath, int type, boolean superClass) {
        if (superClass)
            return (type != 100);
        if (filePath == null)
            return false;
        return true;
    }
    
    /**
     * Rejects empty files with a warning; File.length() is also 0 for a file that does not exist,
     * so missing files are rejected here too.
     */
    public boolean validateFile(File file) {
        if (file.length() == 0) {
            DialogUtils.showMessage(this, LocaleUtils.getString("Resources/LocaleInfo", "InvalidAttachment"),
                    LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), 0, false);
            return false;
        }
        return true;
    }
    
    /**
     * Returns true when the file is in the list afterwards. A path already listed returns true
     * without a second row. Example: attaching C:\a.txt twice leaves one row. New files become
     * unsaved rows with id 0, the current user as owner and the file date used for both dates,
     * marked localCopy so hasPendingUploads reports them.
     */
    public boolean addFile(File file) {
        String filePath = file.getAbsolutePath();
        // On Windows, where the separator is a backslash, a .lnk shortcut is replaced by its
        // target; a shortcut that cannot be resolved shows a warning and returns false.
        if (File.separatorChar == '\\' && filePath.endsWith(".lnk")) {
            File target = FileUtils.resolveShortcut(file);
            if (target == null) {
                DialogUtils.showMessage(this, LocaleUtils.getString("Resources/LocaleInfo", "AttachShortcutFailed"),
                        LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), 0, false);
                return false;
            }
            file = target;
            filePath = file.getAbsolutePath();
        }
        List rows = model.getRows();
        // The duplicate check compares the resolved absolute path with each row's local path
        // exactly.
        for (Iterator it = rows.iterator(); it.hasNext();) {
            AttachmentRow row = (AttachmentRow) it.next();
            if (filePath.equals(row.attachment.getLocalPath()))
                return true;
        }
        if (!validateFile(file))
            return false;
        int flags = 0;
        if (mode == 100) flags = 16;
        // The first name argument is the file name with " - 1.0" appended, and the second is the
        // plain file name.
        FileAttachment attachment = new FileAttachment(0, mode, state,
                file.getName() + " - 1.0", file.getName(), file.length(), AttachmentUtils.getFileDate(file),
                flags, getFileTypeLimit(filePath),
                null, filePath, globalPool.getUserIDCode(), AttachmentUtils.getFileDate(file),
                0, 0);
        AttachmentRow row = new AttachmentRow(attachment, "", readOnlyRows);
        row.localCopy = true;
        model.addRow(row);
        return true;
    }
    
    /**
     * Outside the sandbox a multi-select open dialog reports code 13 to a DialogResultListener. In
     * the sandbox the browser performs the upload, and the result arrives later as a messenger
     * message that newMessage matches by key.
     */
    private void showAttachDialog(ActionEvent e) {
        if (!app.isSandboxRestricted()) {
            UvcFileDialog chooser = UvcFileDialog.getInstance(this, true);
            chooser.setMultiSelectionEnabled(true);
            chooser.addActionListener(new DialogResultListener(this, 13, 0, null));
            chooser.showUVCOpenDialog(app.getDesktopExtensions().getGlassPaneParent(this));
        } else {
            try {
                String key = Integer.toString(new SecureRandom().nextInt(999999));
                // The key is recorded before the browser is asked to upload, and the messenger
                // listener is added after that call succeeds.
                pendingKeys.add(key);

                UVCLogger.log("Generated Key");

                app.getBrowserInterface().uploadFile(key);

                if (!messengerRegistered) {
                    app.addMessengerListener(this);
                    messengerRegistered = true;
                }
            } catch (Throwable x) {
                UVCLogger.logException(x, null, true);
            }
        }
    }
    
 //  messenger listener
    public void newIMPresenceMessage(MessengerMessageInterface m, String data) {
    }
    
    /**
     * Acts only on command 350, and not at all in read-only mode. The decoded data is split on
     * carriage returns: field 1 is the key, field 2 the file name and field 3 the size. Example:
     * v\rk1\rdoc.pdf\r2048 gives key k1, name doc.pdf and 2048 bytes. The key must be pending and
     * the size must pass checkSizeLimit before a row is added.
     */
    public void newMessage(MessengerMessageInterface m, String data, byte[] buffer) {
        if (m.getCmd() == 350) {
            if (readOnly)
                return;
            data = MessageEncoder.decode(data, globalPool.getUserIDCode(), 0, 128);
            UVCLogger.log("MSGCMDFILEUPLOADEDTOWEBSERVER response received: " + data);
            String[] list = StringUtils.split(data, '\r');
            if (pendingKeys.contains(list[1])) {
                int flags = 0;
                if (mode == 100) flags = 16;
                long size = Long.parseLong(list[3]);
                if (userPrefs.checkSizeLimit(size, mode, true)) {
                    FileAttachment attachment = new FileAttachment(0, mode, state,
                            list[2] + " - 1.0", list[2], size, Calendar.getInstance().getTime(),
                            flags,
                            userPrefs.senderAddress,
                            null, null, globalPool.getUserIDCode(), null, 0, 0);
                    // The server date is copied from the owner date set to the current time just
                    // above, so the row has a server date even though it has no local path.
                    attachment.setServerDate(attachment.getOwnerDate());
                    AttachmentRow row = new AttachmentRow(attachment, "", readOnlyRows);
                    row.localCopy = true;
                    // The row keeps the upload key it was matched by.
                    row.key = list[1];
                    model.addRow(row);
                } else {
                    UVCLogger.log("MSGCMDFILEUPLOADEDTOWEBSERVER failed. File size too big: " + list[3]);
                }
            } else {
                UVCLogger.log("Invalid MSGCMDFILEUPLOADEDTOWEBSERVER Key: " + list[1]);
            }
        }
    }
    
    public void newChatlineMessage(MessengerMessageInterface m, String data) {
    }
    
    public void reconnectNotify() {
    }
    
    public void onWorkingOfflineOnline(boolean whatIsit) {
    }
    
    /**
     * True when any row is marked localCopy or has id 0, or when the model still holds pending
     * rows. openAttachment also sets localCopy from refreshLocalCopy, so opened rows can count as
     * well.
     */
    public boolean hasPendingUploads() {
        for (Iterator it = model.getRows().iterator(); it.hasNext();) {
            AttachmentRow row = (AttachmentRow) it.next();
            if (row.localCopy || row.attachment.getId() == 0)
                return true;
        }
        return (model.pendingRows.size() > 0);
    }
    
    /**
     * A row without a local path fails unless forCopy is set and the row is linked on the server
     * or flagged 0x20. The first failure ends the check; with showErrors it reports that row's
     * name through LafHelper.invokeOnEdt.
     */
    public boolean validatePaths(boolean forCopy, boolean showErrors) {
        for (Iterator it = model.getRows().iterator(); it.hasNext();) {
            AttachmentRow row = (AttachmentRow) it.next();
            if (row.attachment.getLocalPath() == null && (!forCopy || (!row.attachment.isLinkedOnServer() &&
                    (row.attachment.getFlags() & 0x20) <= 0))) {
                if (showErrors) {
                    LafHelper.invokeOnEdt(this, "Attachment path is not valid for: " +
                            row.attachment.getName(),
                            LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"),
                            0);
                }
                return false;
            }
        }
        return true;
    }
    
    /**
     * Deletes every temporary copy and empties the map but keeps it for reuse.
     */
    private void deleteTempFiles() {
        if (tempFiles == null)
            return;
        for (Iterator it = tempFiles.values().iterator(); it.hasNext();) {
            ((File) it.next()).delete();
        }
        tempFiles.clear();
    }
    
    /**
     * Copies only rows owned by the current user in mode 100 that are temp-copyable and not
     * flagged 0x20. Each copy goes to the temp directory with the attachment name as prefix and
     * ".tmp" as suffix. If the temp file cannot be created, the error is logged and true is
     * returned. If the copy fails, an error is shown, the temp file is deleted and false is
     * returned, and earlier copies stay in the map.
     */
    private boolean copyToTempFiles() {
        for (Iterator it = model.getRows().iterator(); it.hasNext();) {
            AttachmentRow row = (AttachmentRow) it.next();
            if (row.attachment.getOwnerCode() == globalPool.getUserIDCode() &&
                    mode == 100 && row.attachment.isTempCopyable() &&
                    (row.attachment.getFlags() & 0x20) == 0) {
                File tempFile;
                try {
                    // File.createTempFile throws for prefixes shorter than three characters, so
                    // such names end up in the catch below.
                    tempFile = File.createTempFile(row.attachment.getName(), ".tmp",
                            new File(FileUtils.getTempDirectory()));
                } catch (Throwable e) {
                    UVCLogger.logException(e, null, true);
                    return true;
                }
                if (!FileUtils.copyFile(new File(row.attachment.getLocalPath()), tempFile)) {
                    LafHelper.invokeOnEdt(this, LocaleUtils.getString("Resources/LocaleInfo", "FileCopyFailed") +
                            ' ' + row.attachment.getLocalPath(),
                            LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"),
                            0);
                    tempFile.delete();
                    return false;
                }
                if (tempFiles == null)
                    tempFiles = new ArrayMap();
                tempFiles.put(row.attachment, tempFile);
            }
        }
        return true;
    }
    
    /**
     * Stops any cell edit, which commits the edited value. With copyNewFiles it starts
     * uploadPending and returns true. Otherwise the storage quota must pass, old temp copies are
     * removed and fresh ones are made unless the session is sandboxed.
     */
    public boolean prepareForSend(boolean copyNewFiles) {
        if (table.isEditing())
            table.getCellEditor().stopCellEditing();
        if (copyNewFiles)
            uploadPending(false);
        else {
            if (!checkStorageQuota(true))
                return false;
            deleteTempFiles();
            if (!app.isSandboxRestricted())
                return copyToTempFiles();
        }
        return true;
    }
    
    /**
     * Releases the header's columns, then does the same cleanup.
     */
    public void release() {
        columnHeader.releaseColumns();
        cleanup();
    }
    
    /**
     * Unregisters only what was registered and resets both flags, so a second call removes nothing
     * twice. It also disposes the progress panel, so the next save or download creates a new one,
     * and deletes temp copies.
     */
    public void cleanup() {
        if (tableListenerRegistered)
            userPrefs.removeRefreshListener(this);
        if (messengerRegistered)
            app.removeMessengerListener(this);
        messengerRegistered = false;
        tableListenerRegistered = false;
        if (progressPanel != null) {
            progressPanel.dispose();
            progressPanel = null;
        }
        deleteTempFiles();
    }
    
    /**
     * Adds up the sizes of unsaved rows that have a store flag. A zero total passes without asking
     * the settings. Otherwise space used plus the new total must stay below the server limit.
     * Example: used 900, new 100 and limit 1000 give 1000 ≥ 1000, so the check fails and warns
     * when warn is set.
     */
    public boolean checkStorageQuota(boolean warn) {
        int newTotal = 0;
        for (Iterator it = model.getRows().iterator(); it.hasNext();) {
            AttachmentRow row = (AttachmentRow) it.next();
            if (row.attachment.getId() == 0 && row.attachment.getStoreFlag() != 0)
                newTotal += row.attachment.getSize();
        }
        if (newTotal == 0)
            return true;
        long sumTotal = userPrefs.getFileStoreSpaceUsed();
        sumTotal += newTotal;
        long serverLimit = userPrefs.getFileStoreLimitOnServer();
        if (sumTotal >= serverLimit) {
            if (warn)
                userPrefs.warnStorageFull(sumTotal, serverLimit);
            return false;
        }
        return true;
    }
    
    /**
     * Does nothing when both the rows and the model's pending rows are empty. On the event thread
     * UploadTask runs on the thread pool; on other threads it runs on the calling thread.
     */
    public void uploadPending(boolean isActionListeners) {
        if (model.getRows().isEmpty() && model.pendingRows.isEmpty())
            return;
        BackgroundTask task = new UploadTask(this, isActionListeners);
        if (SwingUtilities.isEventDispatchThread()) {
            app.getThreadPool().invokeInBackground(task);
        } else {
            task.run();
            TaskRunner.runTask(task);
        }
    }
    
    public void actionPerformed(ActionEvent e) {
        // Commands are compared with ==, so they match only when the event carries the same string
        // instance as these literals; any other command is ignored.
        String command = e.getActionCommand();
        if (command == "AttachAction") {
            showAttachDialog(e);
        } else if (command == "DeleteAction") {
            deleteSelected();
        } else if (command == "OpenAction") {
            openFile(false);
        } else if (command == "OpenWithAction") {
            openFile(true);
        } else if (command == "FolderAction") {
            openFolder();
        } else if (command == "PrintAction") {
            printFile();
        } else if (command == "SaveAction") {
            saveSelected();
        } else if (command == "SaveAllAction") {
            saveAll();
        } else if (command == "DownloadAction") {
            saveSelected();
        } else if (command == "EMailAction") {
            emailSelected();
        } else if (command == "PropertiesAction") {
            showProperties();
        }
    }
    
    /**
     * Always refuses drops, whatever the flavour index.
     */
    public boolean acceptsDrop(int flavorIndex) {
         return false;
    }

    /**
     * Passes the lead selected row, or null when nothing is selected, together with all rows to
     * the toolbar builder.
     */
    final void updateButtons() {
        if (toolbarBuilder == null)
            return;
        int row = getSelectedRow();
        AttachmentRow selRow;
        if (row >= 0)
            selRow = model.getRow(row);
        else
            selRow = null;
        toolbarBuilder.attachButton.setEnabled(!readOnly);
        toolbarBuilder.update(selRow, model.getRows(), readOnly);
    }
    
    public void valueChanged(ListSelectionEvent e) {
        // Events sent while the selection is still being adjusted are ignored, so the toolbar
        // updates once per finished change from either view.
        if (e.getValueIsAdjusting())
            return;
        updateButtons();
    }
    
    private int getSelectedRow() {
        return (isTableMode() ? table.getSelectedRow() : fileList.getSelectedIndex());
    }
    
    private int[] getSelectedRowIndices() {
        return (isTableMode() ? table.getSelectedRows() : fileList.getSelectedIndices());
    }
    
    /**
     * Decided by which card is showing, not by the listMode field.
     */
    public boolean isTableMode() {
        return tablePanel.isVisible();
    }
    
    /**
     * Compares exact path strings; localPath must not be null.
     */
    final boolean containsPath(String localPath) {
        for (Iterator it = model.getRows().iterator(); it.hasNext();) {
            AttachmentRow row = (AttachmentRow) it.next();
            if (localPath.equals(row.attachment.getLocalPath()))
                return true;
        }
        return false;
    }
    
    // KEY LISTENER
    public void keyPressed(KeyEvent e) {
        int key = e.getKeyCode();
        if (!((EnhancedTable)table).isSearchPopupVisible() && LafHelper.isDeleteKey(key)) {
            deleteSelected();
            e.consume();
        } else if (key == KeyEvent.VK_ENTER) {
            openFile(false);
            e.consume();
        }
    }
    
    public void keyReleased(KeyEvent e) {
    }
    
    public void keyTyped(KeyEvent e) {
    }
    
}
