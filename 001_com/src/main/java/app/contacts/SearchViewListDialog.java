/*
 * Shows a dialog listing the user's search views for one search context, where rows can be added,
 * edited in a SearchViewDialog sheet, renamed in place, deleted and reordered. The constructor
 * starts a SearchViewLoadTask in the background to fill the shared SearchViewTableModel, and shows
 * a wait cursor until that task finishes. Changes stay in memory as modified flags, new zero ids
 * and the model's deleted list. They are written only when canShowSheet queues a
 * SearchViewSaveTask, which calls the static saveSearchView and saveSearchViewRecord methods here
 * with the remote procedures it obtains.
 */
package app.contacts;

import com.dorritix.WebDevAppBase;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.data.GroupFolderData;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.ui.EnhancedTable;
import com.dorritix.ui.LocalizedButton;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.TableEditorField;
import com.dorritix.table2.DialogButtonPanel;
import com.dorritix.columns.model.StyledTreeNode;
import com.dorritix.utils.LocaleUtils;

import resources.Messages;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

public class SearchViewListDialog extends SheetDialog implements ActionListener, ListSelectionListener {
  
  /**
   * Shared with the load and save tasks, which read its lists from the thread pool rather than the
   * Swing thread.
   */
  SearchViewTableModel tableModel;             
  /**
   * Supplies the user id code and the remote procedures the save task uses.
   */
  final GlobalPoolInterface globalPool;           
  final WebDevAppBase context;                         
  /**
   * Called by SearchViewSaveTask after a save that changed anything.
   */
  RefreshScreenInterface refreshScreen = null;     
  
  private final GroupFolderData[] folders;     
  private final StyledTreeNode filterData;                          
  private final RuleCellEditors dataFilter;     
  /**
   * Its code selects which search views the model loads, and it is copied into every new
   * FilterData.
   */
  final SearchViewType searchContext;                           
  /**
   * Used only for search views created with the New button.
   */
  private final String folderName;                       
  
  /**
   * Instance initializers run before the constructor body, so the bundle is ready when
   * initComponents and the table model's column setup read titles from it.
   */
  final ResourceBundle bundle = Messages.getBundle(
     "Resources/LocaleInfo");                            
  
  public SearchViewListDialog(Frame parent, boolean modal, 
      RuleCellEditors filter, SearchViewType searchContext, 
      String folderName, GroupFolderData[] folders, 
      StyledTreeNode filterData, RefreshScreenInterface refreshScreen, 
      WebDevAppBase context) {
    super(parent, modal);
    initComponents();
    this.context = context;
    this.refreshScreen = refreshScreen;
    this.dataFilter = filter;
    this.folders = folders;
    this.filterData = filterData;
    this.searchContext = searchContext;                          
    this.folderName = folderName;

    globalPool = context.getGlobalPool();
    // The model must exist before the load task starts, because the task reaches it through this
    // dialog's tableModel field.
    tableModel = new SearchViewTableModel(this);
    // The load task's runSwingUpdate sets the cursor back to null.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // The load may finish before or after the table gets its model, because the task fires
    // fireTableDataChanged on the model itself and any table using it redraws.
    context.getThreadPool().invokeInBackground(
        new SearchViewLoadTask(this));
    initComponents();

    table.setModel(tableModel);  

    EnhancedTable ht = (EnhancedTable) table;
    // The cast holds because initComponents always creates the table as an EnhancedTable.
    ht.applyColumnWidths(tableModel.columns);               

    TableEditorField tf = new TableEditorField(table);        
    DefaultCellEditor dfc = new DefaultCellEditor(tf);
    // One click starts editing, and only the name column gets this editor, which matches
    // isCellEditable allowing column 0 alone.
    dfc.setClickCountToStart(1);
    TableColumn nameColumn = table.getColumnModel().getColumn(0);
    nameColumn.setCellEditor(dfc);
    
    // These two labels come from the main package bundle, while the other texts come from this
    // dialog's bundle.
    deleteButton.setText(LocaleUtils.getString(
       "Resources/MainPackage/LocaleInfo", "Delete"));
    editButton.setText(LocaleUtils.getString(
       "Resources/MainPackage/LocaleInfo", "Edit"));           
    
    // Each command string is matched in actionPerformed to pick the handler.
    newButton.setActionCommand("NewAction");
    newButton.addActionListener(this);
    editButton.setActionCommand("EditAction");
    editButton.addActionListener(this);
    deleteButton.setActionCommand("DeleteAction");
    deleteButton.addActionListener(this);
    upButton.setActionCommand("UpAction");
    upButton.addActionListener(this);
    downButton.setActionCommand("DownAction");
    downButton.addActionListener(this);
    // Selection changes turn the row buttons on and off in valueChanged.
    table.getSelectionModel().addListSelectionListener(this);
                                      
    if (SwingHelper.isLargeFontScale()) {       
      tableScrollPane.setPreferredSize(new Dimension(600, 400));
    } 
    else {
      tableScrollPane.setPreferredSize(new Dimension(400, 250));
    }
                                            
    // Adds the dialog's bottom button row, with this dialog passed as its owner.
    getContentPane().add(new DialogButtonPanel(this, false),
        BorderLayout.SOUTH);     
                                        
    // pack has to follow the preferred size chosen above, or the window is sized without it.
    pack();                                            
    SwingHelper.centerWindow(this, true, true);             
  }
    
  /**
   * Builds the layout, with the table in the centre and the buttons on the east side; every button
   * except New starts disabled until a row is selected.
   */
  private void initComponents()
  {
    mainPanel = new JPanel();
    tableScrollPane = new JScrollPane();
    table = new EnhancedTable();
    eastPanel = new JPanel();
    buttonPanel = new JPanel();
    newButton = new LocalizedButton();
    deleteButton = new LocalizedButton();
    editButton = new LocalizedButton();
    arrowPanel = new JPanel();
    upButton = new LocalizedButton();
    downButton = new LocalizedButton();
    northPanel = new JPanel();
                                
    setTitle(bundle.getString("Search_Views"));

    mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 10));
    mainPanel.setLayout(new BorderLayout(0, 5));

    tableScrollPane.setViewportView(table);

    mainPanel.add(tableScrollPane, BorderLayout.CENTER);

    eastPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
    eastPanel.setLayout(new BorderLayout());

    // Four equal rows hold New, Delete, Edit and the panel with the two arrow buttons.
    buttonPanel.setLayout(new GridLayout(4, 1, 0, 5));

    newButton.setText(bundle.getString("New_Search_View"));
    buttonPanel.add(newButton);

    deleteButton.setEnabled(false);
    buttonPanel.add(deleteButton);

    editButton.setEnabled(false);
    buttonPanel.add(editButton);

    arrowPanel.setLayout(new GridLayout(1, 0));

    upButton.setIcon(new ImageIcon(getClass().
       getResource("/Icons/arrowup.gif")));
    upButton.setEnabled(false);
    arrowPanel.add(upButton);

    downButton.setIcon(new ImageIcon(getClass().
       getResource("/Icons/arrowdown.gif")));
    downButton.setEnabled(false);
    downButton.setHorizontalTextPosition(SwingConstants.LEFT);
    arrowPanel.add(downButton);

    buttonPanel.add(arrowPanel);

    eastPanel.add(buttonPanel, BorderLayout.NORTH);

    mainPanel.add(eastPanel, BorderLayout.EAST);

    getContentPane().add(mainPanel, BorderLayout.CENTER);
    getContentPane().add(northPanel, BorderLayout.NORTH);
  }
  
  /**
   * Accepting the sheet queues the background save of all pending changes and then closes; it
   * always returns true. setCancelable(true) sets the same flag that openEditor reads from
   * SearchViewDialog to decide whether to keep an editor's result.
   */
  @Override
  public boolean canShowSheet() {
    setCancelable(true);
    updateDecoration(); 
    close();            
    return true;        
  }
    
  private void onEditAction(ActionEvent e)
  {                                      
    openEditor(false);
  }
    
  /**
   * Removes the selected row from the model, which moves it to the deleted list for
   * saveSearchViewRecord. Does nothing when no row is selected.
   */
  private void onDeleteAction(ActionEvent e)
  {                                          
    int row = table.getSelectedRow();
    if (row < 0) {
      return; 
    }
    // An open edit is cancelled so its text isn't written into whatever row moves into this index
    // after the removal.
    if (table.isEditing()) {
      table.getCellEditor().cancelCellEditing();
    }
    tableModel.removeRow(row);           
  }
    
  private void onNewAction(ActionEvent evt)
  {                                                                                      
    openEditor(true);
  }
  
  /**
   * Opens SearchViewDialog as an attached, non-modal sheet, either for a new record or for the
   * selected row. The result is stored in the model only through the callback below.
   */
  private void openEditor(boolean newRecord) {
    if (table.isEditing()) {
      // Stopping the edit commits any name typed into the cell, so the FilterData handed to the
      // editor already includes it.
      table.getCellEditor().stopCellEditing();
    }
    int row = -1;
    FilterData fd;
    if (!newRecord) {
      row = table.getSelectedRow();  
      if (row < 0) {
        return; 
      }
      fd = new FilterData(tableModel.getSearchView(row));
    }
    else {                                         
      // A filterId of 0 marks the record as new, so saveSearchView inserts it and stores the
      // returned key.
      fd = new FilterData(0, 
          bundle.getString("New_Search_View"), searchContext, 
          folderName, 
          0, 1, true);                             
    }
    // The row index is fixed when the editor opens, because the lambda can only capture an
    // effectively final value.
    final int editRow = row;
    final SearchViewDialog svd = new SearchViewDialog(this, false, 
        fd, dataFilter, folders, filterData, context);
    Runnable rn = () -> {
        if (svd.isCancelable()) {                   
          FilterData fd1 = svd.getSearchData();
          // Forcing modified makes saveSearchView rewrite an existing view even if the editor left
          // the flag unset.
          fd1.modified = true;
          if (newRecord) {                         
            // addRow also gives the record a sort order one above the current last row.
            tableModel.addRow(fd1);
          }
          else {                                   
            // The row that was selected when the editor opened receives the result.
            int row1 = editRow;     
            tableModel.setSearchView(row1, fd1);
          }
        }
      };
    svd.showAttached(getRootPane(), rn, false);
  }
  
  // Writes a new or modified search view and its rules; returns true if anything was written.
  static boolean saveSearchView(FilterData fd, int usrIDCode, 
      RemoteProcedureInterface filterRP,
      RemoteProcedureInterface filterDetailRP) {
    boolean changed = false;              
    // Writes only when the view is new (id 0) or flagged modified. An unchanged, already stored
    // view writes nothing and returns false, and its rules and removals are skipped with it.
    if (fd.modified || (fd.filterId == 0)) {  
      changed = true;                      
      if (fd.filterId == 0) {               
        // Mode 0 is used for a new record, which is then run with executeSqlWithPKey; mode 1 is
        // used for an existing one, which is run with executeSql(2).
        filterRP.setParamValue(0, (short) 0);
      }
      else {
        filterRP.setParamValue(0, (short) 1);
      }
      filterRP.setParamValue(1, fd.filterId);
      filterRP.setParamValue(2, usrIDCode);
      filterRP.setParamValue(3, (short) 
          fd.operator.getCode());    
      filterRP.setParamValue(4, 0);        
      filterRP.setParamValue(5, fd.name);
      filterRP.setParamValue(6, fd.description);
      filterRP.setParamValue(7, (short) fd.sortOrder);
      filterRP.setParamValue(8, (short) fd.flags);
      // The stored flag is the inverse of visible: true is sent as 0 and false as 1.
      filterRP.setParamValue(9, 
          (fd.visible ? (short) 0 : (short) 1));
      if (fd.filterId == 0) {               
        // The new key is stored in fd before the rule loop, so each rule's parameter 3 carries the
        // parent id just created.
        fd.filterId = filterRP.executeSqlWithPKey();
      }
      else {
        filterRP.executeSql(2);
      }
      // Rules follow the same pattern as the view: id 0 means insert, and the modified flag means
      // update; any other rule is left as it is.
      for (FilterRule ri : fd.conditions) {
        if (ri.modified || (ri.id == 0)) {
          if (ri.id == 0) {                  
            filterDetailRP.setParamValue(0, (short) 0);
          }
          else {                             
            filterDetailRP.setParamValue(0, (short) 1);
          }
          filterDetailRP.setParamValue(1, ri.id);
          filterDetailRP.setParamValue(2, usrIDCode);
          filterDetailRP.setParamValue(3, fd.filterId);
          filterDetailRP.setParamValue(4, (short) 
              ri.fieldType);
          filterDetailRP.setParamValue(5, 
              ri.customFieldName);             
          filterDetailRP.setParamValue(6, 
              (short) ri.operator);            
          filterDetailRP.setParamValue(7, ri.value);
          filterDetailRP.setParamValue(8, (short) 
              0);                                
          // A new rule is inserted, and the key returned for it is stored as the rule's id.
          if (ri.id == 0) {            
            ri.id = filterDetailRP.executeSqlWithPKey();
          }
          else {
            filterDetailRP.executeSql(2);    
          }
        }
      }
      // extraItems holds rules removed from this view. A rule that was never stored (id 0) has no
      // row to remove, so it is skipped.
      for (FilterRule ri : (ArrayList<FilterRule>) fd.extraItems) {     
        if (ri.id == 0) {
          continue; 
        }
        // Mode 2 removes the rule
        filterDetailRP.setParamValue(0, (short) 2);
        filterDetailRP.setParamValue(1, ri.id);
        filterDetailRP.setParamValue(2, usrIDCode);
        filterDetailRP.setParamValue(3, ri.id);   
        filterDetailRP.setParamValue(4, (short) 0);
        filterDetailRP.setParamValue(5, (String) null);
        filterDetailRP.setParamValue(6, (short) 0);
        filterDetailRP.setParamValue(7, (String) null);
        filterDetailRP.setParamValue(8, (short) 0);
        filterDetailRP.executeSql(2);
      }                                      
    }                                        
    return changed;
  }  
  
   /**
    * Writes one deleted view: mode 2 with the hidden flag (1) in parameter 9. Returns false
    * without writing when filterId is 0, because such a view was never stored.
    */
   public static boolean saveSearchViewRecord(FilterData fd, 
       int usrIDCode, RemoteProcedureInterface filterRP) {
    boolean changed = false;              
    if (fd.filterId != 0) {               
      filterRP.setParamValue(0, (short) 2);
      filterRP.setParamValue(1, fd.filterId);
      filterRP.setParamValue(2, usrIDCode);
      filterRP.setParamValue(3, (short) fd.operator.getCode());
      filterRP.setParamValue(4, 0);           
      filterRP.setParamValue(5, fd.name);
      filterRP.setParamValue(6, fd.description);
      filterRP.setParamValue(7, (short) fd.sortOrder);
      filterRP.setParamValue(8, (short) fd.flags);
      filterRP.setParamValue(9, (short) 1);   
      filterRP.executeSql(2);                  
      changed = true;
    }
    return changed;
  }
  
  /**
   * Saving runs on the thread pool; SearchViewSaveTask reads tableModel's current lists when it
   * runs.
   */
  private void updateDecoration() { 
    context.getThreadPool().invokeInBackground(
        new SearchViewSaveTask(this));
  }                                              

  @Override
  public void actionPerformed(ActionEvent e) {
    // The command strings are the ones set in the constructor; any other command is ignored.
    String cmd = e.getActionCommand();
    if (cmd == "NewAction") {
      onNewAction(e);
    }
    else if (cmd == "EditAction") {
      onEditAction(e);
    }
    else if (cmd == "DeleteAction") {
      onDeleteAction(e);
    }
    else if (cmd == "UpAction") {
      onMoveUp(e);
    }
    else if (cmd == "DownAction") {
      onMoveDown(e);
    }  
  }
  
  /**
   * Moves the selected row down by one. Nothing happens with no selection or on the last row; for
   * example, with 3 rows a selection at index 2 returns at once.
   */
  private void onMoveDown(ActionEvent e) {
    int selrow = table.getSelectedRow();
    if ((selrow < 0) || 
        (selrow >= (tableModel.getRowCount() - 1))) {
      return;  
    }
    if (table.isEditing()) {
      table.getCellEditor().cancelCellEditing();
    }
    // moveRow swaps the rows and their sort orders but fires no event, so the update is fired here
    // for both rows.
    tableModel.moveRow(selrow, selrow + 1); 
    tableModel.fireTableRowsUpdated(selrow, selrow + 1);
    // The selection follows the moved row, so repeated clicks keep moving the same view.
    table.getSelectionModel().setSelectionInterval(selrow + 1, 
        selrow + 1);
  }                                       
    
  /**
   * Moves the selected row up by one, and does nothing for row 0 or when no row is selected. It
   * mirrors onMoveDown.
   */
  private void onMoveUp(ActionEvent e) {
    int selrow = table.getSelectedRow();
    if (selrow <= 0) {
      return;  
    }
    if (table.isEditing()) {
      table.getCellEditor().cancelCellEditing();
    }
    tableModel.moveRow(selrow, selrow - 1);  
    tableModel.fireTableRowsUpdated(selrow - 1, selrow);
    table.getSelectionModel().setSelectionInterval(
        selrow - 1, selrow - 1);
  }                                     

  /**
   * Enables all four row buttons whenever any row is selected. Up on the first row and Down on the
   * last stay enabled, but their handlers return without doing anything.
   */
  @Override
  public void valueChanged(ListSelectionEvent e) {
    // Intermediate events during a drag are ignored, so the buttons update once on the final
    // selection.
    if (e.getValueIsAdjusting()) {
      return;  
    }
    int row = table.getSelectedRow(); 
    deleteButton.setEnabled(row >= 0);
    editButton.setEnabled(row >= 0);
    upButton.setEnabled(row >= 0);
    downButton.setEnabled(row >= 0);
  }
  
  /**
   * The component fields are assigned in initComponents and used by the constructor and the
   * handlers.
   */
  private JPanel arrowPanel;
  private JButton downButton;
  private JButton upButton;
  private JScrollPane tableScrollPane;
  private JPanel northPanel;
  private JTable table;
  private JPanel eastPanel;
  private JButton editButton;
  private JButton deleteButton;
  private JPanel buttonPanel;
  private JButton newButton;
  private JPanel mainPanel;
  
}
