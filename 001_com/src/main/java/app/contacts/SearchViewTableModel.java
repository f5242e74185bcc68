/*
 * Holds the search views behind the dialog's two-column table (name and type) and the views
 * removed since the dialog opened. loadData runs two LocalFilterQuery reads at once, views on the
 * calling thread and rules on a pool thread, joins them through a WaitableFlag, attaches each rule
 * to its view by ownerId and only then replaces the list. The row mutators and getValueAt are
 * synchronized on the model, and the same lock guards the list swap, so the dialog's edits and a
 * running load or save don't interleave inside those methods.
 */
package app.contacts;

import app.attachments.LocalFilterQuery;
import com.dorritix.WaitableFlag;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.columns.model.ColumnInfo;
import com.dorritix.utils.LocaleUtils;

import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

class SearchViewTableModel extends AbstractTableModel {
  /**
   * Raw list of FilterData in display order; SearchViewSaveTask saves every entry.
   */
  ArrayList searchViews;                  
  /**
   * Rows taken out by removeRow, kept so that SearchViewSaveTask can write them as deleted.
   */
  ArrayList deletedViews;                 
  final ColumnInfo[] columns;
  private boolean loaded;
  /**
   * Signalled by the pool thread that loads the rules; loadData waits on it before attaching them.
   */
  private final WaitableFlag waiter;               
  final SearchViewListDialog owner;
  
  SearchViewTableModel(SearchViewListDialog owner) {
    this.owner = owner;
    columns = new ColumnInfo[] {
        new ColumnInfo(null, 
           owner.bundle.getString("Search_View_Name"), 
           100, 
           JLabel.LEADING, 
           true), 
        new ColumnInfo(null, 
           owner.bundle.getString("Type"), 
           20, 
           JLabel.LEADING, 
           true), 
      };
    waiter = new WaitableFlag();
    loaded = false;                                      
    searchViews = new ArrayList();
    deletedViews = new ArrayList();                
  }                                                                       
  
  synchronized FilterData getSearchView(int row) {
    return (FilterData) searchViews.get(row);
  }
  
  synchronized void setSearchView(int row, 
      FilterData sr) {
    searchViews.set(row, sr);
    this.fireTableRowsUpdated(row, row);
  }
  
  synchronized void removeRow(int row) {
    deletedViews.add(searchViews.get(row));       
    searchViews.remove(row);
    this.fireTableRowsDeleted(row, row);
  }
  
  /**
   * Appends a record with a sort order one above the current last row; for example, a last
   * sortOrder of 4 gives 5. When the list is empty, the record keeps its own sortOrder.
   */
  synchronized void addRow(FilterData rec) {
    if (searchViews.size() > 0) {                 
      rec.sortOrder = ((FilterData) 
          searchViews.get(searchViews.size() - 1)).sortOrder + 1;
    }
    searchViews.add(rec);
    int pos = searchViews.size();
    this.fireTableRowsInserted(pos - 1, pos - 1);
  }

  // Swaps two rows together with their sort orders.
  synchronized void moveRow(int row1, int row2) {
    FilterData re1 = (FilterData) searchViews.get(row2);
    int prevso = re1.sortOrder;
    FilterData re2 = (FilterData) searchViews.get(row1);
    re1.sortOrder = re2.sortOrder;
    re2.sortOrder = prevso;
    re2.modified = true;                  
    re1.modified = true;
    searchViews.set(row2, re2);
    searchViews.set(row1, re1);   
  }
  
  @Override
  public int getRowCount() {
    // The null check covers calls made before a list is in place.
    return (searchViews == null) ? 0 : searchViews.size();
  }
  
  @Override
  public int getColumnCount() {
    return columns.length;
  }
  
  @Override
  public String getColumnName(int colIdx) {
    return columns[colIdx].toString();
  }
  
  @Override
  public Class getColumnClass(int column){
    // The type is taken from row 0. With no rows, getValueAt returns "", so the class is String.
    return getValueAt(0, column).getClass();
  }
  
  @Override
  public boolean isCellEditable(int sRow, int sCol) {
    return sCol == 0;
  }
  
  @Override
  public synchronized Object getValueAt(int row, int col) {                                       
    int curRow = getRowCount();
    // Rows out of range give "", which covers a table asking for a row after the list has been
    // replaced by a shorter one.
    if ((row < 0) || (row >= curRow)) {
      return "";
    }
    FilterData fd = (FilterData) searchViews.get(row);
    switch (col) {
      case 0:                       
        return fd.name;
      case 1:
        // isRequired false is shown with the SearchView label, and true with the SearchFolder
        // label.
        if (!fd.isRequired()) {
          return LocaleUtils.getString(
              "Resources/LocaleInfo", "SearchView");
        }
        else {
          return LocaleUtils.getString(
              "Resources/LocaleInfo", 
              "SearchFolder");
        }
      default:
        return "";
    }
  }
  
  @Override
  public void setValueAt(Object value, int row, int col) {
    // Only the name column is written. An unchanged name leaves modified untouched, and a longer
    // name is cut to 50 characters; for example, 60 typed characters keep the first 50.
    FilterData fd = (FilterData) searchViews.get(row);
    switch (col) {   
      case 0:
        if (!value.toString().equals(fd.name)) {
          fd.modified = true;
          fd.name = value.toString();
          if (fd.name.length() > 50) {
            fd.name = fd.name.substring(0, 50);
          }
        }
        break;
    }
  }

  /**
   * Runs on a pool thread from SearchViewLoadTask and always returns 1.
   */
  int loadData() {                                       
    // The results are built in local lists and made visible only at the end, so the table never
    // shows a partly loaded list.
    ArrayList searchViewList = new ArrayList();
    ArrayList searchViewDetails = new ArrayList();
    ArrayList searchViewGroups = new ArrayList();
    // The rules are loaded in parallel with the search views.
    owner.context.getThreadPool().invokeInBackground(() -> {
      ResultSetInterface rs2 = 
          new LocalFilterQuery(
              1, 
              owner.globalPool.getUserIDCode(), 
              owner.searchContext.getCode(), 
              owner.context).getResult();
      if (rs2 != null) {
        while (rs2.moveNext()) {
          FilterRule ri = FilterRule.fromDbData(rs2);
          if (ri != null) {
            searchViewDetails.add(ri);    
          }
        }
        rs2.close();
      }
      waiter.signal();
    });
                                                         
    ResultSetInterface rs = new LocalFilterQuery(
        0, 
        owner.globalPool.getUserIDCode(), 
        owner.searchContext.getCode(), 
        owner.context).getResult();                             
    if (rs != null) {
      // Starts at -1 so the first row is never treated as a repeat. Each row is compared only with
      // the one before it; for example, sort orders 2, 2, 3 become 2, 3, 4, because the bumped 3
      // makes the next 3 a repeat as well.
      int lastSO = -1;
      while (rs.moveNext()) {
        FilterData fd = FilterData.fromDbRow(rs);
        if (fd != null) {                    
          // Every loaded view gets fresh, empty lists for removed rules and groups, which
          // saveSearchView and the editor then fill.
          fd.extraItems = new ArrayList();   
          fd.extraGroups = new ArrayList();  
          searchViewList.add(fd);            
          // A repeated sort order is bumped and marked for saving.
          if (fd.sortOrder == lastSO) {      
            fd.sortOrder++;
            fd.modified = true;              
          }
          lastSO = fd.sortOrder;
        }
      }
      rs.close();
    }
    // Blocks until the rule thread signals, or until the 30000 limit passed to waitFor is reached,
    // before the rules are attached.
    waiter.waitFor(30000);                   
                                              
    // Each view scans the full rule list, so a rule whose ownerId matches no loaded view is simply
    // not attached to anything.
    for (Object so : searchViewList) {        
      FilterData fd = (FilterData) so;
      for (Object oi : searchViewDetails) {
        FilterRule ri = (FilterRule) oi;
        if (ri.ownerId == fd.filterId) {
          fd.conditions.add(ri);
        }
      }
    }
                                   
    // The swap runs under the model's lock, so the synchronized accessors see either the whole old
    // list or the whole new one.
    synchronized(this) {                            
      searchViews = searchViewList;
    }                                
    return 1;                            
  }
}
