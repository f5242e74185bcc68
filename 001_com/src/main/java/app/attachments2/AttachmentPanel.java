/*
 * Shows the file attachments of one owner record either as a sortable table or as a compact
 * wrapping list; both views share one AttachmentTableModel and are swapped through a CardLayout.
 * Rows are FileTransferNode objects that wrap an Attachment. They are loaded by refreshAttachments
 * or loadAttachments and added by addFileWithName, by drag and drop or by browser-upload messages
 * arriving through the messenger. Opening, saving, printing or emailing a row goes through
 * prepareAndOpen, which compares the local, version and server stamps and then opens the local
 * copy, starts a download in TransferProgressPanel or asks the user first. commit and
 * saveAttachments push changes through UploadTask. Listeners registered with the user preferences
 * and the messenger, and temp copies made by commit, are released only by close or cleanup.
 */
package app.attachments2;

import app.contacts.FileAttachmentEvent;
import app.contacts.UserPreferences;
import app.attachments.FileAttachmentsDb;
import app.message.Message;

import com.dorritix.WaitableFlag;
import com.dorritix.core.AbstractApplication;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.data.UserAvailabilityData;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.net.HtmlEscaper;
import com.dorritix.table2.DialogButtonType;
import com.dorritix.table2.BaseDialog;
import com.dorritix.ui.ColumnJList;
import com.dorritix.ui.CustomPopupMenu;
import com.dorritix.ui.CustomToolBar;
import com.dorritix.ui.EnhancedTable;
import com.dorritix.ui.FileChooserFacade;
import com.dorritix.ui.LocalizedCheckBox;
import com.dorritix.ui.ModuleMenu;
import com.dorritix.ui.MouseWheelScrollPane;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.SortableTableHeader;
import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.SwingUpdateRunner;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.ui.TableEditorField;
import com.dorritix.ui.TypedTextCellEditor;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.services.MessengerInterface;
import com.dorritix.services.MessengerMessageInterface;
import com.dorritix.services.MessengerModuleInterface;
import com.dorritix.services.UserPreferenceDataInterface;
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
import javax.swing.JOptionPane;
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
 * Acts as its own action, key, list-selection, table-model and messenger listener, so every UI
 * event and every upload notification is routed into the methods below.
 */
public class AttachmentPanel extends OpaquePanel
		implements RefreshScreenInterface, MessengerInterface, ActionListener
		,KeyListener, ListSelectionListener, TableModelListener{
	/**
	 * Serves as the table model for the table and as the list model for the compact list. Its
	 * column array is indexed directly by the constructor and by setCompactMode.
	 */
	AttachmentTableModel tableModel;
	GlobalPoolInterface globalPool;
	AbstractApplication application;
	UserPreferences userPreferences;
	/** for adding local files, if null user preference localFilesPath is used */
	String localPath=null;
	/** base path for local link add */
	String basePath=null;
	/**
	 * Random keys sent with browser upload and download requests. newMessage accepts an upload
	 * notification only if its second field is one of these keys.
	 */
	private ArrayList uploadKeys=new ArrayList();
	/** type of file attachments (i.e. MODULETYPE_TABLEREFCODE */
	int ownerType;
	/**
	 * Id of the owner record. It is stamped on each newly added attachment, and refreshAttachments
	 * treats 0 as a request to clear the table.
	 */
	int ownerId;
	/** user ID Code used to look up file attachments */
	int userIdCode;
	/**
	 * Created lazily by ensureMessageBar at the top of the panel and set back to null by cleanup,
	 * so every use goes through ensureMessageBar first.
	 */
	TransferProgressPanel messageBar=null;
	SortableTableHeader tableHeader; 
	/**
	 * Makes sure the panel registers with the shared messenger only once; cleanup removes the
	 * registration and resets the flag.
	 */
	private boolean listeningToMessenger=false;
	/**
	 * Set once the panel has registered with the user preferences for file refresh events, so
	 * tableChanged registers only once and cleanup knows what to remove.
	 */
	private boolean listeningToTable=false;
	boolean refreshingTable=false; // true if data is filled out from db - refresh is false when adding manually added attachment
	/**
	 * Passed on by commit(true) as the throwCompletionEvent argument of saveAttachments.
	 */
	private boolean saveInProgress=false;
    /**
     * Open modes used by prepareAndOpen and downloadOrOpen: MODE_NONE asks for no specific action,
     * MODE_OPEN requests a download that opens afterwards, and MODE_SAVE requests a save-only
     * download. queryAttachments hands MODE_OPEN to the row parser.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_OPEN = 1;
    public static final int MODE_SAVE = 2;
    public static final int MODE_PRINT = 3;
    public static final int MODE_EMAIL = 4;
    public static final int MODE_DELETE = 5;
    // attachment type (local, remote or shared folder)
    public static final int TYPE_LOCAL = 0;
    public static final int TYPE_SERVER = 1;
    public static final int TYPE_SHARED = 2;
    /** if true show a list of attachments instead of a table */
    boolean compactMode=false;
    /** if true any attachment may be deleted */
    boolean allowEdits=true;
    /**
     * When false, the attach action is hidden in the popup, the toolbar attach button is disabled
     * and newMessage ignores browser upload notifications.
     */
    boolean showActions=true;
	/**
	 * Set together with completionCallback by setCompletionCallback.
	 */
	boolean hasCompletionCallback=false;
	/** read-only flag passed to newly added rows */
	boolean readOnly=false;
	/** optional completion callback */
	Runnable completionCallback;
	/**
	 * temp files for asynchronous commit code 
	 * filed by attachment after the file is copied to a temp file
	 */
	ArrayMap tempFiles=null;
	/**
	 * map of copied linkable attachments 
	 * parent attachment is the value
	 * current attachment is the key
	 */
	HashMap copiedAttachments;
	/**
	 * The only drag flavor offered here is the platform file list.
	 */
	final static DataFlavor fileFlavors[]={DataFlavor.javaFileListFlavor};
	private FileDragDropHandler dropHandler;
	private ArrayList changeListeners = new ArrayList(2);
	/**
	 * Set when refreshAttachments clears rows before a reload. The next tableChanged call then
	 * updates the list but returns before notifying listeners, so they see only the reloaded data
	 * and not the empty state in between.
	 */
	private boolean skipNextTableChange = false;
	private CustomPopupMenu popupMenu;
	private FileContextMenuActions popupMenuHandler;
	/**
	 * Actions of the file menu built by createFileMenu; kept apart from popupMenuHandler so the
	 * menu and the popup each own their own action instances.
	 */
	FileContextMenuActions menuHandler;
	private FileToolbarActions toolBarHandler;
	private JPanel cardPanel;
	JList list;
	private JPanel listPanel;
	private JScrollPane tableScroll;
	private JScrollPane listScroll;
	JTable table;
	private JPanel tablePanel;
	static final Color highlightColor=new Color(255,204,204);
	
	/**
	 * Creates a new instance of AttachmentPanel
	 */
    public AttachmentPanel(int moduleType, AbstractApplication application) {
    	// Delegates with compact mode off.
    	this(moduleType, false, application);
    }

	/**
	 * Creates a new instance of AttachmentPanel
	 */
    public AttachmentPanel(int moduleType, boolean compactMode, AbstractApplication application){
  		// Must run first, because the table, the list, the card panel and the scroll panes used
  		// below are created there.
  		buildUi();
		globalPool=application.getGlobalPool();
		ownerType=moduleType;
		this.application=application;
		userPreferences=(UserPreferences)application.getUserPreferenceData();
		userIdCode=globalPool.getUserIDCode();
    	tableModel=new AttachmentTableModel(this);
        // Automatic column creation is turned off so that the columns come from the
        // SortableTableHeader built on tableModel.columns and not from the model's column count.
        table.setAutoCreateColumnsFromModel(false);
        table.setModel(tableModel);
		// The list shares the same model, so every row change is seen by both views.
		list.setModel(tableModel);
        
    	// create header object and ensure save and restore is handled properly for each parent module
    	tableHeader = new SortableTableHeader(tableModel.columns);
        table.setTableHeader(tableHeader);
        tableHeader.installCorner(tableScroll);
        
        TableEditorField editor=new TableEditorField(table);
        TypedTextCellEditor cellEditor=new TypedTextCellEditor(editor);
        // Column 1 gets a typed text editor; no other column is given an editor here.
        tableModel.columns[1].editor=cellEditor;
        
        createPopupMenu();

		// Selection changes drive updateActions through valueChanged; key presses handle delete
		// and enter; model changes go through tableChanged.
		table.getSelectionModel().addListSelectionListener(this);
        table.addKeyListener(this);
    	tableModel.addTableModelListener(this);
    	dropHandler=new FileDragDropHandler(this);
    	// Drop targets are placed on both the table and the panel itself, so files dropped outside
    	// the table rows are also accepted.
    	new DropTarget(table, dropHandler);
		new DropTarget(this, dropHandler);
	    // allows the rows to be dragged out to the OS
	    java.awt.dnd.DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(table,
									dropHandler.dropAction, dropHandler);
        ((EnhancedTable)table).setDragSupport(true);

	    // allows the rows to be dragged out to the OS
	    java.awt.dnd.DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(list,
									dropHandler.dropAction, dropHandler);
		
		((ColumnJList)list).setFixedColumns(true);
		// Several list items can be selected, matching the multi-row selection of the table.
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		list.setCellRenderer(new AttachmentCellRenderer(this));
		list.addListSelectionListener(this);
		// A single mouse listener is shared by both views; it calls back into showPopup and the
		// open actions.
		FileListMouseListener mouseListener=new FileListMouseListener(this);
		table.addMouseListener(mouseListener);
		list.addMouseListener(mouseListener);
		// Starts unsorted, with the grid shown and with transparency turned on exactly when
		// compact mode is on.
		setCompactMode(compactMode,false,compactMode,true);
    }

    /**
     * in compact mode the minimum size is based on the size of the ColumnJList
     */
    @Override
	public Dimension getMinimumSize() {
    	// The floor is width 0 and height 20. Outside compact mode, or before the list is laid
    	// out, this floor is returned unchanged.
    	Dimension dim=new Dimension(0,20);
    	if (this.compactMode && list!=null) {
    		// The height is computed only once the list is wider than 20 pixels and holds at least
    		// one item, since the size of cell 0 is needed.
    		if (list.getWidth()>20 && list.getModel().getSize()>0) {
    			Rectangle cell=list.getCellBounds(0, 0);
    			// Number of cells that fit side by side. For example, a width of 250 with cells 80
    			// wide gives 3; a width smaller than one cell gives 0, which is raised to 1 so the
    			// division below cannot fail.
    			int cols=list.getWidth()/cell.width;
    			if (cols==0) {
    				cols=1;
    			}
    			// Ceiling division: 7 items in 3 columns is 2 full rows plus a remainder of 1,
    			// which gives 3 rows.
    			int rows=list.getModel().getSize()/cols;
    			if (list.getModel().getSize()%cols>0) {
    				rows++;
    			}
    			// More than three rows are capped at three and a half cells, so a partly shown row
    			// signals that the list scrolls. With 20-pixel cells that is 70 pixels.
    			if (rows>3) {
    				dim.height=(int)((float)cell.height * 3.5f);
    			}
    			else {
    				dim.height=rows*cell.height;
    			}
    			// present messageBar
    			if (messageBar!=null && messageBar.isVisible()) {
    				// Room is added for the transfer bar while it is visible.
    				dim.height+=messageBar.getMinimumSize().height;
    			}
    			// account for borders
    			Insets insets=listScroll.getInsets();
    			dim.height+=insets.top+insets.bottom;
    		}
    	}
    	return dim;
    }

    @Override
	public Dimension getPreferredSize() {
    	// Default size is 100 by 50. In compact mode the height drops to 20, or to the minimum
    	// height if that is larger, so the panel grows with the number of wrapped rows.
    	Dimension dim=new Dimension(100,50);
    	if (this.compactMode) {
    		dim.height=20;
    		Dimension min=getMinimumSize();
    		if (min.height>dim.height) {
    			dim.height=min.height;
    		}
    	}
    	return dim;
    }

	// RefreshScreenInterface methods
	 public void refreshScreen(RefreshScreenInterface.RefreshType type, Object data) {
         // Only file refresh events matter here; every other refresh type is ignored.
         if (type!=RefreshScreenInterface.RefreshType.REFRESHFILES) {
         	return;
         }
         FileAttachmentEvent event=(FileAttachmentEvent)data;
         if (event==null || event.attachment==null) {
        	 return;
         }
         List entries=tableModel.getRows();
         for (int i=0, len=entries.size(); i<len; i++) {
        	 FileTransferNode node=(FileTransferNode)entries.get(i);
        	 // The first row whose attachment equals the event's attachment triggers a full
        	 // repaint. If that row now has a local file, it is opened with the node's iconSize as
        	 // the open mode, which downloadOrOpen stored when the transfer began.
        	 if (node.attachment.equals(event.attachment)) { 
        		 tableModel.fireTableDataChanged(); //table row changed
        		 if (node.attachment.getLocalPath()!=null) {
        			 openLocalFile(node, node.iconSize);
        		 }
				return;
        	 }
         }
     }
	/**
	 * if readOnly is set and the component already has a drop target, that target is wrapped;
	 * otherwise the panel's drop handler is installed on the component
	 */
	public void wrapDropTarget(Component component, boolean readOnly) {
		// In read-only mode an existing drop target is wrapped by a new handler built around it.
		// Otherwise the panel's shared drop handler is attached to the component as a new target.
		if (readOnly && component.getDropTarget()!=null) {
			component.setDropTarget(new FileDragDropHandler(this, component.getDropTarget()));
		}
		else {
			new DropTarget(component, dropHandler);
		}
	}

	/**
	 * showActions enables the attach action, allowEdits allows deleting any attachment
	 */
	public void setDisplayOptions(boolean showActions, boolean allowEdits) {
		// Applies the new flags to the toolbar at once through updateActions.
		this.showActions=showActions;
		this.allowEdits=allowEdits;
		updateActions();
	}
	/**
	 * Affects only rows added after this call; existing rows keep the flag they were created with.
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly=readOnly;
		
	}
	/**
	 * Stores the flag and the callback as given; nothing in this class runs the callback.
	 */
	public void setCompletionCallback(boolean enabled, Runnable runnable) {
		hasCompletionCallback=enabled;
		completionCallback=runnable;
	}
	/**
	 * switches between the table view and the compact list view
	 */
	public final void setCompactMode(boolean compact, boolean sorted, boolean transparent, boolean showGrid) {
		// The flag is read by getMinimumSize, getPreferredSize, ensureMessageBar and close.
		compactMode=compact;
		table.setShowGrid(showGrid);
		if (!showGrid) {
			// Without a grid, the vertical scroll bar appears only when needed.
			tableScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		}
		((EnhancedTable)table).setTransparent(transparent);
		((ColumnJList)list).setTransparentMode(transparent);
		// Compact mode shows the list card and hides columns 1 to 6, leaving column 0. It loads
		// header preferences under a separate key from the full table, so the two layouts are
		// stored apart.
		if (compact) {
			((CardLayout)cardPanel.getLayout()).show(cardPanel, "card2");
			tableModel.columns[1].visible=false;
			tableModel.columns[2].visible=false;
			tableModel.columns[3].visible=false;
			tableModel.columns[4].visible=false;
			tableModel.columns[5].visible=false;
			tableModel.columns[6].visible=false;
			tableHeader.setPreferences(userPreferences.getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE),
					"FileAttachmentMiniColumns");
			if (sorted) {
				// Sorted compact mode orders by column 0; otherwise any earlier sort order is
				// cleared.
				tableHeader.setSortOrder(0,true);
			}
			else {
				tableHeader.resetSortOrder();
			}
		}
		else {
			((CardLayout)cardPanel.getLayout()).show(cardPanel, "card1");
			tableHeader.setPreferences(userPreferences.getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE),
					"FileAttachmentColumns");
		}
	}

	/**
	 * loads the attachments into the table;
	 * runs in a background thread when called from the event thread, otherwise synchronously
	 */
	public WaitableFlag refreshAttachments(int ownerRefCode, int userCode, int compareCode, boolean allowLocalSave) {
		// The owner and user codes are stored before the work starts, so the task and any
		// attachment added meanwhile use the new owner.
		ownerId=ownerRefCode;
		userIdCode=userCode;
		WaitableFlag completeFlag=new WaitableFlag();
		// On the event thread the old rows are cleared at once, so stale attachments are never
		// shown while the reload runs.
		if (SwingUtilities.isEventDispatchThread()) {
			if (tableModel.getRows().size()>0) {
				tableModel.getRows().clear();
				// The next table event is skipped only when a reload will follow. With owner id 0
				// the clearing event reaches the listeners, because it is the final state.
				skipNextTableChange=(ownerId!=0); //owner id can be set to 0 to clear the table
				tableModel.fireTableDataChanged();
			}
			// Owner id 0 means clear only. The flag is signalled before returning, so callers that
			// wait on it do not block.
			if (ownerId==0) { // clear and return if ownerId is 0
				completeFlag.signal();
				return completeFlag;
			}
			// do refresh asynchronously
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		// The same completion flag is handed to the task and returned to the caller.
		SwingUpdateTask task=new FileListRefreshTask(this, allowLocalSave, ownerRefCode, userCode, compareCode, completeFlag);
		// From the event thread the task runs in the background pool with the wait cursor showing.
		// From any other thread it runs in the caller's thread and is then handed to
		// runOnEventThread, so the call returns only after both have finished.
		if (SwingUtilities.isEventDispatchThread()) {
		    application.getThreadPool().invokeInBackground(task);
		}
		else {
			task.run();
			SwingUpdateRunner.runOnEventThread(task); // synch'd
		}
		return completeFlag;
	}
	/**
	 * cache attachments to display in table
	 * provides a way to load attachments synchronously
	 * note this will wipe out any existing table if refreshTable is true
	 */
	public void loadAttachments(int ownerRefCode, int userCode, Attachment[] attachments, boolean refreshTable) {
		// The rows are replaced without any event unless refreshTable is set. refreshingTable is
		// true only while that event is fired, so TableChangeListener implementations can tell a
		// database load from a manual add.
		ownerId=ownerRefCode;
		userIdCode=userCode;
		List tableRows=tableModel.createRows(attachments);
		tableModel.setRows(tableRows);
		if (refreshTable) {
			refreshingTable=true;
			tableModel.fireTableDataChanged();
			refreshingTable=false;
			updateActions();
		}
	}

	/**
	 * cache copies of the given attachments
	 */
	public Attachment[] copyAndLoadAttachments(int ownerRefCode, int userCode, Attachment[] attachments, boolean refreshTable) {
		// Returns null for null input and loads nothing.
		if (attachments==null) {
			return null;
		}
		Attachment[] attachmentCopies=new Attachment[attachments.length];
		for (int i=0; i<attachments.length; i++) {
			// Each copy gets code 0 and the given owner through copyAttachment, so every copy is
			// saved as a new record.
			attachmentCopies[i]=copyAttachment(attachments[i], ownerRefCode);
		}
		loadAttachments(ownerRefCode, userCode, attachmentCopies, refreshTable);
		return attachmentCopies;
	}
   
	// Static methods
	/**
	 * convenience method to synchronously query for file attachments including local files
	 * @return array of Attachment
	 */
	 public static Attachment[] queryAttachments(AbstractApplication application,
			 boolean offlineQuery, int moduleType, int viewByUserRefCode, int tableRefCode, int tableRefRowCode, int statusCode) {
		ArrayList data=new ArrayList();
		// Table ref code 0 returns an empty array without querying the database.
		if (tableRefCode==0) {
			return new Attachment[0];
		}
		FileAttachmentsDb db=new FileAttachmentsDb(0,
						1, viewByUserRefCode, tableRefCode,
						tableRefRowCode, statusCode, application);
		// Chooses between the offline result and the live result; a null result set skips straight
		// to building an empty array.
		ResultSetInterface rsi=offlineQuery ? db.getOfflineResult() : db.getResult();
		if (rsi != null) {
			while (rsi.moveNext()) {
				try {
					// parse into class
					Attachment attachment=FileAttachmentUtils.parseAttachmentRow(rsi, AttachmentPanel.MODE_OPEN);
					if (attachment!=null) {
						// Removes duplicates by attachment code: a later row whose code was
						// already seen is dropped, so the first row for each code is kept.
						boolean found=false;
						for (Iterator iter=data.iterator(); iter.hasNext();) {
							Attachment file=(Attachment)iter.next();
							if (file.getCode()==attachment.getCode()) {
								found=true;
								break;
							}
						}
						if (!found) {
							data.add(attachment);
						}
					}
				} catch (Throwable ex) {
					UVCLogger.logException(ex, "SelectFileAttachments: "+ex, false);
				}
			}
			rsi.close();
		}
		Attachment[] avAttachments=(Attachment[])data.toArray(new Attachment[data.size()]);
		// Local file links are checked against the server only when at least one attachment was
		// found.
		if (avAttachments.length>0) {
			// validate local file links and sync with server
			FileAttachmentUtils.refreshLocalFileLinks(application, moduleType, avAttachments, true);
		}
		return avAttachments;
	}
	/**
	 * Picks localPath when useLocalPath is true and localPath is set, otherwise the user
	 * preference path; if neither is set it returns an empty string.
	 */
	final String getLocalDirectory(boolean useLocalPath) {
		String dir= useLocalPath ? localPath : null;
		if (dir==null) {
			dir=userPreferences.localFilesPath;
		}
		if (dir==null) {
			return "";
		}
		// Only when the chosen directory is the preference path and the owner type is 100 is it
		// replaced by an EmailLocalLinkAttachments folder under the user data directory, which is
		// created if missing. An explicit localPath that differs from the preference path is
		// returned as is.
		if (dir.equals(userPreferences.localFilesPath) && ownerType==100) {
			// special handling for email
			File emailatts=new File(userPreferences.userDataDir, "EmailLocalLinkAttachments");
			if (!emailatts.exists()) {
				emailatts.mkdirs();
			}
			dir=emailatts.getAbsolutePath();
		}
		return dir;
	}
	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	/**
	 * sets the border of both scroll panes
	 */
	public void setScrollBorder(Border border) {
		// Both scroll panes get the same border, and their viewport borders are emptied so only
		// the given border shows in either view.
		tableScroll.setBorder(border);
		listScroll.setBorder(border);
		tableScroll.setViewportBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		listScroll.setViewportBorder(BorderFactory.createEmptyBorder(0,0,0,0));
	}
	
    public void setOwnerType(int ownerType) {
    	this.ownerType=ownerType;
    }
	/**
	 * set corresponding owner id for file attachment rows
	 */
	public void setOwnerId(int ownerId) {
		this.ownerId=ownerId;
	}
	/**
	 * return corresponding owner id for file attachment rows
	 */
	public int getOwnerId() {
		return ownerId;
	}
	public int getRowCount() {
		return table.getRowCount();
	}
	/**
	 * Adds up only the attachments that have a local path; rows known only on the server add
	 * nothing.
	 */
	public long getTotalFileSize() {
		long total=0;
    	List entries=tableModel.getRows();
    	for (int i=0, len=entries.size(); i<len; i++) {
			FileTransferNode node=(FileTransferNode)entries.get(i);
			if (node.attachment.getLocalPath()!=null) {
				total+=node.attachment.getFileSize();
			}
    	}
		return total;
	}
	/**
	 * return all loaded attachments
	 */
	public Attachment[] getAttachments() {
		// The array follows the model's row order, one entry per row.
		Attachment[] attachments=new Attachment[tableModel.getRows().size()];
		int c=0;
		for (Iterator iter=tableModel.getRows().iterator(); iter.hasNext();) {
			FileTransferNode pair=(FileTransferNode)iter.next();
			attachments[c++]=pair.attachment;
		}
		return attachments;
	}
	/**
	 * return the row height for subsequent renderers to use for size
	 */
	public int getRowHeight() {
		return table.getRowHeight();
	}
	/**
	 * Removes spaces and then HTML-escapes the name, so "my pic.png" becomes "mypic.png". The
	 * result is used both as the attachment name and as the cid reference.
	 */
	private static String getSafeFileName(File file) {
		String name=file.getName();
		name=name.replace(" ", "");
		return HtmlEscaper.INSTANCE.escapeHtml(name);
	}
	/*
	 * replaces local file:/// references in the body background and images with cid: references
	 * and attaches the referenced files
	 */
	public String inlineImagesToCid(String text) {
		// special handling for body tag background
		String textLower=text.toLowerCase();
		int bodyStart=textLower.indexOf("<body");
		if (bodyStart!=-1) {
			int bodyEnd=textLower.indexOf('>', bodyStart+1);
			String bodyTag=text.substring(bodyStart, bodyEnd+1);
			int fileQuote=bodyTag.indexOf("file:///");
			if (fileQuote!=-1) {
				// The body path ends at the next ';' or, if there is none, at the next double
				// quote.
				int fileEnd=bodyTag.indexOf(';',fileQuote+1);
				if (fileEnd==-1) {
					fileEnd=bodyTag.indexOf('"',fileQuote+1);
				}
				File file=new File(bodyTag.substring(fileQuote+8,fileEnd));
				String fileName=getSafeFileName(file);
				// If the file exists and was attached, the reference becomes "cid:" plus the safe
				// name. Otherwise the reference text is cut out. Offsets are relative to the tag,
				// so bodyStart is added back.
				if (file.exists() && addFileWithName(file,fileName,"",false)) {
					text=text.substring(0, bodyStart+fileQuote)+"cid:"+fileName+text.substring(bodyStart+fileEnd);
				}
				else {
					text=text.substring(0, bodyStart+fileQuote)+text.substring(bodyStart+fileEnd);
				}
				// The lowercase copy is rebuilt because the replacement changed the text length
				// and later searches rely on matching offsets.
				textLower=text.toLowerCase();
			}
		}
		// Each img tag is handled in turn. After each edit the next search starts one character
		// past the current tag start in the updated text.
		int imgStart=textLower.indexOf("<img");
		while (imgStart!=-1) {
			int imgEnd=textLower.indexOf('>', imgStart+1);
			String imgTag=text.substring(imgStart, imgEnd+1);
			int fileQuote=imgTag.indexOf("file:///");
			if (fileQuote!=-1) {
				// In img tags the path always ends at the next double quote.
				int fileEnd=imgTag.indexOf('"',fileQuote+1);
				File file=new File(imgTag.substring(fileQuote+8,fileEnd));
				String fileName=getSafeFileName(file); 
				if (file.exists() && addFileWithName(file,fileName,"",false)) {
					text=text.substring(0, imgStart+fileQuote)+"cid:"+fileName+text.substring(imgStart+fileEnd);
				}
				else {
					text=text.substring(0, imgStart+fileQuote)+text.substring(imgStart+fileEnd);
				}
			}
			// Recomputed on every pass, edited or not, so indexes stay aligned with text.
			textLower=text.toLowerCase();
			imgStart=textLower.indexOf("<img", imgStart+1);
		}
		return text;
	}
	
	/**
	 * update action states
	 */
	public void tableChanged(TableModelEvent e) {
		// The list is told that every row changed before the skip check, so it always repaints;
		// for an empty model the range is 0 to -1.
		tableModel.notifyContentsChanged(list, 0, tableModel.getSize()-1);
		if (skipNextTableChange) {
			skipNextTableChange=false;
			return;
		}
		// Registration for file refresh events, which reach refreshScreen, is deferred until the
		// first change that leaves rows in the table, and happens only once.
		if (!listeningToTable && getRowCount()>0) {
			userPreferences.addFileRefreshListener(this); // should be weak listener if parent does not remove
			listeningToTable=true;
		}
		Iterator iter=changeListeners.iterator();
		while (iter.hasNext()) {
			TableChangeListener listener=(TableChangeListener)iter.next();
			// Each registered listener is told about the event and whether it came from a database
			// load.
			listener.onTableModelChanged(e, refreshingTable);
		}
		// In list mode the selection is cleared and the layout is redone in a later event, because
		// the wrapped list's size depends on the rendered cell bounds.
		if (!isTableMode()) {
			list.clearSelection();
			SwingUtilities.invokeLater(new Runnable() { //ensure render happens first so that bounds are correct!
				public void run() {
					invalidate();
					if (getRootPane()!=null) {
						getRootPane().validate(); // revalidate screen for growth
					}
				}
			});
		}
	}
	
	/**
	 * Duplicates are not checked; a listener added twice is notified twice.
	 */
	public void addChangeListener(TableChangeListener listener) {
		changeListeners.add(listener);
	}
	/**
	 * overridden to always set popup menus to the correct UI
	 */
	public void updateUI() {
		// The popup is not part of the component tree, so it would keep its old look and feel
		// without this.
		super.updateUI();
		if (popupMenu!=null) {
			SwingUtilities.updateComponentTreeUI(popupMenu);
		}
	}

	/**
	 * updates component orientation and fires super
	 */
	public void applyComponentOrientation(ComponentOrientation o) {
		// The popup is not a child of this panel, so it must be given the orientation directly.
		super.applyComponentOrientation(o);
    	if (popupMenu!=null) {
    		popupMenu.applyComponentOrientation(o);
    	}
	}

	/**
	 * Builds the card panel, with "card1" holding the table and "card2" holding the list.
	 * setCompactMode switches between them by these names.
	 */
	private void buildUi() {
		cardPanel = new OpaquePanel();
		tablePanel = new OpaquePanel();
		tableScroll = new MouseWheelScrollPane(true);
		table = new EnhancedTable();
		listPanel = new OpaquePanel();
		listScroll = new MouseWheelScrollPane(true);
		list = new ColumnJList();

		setLayout(new BorderLayout());

		cardPanel.setLayout(new java.awt.CardLayout());

		tablePanel.setLayout(new java.awt.BorderLayout());

		tableScroll.setViewportView(table);

		tablePanel.add(tableScroll, java.awt.BorderLayout.CENTER);

		cardPanel.add(tablePanel, "card1");

		listPanel.setLayout(new java.awt.BorderLayout());

		listScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		// Horizontal wrap with a visible row count of 0 makes the list fill its width and then
		// wrap into as many rows as needed, with no horizontal scroll bar.
		list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		list.setVisibleRowCount(0);
		listScroll.setViewportView(list);

		listPanel.add(listScroll, java.awt.BorderLayout.CENTER);

		cardPanel.add(listPanel, "card2");

		add(cardPanel, java.awt.BorderLayout.CENTER);
	}
	
	/**
	 * Each call creates a new action handler and replaces menuHandler with it.
	 */
	public ModuleMenu createFileMenu() {
		ModuleMenu fileMenu = new ModuleMenu("Resources/LocaleInfo", "Attachment", "TaskMenuAction", true);
        menuHandler=new FileContextMenuActions(this, true);
        Iterator iter=menuHandler.getActions().iterator();
	    while (iter.hasNext()) {
			fileMenu.add((JComponent)iter.next());
	    }
	    fileMenu.addMenuListener(new FileMenuListener(this));
		return fileMenu;
    }
	/**
	 * creates the popup menu and its actions
	 */
	public final void createPopupMenu() {
		// Builds the actions that showPopup later shows, hides and enables.
		popupMenu = new CustomPopupMenu();
        popupMenuHandler=new FileContextMenuActions(this, true);
        Iterator iter=popupMenuHandler.getActions().iterator();
	    while (iter.hasNext()) {
			popupMenu.add((JComponent)iter.next());
	    }
	}
	/**
	 * Sets toolBarHandler; until this has run, updateActions does nothing.
	 */
	public CustomToolBar createToolBar(boolean displayPrintCommand, boolean displayEmailCommand, boolean displayRemoveCommand) {
		CustomToolBar toolBar=new CustomToolBar(CustomToolBar.FLAG_FLAT);
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		toolBar.setOpaque(false);
		// The three flags choose which optional buttons the toolbar gets.
		toolBarHandler=new FileToolbarActions(displayPrintCommand, displayEmailCommand, displayRemoveCommand, this);
		Iterator iter=toolBarHandler.getButtons().iterator();
	    while (iter.hasNext()) {
			toolBar.add((JComponent)iter.next());
	    }
		return toolBar;
	}

	/**
	 * Acts only on the platform's popup trigger. A right-click on an unselected row moves the
	 * selection to that row, but only when at most one row was selected, so a multi-row selection
	 * survives the click.
	 */
	void showPopup(MouseEvent e) {
		if (e.isPopupTrigger()) {
			Component comp=e.getComponent();
			Point point=e.getPoint();
    	    FileTransferNode[] rows=getSelectedRows();
    	    Attachment[] attachments=toAttachments(rows);
			if (e.getComponent()==table) {
		    	int row=table.rowAtPoint(point);
		    	if (row!=-1 && row!=table.getSelectedRow() && attachments.length<=1) {
		       		table.setRowSelectionInterval(row,row);
	        	    attachments=new Attachment[] { tableModel.getRow(row).attachment };
		    	}
			}
			else if (e.getComponent()==list) {
		    	int row=list.locationToIndex(point);
		    	if (row!=-1 && row!=list.getSelectedIndex() && attachments.length<=1) {
		       		list.setSelectedIndex(row);
	        	    attachments=new Attachment[] { tableModel.getRow(row).attachment };
		    	}
			}
			// The attach entry and its separator follow showActions.
			popupMenuHandler.attachAction.setVisible(showActions);
			popupMenuHandler.separator1.setVisible(showActions);
    	    // Menu states come from the clicked or selected attachments and from whether any of
    	    // them may be deleted.
    	    popupMenuHandler.updateEnabledState(attachments, canDeleteFilesOnly(rows));
			SwingHelper.showPopupMenu(popupMenu, comp, point);
		}
	}


	/**
	 * Uses the selected row's local path directly with open mode 4; it returns early when nothing
	 * is selected.
	 */
	private void openFolder() {
    	FileTransferNode fta;
        int selRow=getSelectedIndex();
        if (selRow < 0)
            return;

    	fta = tableModel.getRow(selRow);
    	openFileAsync(new File(fta.attachment.getLocalPath()), fta.attachment, 4, table, userPreferences, application);
	}

	void openFile(boolean openWith) {
    	FileTransferNode fta;
        int selRow=getSelectedIndex();
        if (selRow < 0)
            return;
    	fta=tableModel.getRow(selRow);
        // Open mode 5 is used for open-with and 1 for a plain open. The value travels as the final
        // open action through prepareAndOpen.
        int mode= openWith ? 5 : 1;
    	prepareAndOpen(fta, true, MODE_NONE, mode);
	}

	private void printFile() {
    	FileTransferNode fta;
        int selRow=getSelectedIndex();
        if (selRow < 0)
            return;
    	fta=tableModel.getRow(selRow);
    	// Printing is open mode 2 through the same preparation path as opening.
    	prepareAndOpen(fta, true, MODE_NONE, 2);
	}
	/**
	 * Collects every row in model order; an empty table does nothing.
	 */
	private void saveAll() {
    	ArrayList allFiles=new ArrayList();
    	for (Iterator iter=tableModel.getRows().iterator(); iter.hasNext();) {
    		FileTransferNode fta=(FileTransferNode)iter.next();
        	allFiles.add(fta);
    	}
    	if (allFiles.isEmpty()) {
    		return;
    	}
		FileTransferNode ftas[]=(FileTransferNode[]) allFiles.toArray(new FileTransferNode[allFiles.size()]);
		saveFilesTo(ftas);
	}
	// convience methods
	Attachment[] toAttachments(FileTransferNode[] rows) {
		Attachment[] attachments=new Attachment[rows.length];
		for (int r=0; r<rows.length; r++) {
			attachments[r]=rows[r].attachment;
		}
		return attachments;
	}
    /**
     * Indices come from whichever view is visible and are mapped to model rows one by one.
     */
    final FileTransferNode[] getSelectedRows() {
		int[] nodeRows=getSelectedIndices();
    	FileTransferNode[] rows=new FileTransferNode[nodeRows.length];
		for (int n=0; n<nodeRows.length; n++) {
		    	rows[n] = tableModel.getRow(nodeRows[n]);
		}
		return rows;
    }
	final void saveSelected() {
    	FileTransferNode rows[]=getSelectedRows();
		if (rows.length==0) return;
		
		saveFilesTo(rows);
	}
	/**
	 * A single row gets a save dialog filled in with its local path, or with its file name if it
	 * has none. Several rows get a directory chooser rooted at the local directory. Both hand the
	 * rows to a FileActionHandler with mode 14.
	 */
	private void saveFilesTo(FileTransferNode[] rows) {
		ActionListener actionHandler;
		ensureMessageBar();
		if (rows.length == 1) {
        	FileChooserFacade fileChooser=FileChooserFacade.getInstance(this,false);
        	fileChooser.setSelectedFile(rows[0].attachment.getLocalPath() != null ?
        							   new File(rows[0].attachment.getLocalPath()) :
        							   new File(rows[0].attachment.getFileName()));
        	fileChooser.setDialogTitle(LocaleUtils.getLocalizedString("Resources/LocaleInfo", "Select_Directory_Title"));
	        actionHandler=new FileActionHandler(this, 14, rows);
	        fileChooser.addActionListener(actionHandler);
        	fileChooser.showUVCSaveDialog(application.getDesktopExtensions().getGlassPaneParent(this), true);
		}
		else {
			String storeDir=getLocalDirectory(true);
			String dialogText=LocaleUtils.getLocalizedString("Resources/LocaleInfo", "Select");
			String dialogTitle=LocaleUtils.getLocalizedString("Resources/LocaleInfo", "Select_Directory_Title");
	        actionHandler=new FileActionHandler(this, 14, rows);
	        String storePath=storeDir;
			SwingPluggableExtensions.showFileChooser(storePath, this, dialogText, dialogTitle, actionHandler,application.getDesktopExtensions().getGlassPaneParent(this));
		}
	}

    /**
     * opens the local copy if it is current; otherwise asks the user, downloads it or reports a missing link
     */
    boolean prepareAndOpen(FileTransferNode fta, boolean isServerDownloadAllowed, int openMode, int openMode2) {
		// The first branch runs only if download is allowed and the attachment has both a local
		// path and a local stamp. Otherwise a MODE_SAVE request downloads, and every other case
		// goes to the last branch.
		if (isServerDownloadAllowed && fta.attachment.getLocalPath() !=null && fta.attachment.getLocalStamp()!=null) { // open local file
        	// The refreshed file status updates the attachment's stamps, and its result is stored
        	// as iconLoaded.
        	fta.iconLoaded=FileAttachmentUtils.refreshFileStatus(fta.attachment, userPreferences.getUserLocalMachineCode(),
        										getLocalDirectory(false), application,false,true);
    		if (!fta.attachment.isUpToDate()) {
        		// An out-of-date local link to a linkable server file has its attachment info
        		// saved with nulls, and the call repeats with download disallowed and MODE_SAVE.
        		// The second call can only take the MODE_SAVE branch, so the recursion is one
        		// level deep.
        		if (fta.attachment.isOnServer() && fta.attachment.isLinkable()) {
    	        	FileAttachmentUtils.saveAttachmentInfo(fta.attachment, application,
    	        			userPreferences.getUserLocalMachineCode(), null, null, 0, 0, false, false);
    	        	tableModel.fireTableDataChanged();
    				UVCLogger.logInfo("Email file attachment local file link has a different version stamp than server: "+fta.attachment.getCode());
    				return prepareAndOpen(fta, false, MODE_SAVE, openMode2); //fall through to re-load file
        		}
        		else if (!fta.attachment.isOnServer() && !fta.attachment.getLocalStamp().equals(fta.attachment.getVersionStamp())) {
    				UVCLogger.logInfo("Email file attachment local file link has a different version stamp than owner: "+fta.attachment.getCode());
        		}
    		}
        	// When another user's newer version exists, the user is asked first; the
        	// FileActionHandler carries both modes so the chosen action can continue, and this
        	// call returns false.
        	if (fta.attachment.getOwnerUserCode()!=globalPool.getUserIDCode() &&
        		fta.attachment.getLocalStamp().before(fta.attachment.getVersionStamp())) {
    		    String messageText = LocaleUtils.getLocalizedString("Resources/LocaleInfo", "Newer_version_of_file_is_available._Would_you_like_to_update_local_file?");
    		    OptionDialogPane.showDialogOptions(this, messageText, LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "Warning"), // title
    					0, 3, 1, new FileActionHandler(this, openMode, openMode2, fta), true);
        		return false;
    		}
        	else if (fta.attachment.getOwnerUserCode()==globalPool.getUserIDCode() &&
	    			 fta.attachment.isOnServer() &&
        			 fta.attachment.getLocalStamp().before(fta.attachment.getServerStamp())) {
    		    String messageText = LocaleUtils.getLocalizedString("Resources/LocaleInfo", "Newer_version_of_file_is_available._Would_you_like_to_update_local_file?");
    		    OptionDialogPane.showDialogOptions(this, messageText, LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "Warning"), // title
    					0, 3, 1, new FileActionHandler(this, openMode, openMode2, fta), true);
        		return false;
        	}
	        // Only this branch can return true, when the local file exists.
	        return openLocalFile(fta, openMode2);
		}
        // download server file
		else if (openMode==MODE_SAVE) {
			if (fta.attachment.getServerFileCode()!=0) {
				downloadOrOpen(fta,MODE_SAVE,openMode2);
			}
			return false;
		}
		else { // attachment belongs to another user
   			// For another owner's file with no mode given, the download is saved first if a server
   			// file exists and uploads are allowed or the owner is offline. Otherwise the requested
   			// mode is passed through.
   			if (fta.attachment.getOwnerUserCode()!=globalPool.getUserIDCode()) {
				UserAvailabilityData data=application.getMessengerModule().getUserAvailability(fta.attachment.getOwnerUserCode(), 0, null);
				if (openMode==MODE_NONE &&	fta.attachment.getServerFileCode()!=0 &&
					    (userPreferences.isUploadAllowed(fta.attachment) ||
					     data.getOnlineStatus()==UserAvailabilityData.OnlineStatus.USEROFFLINE)) {
					downloadOrOpen(fta,MODE_SAVE,openMode2);
				}
				else {
					downloadOrOpen(fta,openMode,openMode2);
				}
				return false;
			}
			else if (fta.attachment.isOnServer()) {
				downloadOrOpen(fta,MODE_SAVE,openMode2);
			}
			else if (fta.attachment.getServerStamp()==null && (fta.attachment.getFlags()&0x20)>0) {
				UVCLogger.log(UVCLogger.SEVERE_LEVEL, "FileAttachment with CopyParent flag set but hasn't been copied yet!");
				AttachmentSaver saveThread=new AttachmentSaver(application, userPreferences, null);
				if (saveThread.save(fta.attachment)) {
					downloadOrOpen(fta,MODE_SAVE,openMode2); // just save
				}
			}
			else {
				// Otherwise the link is treated as dead: outside the sandbox a dialog with a mode
				// 10 handler is shown, inside it only a warning.
				if (!application.isSandboxRestricted()) {
					String messageText = LocaleUtils.getLocalizedString("Resources/LocaleInfo", "Link_no_longer_valid");
		    		OptionDialogPane.showDialogOptions(this,messageText,
									LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "Info"),
									0, 3, 10, new FileActionHandler(this, 10, 0, fta), true);
				}
				else {
					OptionDialogPane.showDialogSimple(this, LocaleUtils.getLocalizedString("Resources/LocaleInfo", "Local_link_no_longer_available"),
											LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "Warning"),
													JOptionPane.WARNING_MESSAGE, false);
				}
			}
		}
		return false;
	}	
	/**
	 * The bar is added at the top on first use and validate lays it out at once.
	 */
	private void ensureMessageBar() {
        if (messageBar==null) {
        	messageBar=new TransferProgressPanel(application, userPreferences, compactMode);
    		add(messageBar, BorderLayout.NORTH);
    		messageBar.applyComponentOrientation(getComponentOrientation());
    		validate();
        }
	}
    /**
     * downloads the file with the given mode (save only or open when complete);
     * in the sandbox the download is requested through the browser handler
     */
    private void downloadOrOpen(final FileTransferNode fta, int openMode, int openIconSize) {
		// A row with a transfer already running is ignored, so one attachment never gets two
		// parallel downloads.
		if (fta.isActive()) {
			return;
		}
		// In the sandbox only attachments with a code, a server file code and a server stamp are
		// handled; all others return silently. The download goes through the browser with a random
		// key below 999999.
		if (application.isSandboxRestricted()) {
			if (fta.attachment.getCode()!=0 && 
				fta.attachment.getServerFileCode()!=0 && fta.attachment.getServerStamp()!=null) { // file has been uploaded to the server
				if (!listeningToMessenger) {
					application.addMessengerListener(this);  //note this listener is shared
					listeningToMessenger=true;
				}
				// download file to browser
				String newKey;
				SecureRandom rndKey = new SecureRandom();
				newKey = Integer.toString(rndKey.nextInt(999999));	//generate a random key for each message
				try {
					// If the browser handler fails, the error is logged and the key is not
					// recorded or sent.
					application.getBrowserHandler().downloadFile(newKey);
				} catch (Throwable throwable) {
		            UVCLogger.logException(throwable, null, true);
					return;
				}
				uploadKeys.add(newKey);
	            // The request lists, in order and separated by carriage returns after the "V1"
	            // tag: the key, the file name, the attachment code, the owner user code, the owner
	            // type and the owner id. It is encrypted for the current user before being sent.
	            StringBuilder msgText = new StringBuilder("V1\r").append(newKey).append('\r')
	            					 .append(fta.attachment.getFileName()).append('\r')
	            					 .append(fta.attachment.getCode()).append('\r')
	            					 .append(fta.attachment.getOwnerUserCode()).append('\r')
	            					 .append(ownerType).append('\r')
	            					 .append(ownerId);
	            String encryptedData = Message.encryptText(msgText.toString(), globalPool.getUserIDCode(),
	            		0, 4);
	
	    		application.getMessengerModule().sendMessageCmd(309378, 355,
	    				MessengerModuleInterface.MessageFlags.ENCRYPTEDREALTIMESERVER, MessengerModuleInterface.MessageStatus.DEFAULT,
	    				"", encryptedData, null, 0, true);
			}
			return; 
		}
		else if (openMode==MODE_SAVE && fta.attachment.getCode()!=0 &&
				 fta.attachment.getServerFileCode()!=0 && fta.attachment.getServerStamp()==null) {
			FileAttachmentUtils.refreshAttachmentFromDb(fta.attachment, application, false); // sanity check for server stamp
			if (fta.attachment.getServerStamp()==null) {
				String messageText = LocaleUtils.getLocalizedString("Resources/LocaleInfo", "ServerCopyNotYetAvailable");
				if (application.getMessengerModule().getUserAvailability(fta.attachment.getOwnerUserCode(), 0, null).getOnlineStatus()!=UserAvailabilityData.OnlineStatus.USEROFFLINE) {
					prepareAndOpen(fta, false, MODE_OPEN, openIconSize);
				}
				else {
					OptionDialogPane.showDialogSimple(this, messageText,
							LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "Warning"),
									JOptionPane.WARNING_MESSAGE, false);
				}
				return;
			}
		}
		ensureMessageBar();
        // The user must choose a location when prompting is on for owner types other than 100, on
        // a shared computer, or when no local files path is set. The handler mode is 12 for save
        // and 11 for open.
        if (
        	(fta.attachment.getOwnerType()!=100 && userPreferences.promptForLocation) ||
        	userPreferences.isSharedComputer() ||
        	userPreferences.localFilesPath==null) {
            // get user to select a path before saving
        	FileChooserFacade fileChooser=FileChooserFacade.getInstance(this,false, getLocalDirectory(true));
        	fileChooser.setSelectedFile(fta.attachment.getLocalPath() != null ?
       							   new File(fta.attachment.getLocalPath()) :
       							   new File(fta.attachment.getFileName()));
			
        	fileChooser.setDialogTitle(LocaleUtils.getLocalizedString("Resources/LocaleInfo", "Select_Directory_Title"));
        	fileChooser.addActionListener(new FileActionHandler(this, (openMode==MODE_SAVE) ? 12 : 11,
							 openIconSize, fta ));
        	fileChooser.showUVCSaveDialog(application.getDesktopExtensions().getGlassPaneParent(this), true);
		}
		else {
       	    // The final open action is stored on the node; refreshScreen later reads it to open
       	    // the file once the transfer finishes.
       	    fta.iconSize=openIconSize;
			String filePath=fta.attachment.getLocalPath();
			// Without a local path, a unique file name is created in the local directory and flag
			// 16 is added to the attachment.
			if (filePath == null)  {
	        	filePath=FileUtils.createUniqueFile(getLocalDirectory(false), fta.attachment.getFileName(), true).getAbsolutePath();
	        	fta.attachment.addFlags(16);
	    	}
		    // Starts the transfer in the progress bar, with the boolean telling it whether the
		    // transfer is save only.
		    messageBar.start(fta, openMode==MODE_SAVE, false, filePath);
		}
	}
    /**
     * If the local file is gone, the link is reset, the row repaints and the user's own files are
     * fetched again through prepareAndOpen; other owners' files only produce a warning, and false
     * is returned. An existing file returns true and is opened unless the mode is MODE_NONE, which
     * emailFiles uses as an existence check.
     */
    boolean openLocalFile(FileTransferNode fta, int openMode) {
        File localLoc=new File(fta.attachment.getLocalPath());
        // if the local file is gone reset the link and re-load from server as necessary
        if (!localLoc.exists()) {
        	FileAttachmentUtils.saveAttachmentInfo(fta.attachment, application,
        			userPreferences.getUserLocalMachineCode(), null, null, 0, 0, true, false);
        	tableModel.fireTableDataChanged(); // force row to re-render
   			if (fta.attachment.getOwnerUserCode()==globalPool.getUserIDCode()) {
   				prepareAndOpen(fta, false, MODE_NONE, MODE_NONE);
   			}
   			else  {
   				String messageText= LocaleUtils.getLocalizedString("Resources/LocaleInfo", "Local_link_no_longer_available");
   				OptionDialogPane.showDialogSimple(this, messageText,
         					LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "Warning"),
         					JOptionPane.WARNING_MESSAGE, false);
   			}
        	return false;
        }
        else if (openMode!=MODE_NONE) {
			openFileAsync(localLoc, fta.attachment, openMode, table, userPreferences, application);
        }
		return true; //allow process to continue
    }
	/**
	 * runs in separate thread so these operations do not 
	 * lock up the event queue thread
	 */
	public static void openFileAsync(final File localLoc, final Attachment fa,
			final int openMode, final JComponent component, final UserPreferences userPreferences, final AbstractApplication application) {
		// The wait cursor is set on the given component before the task starts; the runner is
		// created with true and the task, and no reference to it is kept.
		component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		SwingUpdateTask task=new OpenFileTask(openMode, application, localLoc, fa, userPreferences, component);
		new SwingUpdateRunner(true, task);
	}
    private void emailFiles() { 
    	FileTransferNode fta;
    	FileTransferNode[] rows=getSelectedRows();
		if (rows.length==0) return;

		// A single file is handled by prepareAndOpen with mode 3.
		if (rows.length==1) {
			prepareAndOpen(rows[0], true, MODE_NONE, 3);
			return;
		}
		// combine all files
		ArrayList locations=new ArrayList();
		// For several files, each one is checked with MODE_NONE and only those confirmed on disk
		// are collected.
		for (int i=0; i<rows.length; i++) {
			fta=rows[i];
			if (prepareAndOpen(fta, true, MODE_NONE,MODE_NONE)){
				locations.add(new Attachment(fta.attachment.getFileName(), fta.attachment.getLocalPath(), userPreferences.serverUserIDCode));
			}
		}
		// The compose window opens only if every selected file was confirmed; one missing file
		// cancels the email.
		if (locations.size()==rows.length) { //verify all were added
			application.getBrowserHandler().sendMail(null,new ArrayList(),"","",locations,true,false); //open mail compose
		}
    }

	/**
	 * Matches the same object, or the same nonzero code. Only the first match is removed, and its
	 * entry in copiedAttachments is dropped with it.
	 */
	public boolean removeAttachment(Attachment deleteAtt) {
		for (Iterator iter=tableModel.getRows().iterator(); iter.hasNext();) {
			FileTransferNode pair=(FileTransferNode)iter.next();
			if (pair.attachment==deleteAtt || (deleteAtt.getCode()!=0 && deleteAtt.getCode()==pair.attachment.getCode())) {
				tableModel.removeRow(pair);
				if (copiedAttachments!=null) {
					copiedAttachments.remove(pair.attachment);
				}
				return true;
			}
		}
		return false;
	}
	public Attachment addAttachmentCopy(Attachment deleteAtt, int ownerRefCode) {
		Attachment copy=copyAttachment(deleteAtt, ownerRefCode);
		// The new row gets the panel's current read-only flag and counts as loaded.
		FileTransferNode pair=new FileTransferNode(copy, "", readOnly);
		pair.iconLoaded=true;
		tableModel.addRow(pair);
		return copy;
	}
	/**
	 * The copy is unsaved (code 0), belongs to the given owner and to the current user, and has no
	 * version stamp. For owner type 100 its flags are replaced by 16. A linkable server original
	 * then has 0x20 ORed in, and the pair is recorded as copy to original in copiedAttachments.
	 */
	private Attachment copyAttachment(Attachment fa, int ownerRefCode) {
		Attachment copy=new Attachment(fa, ownerType);
		if (ownerType==100) {
			copy.setFlags(16);
		}
		copy.setCode(0);
		copy.setOwnerId(ownerRefCode);
		copy.setOwnerUserCode(globalPool.getUserIDCode());
		copy.setLinkFlags(userPreferences.serverUserIDCode);
		copy.setVersionStamp((Date)null);
		if (fa.isLinkable() && fa.isOnServer()) {
			copy.setFlags(copy.getFlags()|0x20);
			if (copiedAttachments==null) {
				copiedAttachments=new HashMap(5);
			}
			copiedAttachments.put(copy, fa);
		}
		return copy;
	}

	/**
	 * Returns true when edits are allowed, false for owner type 100, and otherwise true as soon as
	 * any row is unsaved (code 0) or owned by the current user. An empty array returns false.
	 */
	final boolean canDeleteFilesOnly(FileTransferNode[] rows) {
    	if (allowEdits) {
    		return true;
    	}
    	if (ownerType==100) {
    		return false;
    	}
    	for (int i=0; i<rows.length; i++) { // returns true if at least one attachment can be deleted
	    	if (rows[i].attachment.getCode()==0 || rows[i].attachment.getOwnerUserCode()==globalPool.getUserIDCode()) {
	    		return true;
	    	}
		}
    	return false;
    }
    private void removeSelected() {
    	FileTransferNode fta;
    	FileTransferNode[] rows=getSelectedRows();
        if (rows.length == 0)
            return;
        // A cell edit is cancelled first, so no pending edit is written to a row that is about to
        // be removed.
        if (table.isEditing()) {
        	table.getCellEditor().cancelCellEditing();
        }
        boolean hasLocalCopies=false, unsavedFiles=false;
        // Both flags below are computed over the whole selection before unsaved rows are removed.
        boolean fullDelete=canDeleteFilesOnly(rows);
        for (int i=0; i<rows.length; i++) {
			fta=rows[i];
			if (fta.attachment.getLocalPath()!=null) {
				hasLocalCopies=true;
			}
	        if (fta.attachment.getCode()==0) {
	        	unsavedFiles=true;
	        }
        }
        // Rows with code 0 were never saved, so they are dropped without asking. The saved rows
        // that remain are collected in unsavedRows and are the only ones that reach the dialog.
        if (unsavedFiles) { // remove these files immediately since they were never saved
        	ArrayList unsavedRows=new ArrayList(rows.length);
        	for (int i=0; i<rows.length; i++) {
				FileTransferNode node=rows[i];
	        	if (node.attachment.getCode()==0) {
	        	    tableModel.removeRow(node);
	        	}
	        	else {
					unsavedRows.add(node);
	        	}
			}
        	if (unsavedRows.isEmpty()) {
        		return; //exit if everything has been removed
        	}
        	rows=(FileTransferNode[])unsavedRows.toArray(new FileTransferNode[unsavedRows.size()]);
        }
		// Asks for confirmation when a full delete is allowed or local copies exist. A delete
		// restricted to links preselects the local-copy checkbox, and the checkbox is shown only
		// when local copies exist.
		if (fullDelete || hasLocalCopies) {
	    	LocalizedCheckBox chkDeleteLocalCopy=new LocalizedCheckBox(LocaleUtils.getLocalizedString
								("Resources/LocaleInfo","DeleteFileCopy"));
	        String messageText;
	        if (fullDelete) {
		        messageText = LocaleUtils.getLocalizedString
								("Resources/LocaleInfo","Are_you_sure_you_want_to_remove_file_attachment?");
	        }
			else {
		        messageText = LocaleUtils.getLocalizedString
								("Resources/LocaleInfo","Are_you_sure_you_want_to_remove_file_attachment_link?");
				chkDeleteLocalCopy.setSelected(true);
			}
		    Object pane=messageText;
		    if (hasLocalCopies) {
			    pane=new Object[] { messageText, chkDeleteLocalCopy };
		    }
		    OptionDialogPane.showDialogOptions(this, pane, LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "Info"), // title
			    				   0, 3,
			    				   fullDelete ? 2 : 3,
								   new FileActionHandler(this, rows, chkDeleteLocalCopy), true);
    	}
    	else {
	        // Otherwise only a warning is shown and the saved rows stay.
	        String messageText=LocaleUtils.getLocalizedString("Resources/LocaleInfo", "FileAttachmentRemoveWarning");
	        OptionDialogPane.showDialogSimple(this, messageText, LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "Warning"),
						0, false);
    	}
    }

    private void showProperties() {
			FileTransferNode[] rows=getSelectedRows();
			if (rows.length==0) return;
			BaseDialog dlg;
			// Opens one non-modal 400 by 500 properties dialog for each selected row, centered on
			// screen.
			for (int i=0; i<rows.length; i++) {
				FileTransferNode fta=rows[i];
				FilePropertiesPanel propPanel = new FilePropertiesPanel(fta.attachment, application);
				dlg = new BaseDialog(OptionDialogPane.getFrameForComponent(this), false, propPanel,
						fta.attachment.getFileName()+' '+ LocaleUtils.getLocalizedString("Resources/LocaleInfo","Properties"), null, DialogButtonType.CLOSE);
				dlg.setSize(400,500);
				SwingHelper.centerWindow(dlg, false,true); // locate on screen
				dlg.setVisible(true);
			}
    }
	/**
	 * The limit comes from the user preferences for this owner type and file name.
	 */
	public int getAllowedSize(String filename) {
		return userPreferences.selectFileStoreCodeFor(ownerType, filename, true);
	}
	/**
	 * With showError set, relate type 100 is also rejected; a null name always fails.
	 */
	public boolean isAllowedAttachment(String filename, int relateType, boolean showError) {
		if (showError) {
	        return relateType != 100 && filename != null;
		}
		else {
	        return filename != null;
		}
	}
	/**
	 * File.length is 0 for an empty file and also for a file that does not exist, so both are
	 * rejected with the same dialog.
	 */
	public boolean validateFile(File file) {
		// rejects empty files
		if (file.length()==0) {
	        OptionDialogPane.showDialogSimple(this, LocaleUtils.getLocalizedString("Resources/LocaleInfo", "InvalidAttachment"),
							LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "Warning"), 0, false);
			return false;
		}
		return true;
	}
	
	/**
	 * add file and display its version (i.e. filename=MyFile.doc, version=MyFile.doc - 1.0)
	 */
	public boolean addFile(File file, boolean miniMode) { 
		// For "MyFile.doc" the attached name is "MyFile.doc" and the version is "MyFile.doc -
		// 1.0".
		return addFileWithName(file, file.getName(), file.getName()+" - 1.0", miniMode);
	}
	public boolean addFileWithName(File file, String attachedName, String version, boolean miniMode) { 
	    // The path is captured before a shortcut is resolved, so duplicate checks and the stored
	    // local path use the shortcut's path, while validation and file size use the target file.
	    String filename=file.getAbsolutePath();
		if (FileUtils.isShortcut(file)) {
			file=FileUtils.resolveShellLink(file);
			if (file==null) {
	        	OptionDialogPane.showDialogSimple(this, LocaleUtils.getLocalizedString
                       ("Resources/LocaleInfo", "AttachShortcutFailed"),
						LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "Warning"),
						0, false);
				return false;
			}
		}
		Attachment data;
		for (Iterator iter=tableModel.getRows().iterator(); iter.hasNext();) {
			FileTransferNode pair=(FileTransferNode)iter.next();
			// A path already in the table returns true without adding a row, so callers such as
			// inlineImagesToCid still treat it as attached.
			if (filename.equals(pair.attachment.getLocalPath())) {
				return true; // pass through already added files
			}
		}
		if (!validateFile(file)) {
			return false;
		}
		int flags=0;
		// The store code is always 16, and mini mode ORs the value 20 into the flags.
		int fileStoreCode=16;
		if (miniMode) {
			flags|=20;
		}
        // The attachment is new (code 0) and owned by the current user. Both of its dates are the
        // file's version date, and its size limit comes from getAllowedSize.
        data=new Attachment(0, ownerType, ownerId, version, attachedName,
        		file.length(), FileAttachmentUtils.getFileVersionDate(file),
        		fileStoreCode, getAllowedSize(filename),null,filename, globalPool.getUserIDCode(),
				FileAttachmentUtils.getFileVersionDate(file), 0, flags);
		// add to dropped attachments list
        FileTransferNode pair=new FileTransferNode(data, "", readOnly);
        pair.iconLoaded=true;
        tableModel.addRow(pair);
		return true;
	}

    /**
     * Outside the sandbox a multi-select open dialog with a mode 13 handler is shown. Inside it, a
     * random key is recorded before the browser upload is requested, and the messenger listener is
     * registered only after that request succeeds.
     */
    private void showAttachDialog(ActionEvent e) {
        FileChooserFacade fileChooser;
        ActionListener actionHandler;
        
		if (!application.isSandboxRestricted()) {
        	fileChooser=FileChooserFacade.getInstance(this, true);
        	fileChooser.setMultiSelectionEnabled(true);
        	actionHandler=new FileActionHandler(this, 13, 0, null);
        	fileChooser.addActionListener(actionHandler);
        	fileChooser.showUVCOpenDialog(application.getDesktopExtensions().getGlassPaneParent(this));
		}
		else {
				String newKey;
				SecureRandom rndKey = new SecureRandom();
				try {
					newKey = Integer.toString(rndKey.nextInt(999999));	//generate a random key for each message
					uploadKeys.add(newKey);
					UVCLogger.logInfo("Generated Key: "+newKey);
					application.getBrowserHandler().uploadFile(newKey);
			        if (!listeningToMessenger) {
			        	application.addMessengerListener(this);
			        	listeningToMessenger=true;
			        }
				} catch (Throwable throwable) {
                    UVCLogger.logException(throwable, null, true);
				}
		}
    }

   	/**
	 * handles the file uploaded notification for files uploaded through the browser handler
   	 */
	public void newMessage(MessengerMessageInterface args, String message, byte[] blobMessage) {
		// Only command 350 is handled. The message is decrypted for the current user and split on
		// carriage returns: field 1 is the key, field 2 the file name and field 3 the size.
		if (args.getCmd()==350) {
			 if (!showActions) {
				 return;
			 }
		     String decryptedMessage = Message.decryptText(message, globalPool.getUserIDCode(), 0,
		    		 128);
		     UVCLogger.logInfo("MSGCMDFILEUPLOADEDTOWEBSERVER response received: "+decryptedMessage);
		     String[] messageItems = StringUtils.split(decryptedMessage,'\r');
		     // An unknown key is logged and ignored, so only uploads requested by this panel add
		     // rows.
		     if (!uploadKeys.contains(messageItems[1])) {
		    	 UVCLogger.logInfo("Invalid MSGCMDFILEUPLOADEDTOWEBSERVER Key: "+messageItems[1]);
		    	 return;
		     }
		     int flags=0;
			if (ownerType==100) {
				flags=16;
			}
			 long filesize=Long.parseLong(messageItems[3]);
			 // A file too large for the store is logged and dropped without adding a row.
			 if (!userPreferences.canStoreFile(filesize,  ownerType, true)) {
		    	 UVCLogger.logInfo("MSGCMDFILEUPLOADEDTOWEBSERVER failed. File size too big: "+messageItems[3]);
		    	 return;				 
			 }
			 // The new attachment has no local path, uses the current time as its version date and
			 // owner type 100 gives it flags 16. The node's description holds the upload key.
			 Attachment data=new Attachment(0, ownerType, ownerId, messageItems[2]+" - 1.0", messageItems[2], filesize,
					 Calendar.getInstance().getTime(), flags, userPreferences.serverUserIDCode, null, null, globalPool.getUserIDCode(), null, 0, 0);
			 data.setVersionStamp(data.getVersionStamp());
			 FileTransferNode pair=new FileTransferNode(data, "", readOnly);
			 pair.iconLoaded=true;
			 pair.description=messageItems[1];
	         tableModel.addRow(pair);
		}
	}
	public void newChatlineMessage(MessengerMessageInterface args, String message) {
		return;
	}
	public void newIMPresenceMessage(MessengerMessageInterface args, String message) {
		return;
	}
	public void reconnectNotify() {
		// do nothing
	}
	public void onWorkingOfflineOnline(boolean offline) {
		// do nothing
	}

	/**
	 * returns true if any content has been loaded, added or removed
	 */
	public boolean hasAttachments() {
		// Returns true if any row counts as loaded or is unsaved, or if rows were removed since
		// loading.
		for (Iterator iter=tableModel.getRows().iterator(); iter.hasNext();) {
			FileTransferNode ftn=(FileTransferNode)iter.next();
			if (ftn.iconLoaded || ftn.attachment.getCode()==0) {
				return true;
			}
		}
		return (tableModel.removedRows.size()>0);
	}
	/**
	 * ensure path or code is not null before creating an email or saving
	 */
	public boolean validatePaths(boolean localPathAllowed, boolean showError) {
		// Fails at the first row without a local path when local paths are not allowed. When they
		// are allowed, a row without a local path fails only if it is neither on the server nor
		// flagged 0x20.
		for (Iterator iter=tableModel.getRows().iterator(); iter.hasNext();) {
			FileTransferNode ftn=(FileTransferNode)iter.next();
			if (ftn.attachment.getLocalPath()==null &&
					(!localPathAllowed || (!ftn.attachment.isOnServer() && (ftn.attachment.getFlags()&0x20)<=0))) {
				// The error is shown in a later event and the method returns false at once.
				if (showError) {
					SwingHelper.updateComponentLater(this, "Attachment path is not valid for: "+ftn.attachment.getFileName(), 
							LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "Error"), JOptionPane.ERROR_MESSAGE);
				}
				return false;
			}
		}
		return true;
	}
	/**
	 * deletes all temporary copies of local email files
	 */
	private void deleteTempFiles() {
		// Each temp file is deleted and the map is emptied; with no map there is nothing to do.
		if (tempFiles==null) {
			return;
		}
		for (Iterator iter=tempFiles.values().iterator(); iter.hasNext();) {
			File file=(File)iter.next();
			file.delete();
		}
		tempFiles.clear();
	}
	/**
     * copies the user's local email files to temporary files
	 */
	private boolean prepareCopies() {
		// copies ensure the files are not overwritten or deleted by the user before upload
		for (Iterator iter=tableModel.getRows().iterator(); iter.hasNext();) {
			FileTransferNode ftn=(FileTransferNode)iter.next();
			// Only rows owned by the current user, with owner type 100, needing a local copy and
			// without the 0x20 copy flag get a temp copy.
			if (ftn.attachment.getOwnerUserCode()==globalPool.getUserIDCode() && ownerType==100 &&
				 ftn.attachment.needsLocalCopy() && (ftn.attachment.getFlags()&0x20)==0) {
				File temp=null;
				try {
					temp=File.createTempFile(ftn.attachment.getFileName(), ".tmp", new File(FileUtils.getTempDir()));
				} catch (Throwable t) {
					UVCLogger.logException(t, null, true);
					// A failure to create the temp file is logged but still returns true, so the
					// commit goes on without that copy.
					return true;
				}
				// A failed copy shows an error later, deletes the partial temp file and returns
				// false, which makes commit fail.
				if (!FileUtils.copyFile(new File(ftn.attachment.getLocalPath()), temp)) {
					String errorMsg=LocaleUtils.getLocalizedString("Resources/LocaleInfo", "FileCopyFailed")+' '+
								ftn.attachment.getLocalPath();
		    	   	SwingHelper.updateComponentLater(this, errorMsg, LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "Error"), 
                			JOptionPane.ERROR_MESSAGE);
					temp.delete();
					return false;
				}
				// The temp copy gets the attachment's version stamp as its modified time; this
				// requires the row to have a version stamp.
				temp.setLastModified(ftn.attachment.getVersionStamp().getTime()); // ensure stamps are the same date when they are first uploaded
				if (tempFiles==null) {
					tempFiles=new ArrayMap();
				}
				// Copies are keyed by attachment so the upload can find the copy for each row.
				tempFiles.put(ftn.attachment, temp);
			}
		}
		return true;
	}
	public void setSaveInProgress(boolean inProgress) {
		saveInProgress=inProgress;
	}
    /**
     * stops editing; if commitAll is set the attachments are saved,
     * otherwise the storage quota is checked and local copies are prepared
     */
    public boolean commit(boolean commitAll) {
    	// An open edit is stopped, which keeps the typed value, so it reaches the model before
    	// saving or checking.
    	if (table.isEditing()) {
    		table.getCellEditor().stopCellEditing();
    	}
    	// commit(true) starts the save. commit(false) checks the quota, then clears the old temp
    	// copies before making new ones outside the sandbox.
    	if (commitAll) {
    		saveAttachments(saveInProgress);
    	}
    	else if (checkStorageQuota(true)) {
    		if (!application.isSandboxRestricted()) {
    			deleteTempFiles();
    			return prepareCopies();
    		}
    		// nothing more to do file upload is asynchronous if in the sandbox
    	}
    	else {
    		return false;
    	}
		return true;
    }

    /**
     * saves the header state and cleans up
     */
    public void close() {
		// Header state is saved only in full table mode; compact layouts are not written back
		// here.
		if (!compactMode) {
			tableHeader.saveState();
		}
		cleanup();
    }

    /**
     * removes messenger and table listeners and deletes temp files
     */
    public void cleanup() {
       // Registrations are removed and both flags reset, so a later tableChanged or download can
       // register again.
       if (listeningToTable) {
       		userPreferences.removeFileRefreshListener(this);
       }
       if (listeningToMessenger) {	
       		application.removeMessengerListener(this);
        }
        listeningToMessenger=false;
        listeningToTable=false;
        if (messageBar != null) {
        	// Cancels any running transfer and drops the bar; it is rebuilt on demand by
        	// ensureMessageBar.
        	messageBar.cancel();
        	messageBar=null; // release callback data and gc
        }
        deleteTempFiles();
		for (Iterator iter=tableModel.getRows().iterator(); iter.hasNext();) {
			FileTransferNode node=(FileTransferNode)iter.next();
			// Unsaved rows with store flag 4 set have their local file deleted.
			if (node.attachment.getCode()==0 && (node.attachment.getStoreFlags()&4)>0) {
				new File(node.attachment.getLocalPath()).delete();
			}
		}
    }
    
	public boolean checkStorageQuota(boolean upgrade) {
		// Adds up only unsaved rows that have a server file code. If that sum is 0 the check
		// passes without consulting the quota.
		int totalSize=0; // calculate total size, determine if storage quota has been exceeded
		for (Iterator iter=tableModel.getRows().iterator(); iter.hasNext();) {
			FileTransferNode node=(FileTransferNode)iter.next();
			if (node.attachment.getCode()!=0 || node.attachment.getServerFileCode()==0) {
				continue;
			}
			totalSize+=node.attachment.getFileSize();
		}
		if (totalSize==0) {
			return true;
		}
		long storeUsed=userPreferences.getFileStoreSpaceUsed()+totalSize;
		long storeLimit=userPreferences.getFileStoreLimitOnServer();
		// Passes only strictly below the limit: 900 used plus 50 new against 1000 passes, while
		// 980 plus 50 gives 1030, which fails and, with upgrade set, offers an upgrade.
		if (storeUsed < storeLimit) {
		    return true;
		}
		if (upgrade) {
			userPreferences.showFileStoreUpgrade(storeUsed, storeLimit); // Upgrade account
		}
		return false;
	}
    /**
     * saves the attachments, in a background thread when called from the event thread;
     * the returned flag is signalled when done
     */
	public WaitableFlag saveAttachments(boolean throwCompletionEvent) {
		WaitableFlag completeFlag=new WaitableFlag();
		// With no rows and no removals, the flag is signalled at once and no task runs.
		if (tableModel.getRows().isEmpty() && tableModel.removedRows.isEmpty()) {
			completeFlag.signal();
			return completeFlag;
		}
		SwingUpdateTask task=new UploadTask(this, throwCompletionEvent, completeFlag);
		// From the event thread the save runs in the background pool. Otherwise the task runs in
		// the caller's thread and is then passed to runOnEventThread before returning.
		if (SwingUtilities.isEventDispatchThread()) {
		    application.getThreadPool().invokeInBackground(task);
		}
		else {
			task.run();
			SwingUpdateRunner.runOnEventThread(task); // synch'd
		}
		return completeFlag;
	}

	/**
	 * standard action handler fired on mouse commands and key presses
	 */
    public void actionPerformed(ActionEvent ae) {
		// Dispatches on the command string. "SaveAction" and "DownloadAction" both save the
		// selection, and unknown commands are ignored.
		String command=ae.getActionCommand();
		if       (command == "AttachAction")   showAttachDialog(ae);
		else if  (command == "DeleteAction")         removeSelected();
		else if  (command == "OpenAction")           openFile(false);
		else if  (command == "OpenWithAction")       openFile(true);
		else if  (command == "FolderAction")         openFolder();
		else if  (command == "PrintAction")          printFile();
		else if  (command == "SaveAction")           saveSelected();
		else if  (command == "SaveAllAction")        saveAll();
		else if  (command == "DownloadAction")       saveSelected();
		else if  (command == "EMailAction")          emailFiles();
		else if  (command == "PropertiesAction")     showProperties();
    }

	/**
	 * if true the doc can be dragged into the attachment panel
	 */
	public boolean isSupportedType(int type) {
		// Always returns false here.
		return false;
	}

	/**
	 * Does nothing until createToolBar has run. Button states follow only the lead selected row,
	 * with deletability checked for that row alone.
	 */
	final void updateActions() {
		if (toolBarHandler==null) {
			return;
		}
		int index=getSelectedIndex();
		FileTransferNode node=null;
		if (index>=0) {
			node=tableModel.getRow(index);
		}
		toolBarHandler.attachButton.setEnabled(showActions);
		toolBarHandler.updateButtonStates(node, tableModel.getRows(),
					node==null ? false : canDeleteFilesOnly(new FileTransferNode[] { node }));
	}

	public void valueChanged(ListSelectionEvent e) {
		// Waits for the selection to settle, so buttons update once per change.
		if (!e.getValueIsAdjusting()) {
			updateActions();
		}
	}

	private int getSelectedIndex() {
		return isTableMode()  ? table.getSelectedRow() : list.getSelectedIndex();
	}

	private int[] getSelectedIndices() {
		return isTableMode()  ? table.getSelectedRows() : list.getSelectedIndices();
	}

	/**
	 * Table mode is judged by whether the table card is visible.
	 */
	public boolean isTableMode() {
		return tablePanel.isVisible();
	}
	/**
	 * Requires an exact string match with a row's local path.
	 */
	final boolean containsPath(String path) {
		for (Iterator iter=tableModel.getRows().iterator(); iter.hasNext();) {
			FileTransferNode pair=(FileTransferNode)iter.next();
			if (path.equals(pair.attachment.getLocalPath())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * handles the 'delete' and 'enter' key commands
	 */
	public void keyPressed(KeyEvent e) {
		int key=e.getKeyCode();
		// Delete or backspace removes the selection unless the table's search popup is open;
		// consuming the key keeps the table from starting a cell edit.
		if (!((EnhancedTable)table).isSearchPopupShown() && SwingHelper.isDeleteOrBackspace(key)) {
			removeSelected();
			e.consume(); // otherwise cell is edited instead
		}
		else if (key==KeyEvent.VK_ENTER) {
			// Enter opens the selected file with a plain open and is consumed, so the table does
			// not move the selection.
			openFile(false);
			e.consume();
		}
	}
	public void keyTyped(KeyEvent e) {
	}
	public void keyReleased(KeyEvent e) {
	}
}
