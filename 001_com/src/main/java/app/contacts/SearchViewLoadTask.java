/*
 * Loads the dialog's search views in the background: run calls the model's loadData, and
 * runSwingUpdate fires a full table refresh and resets the dialog's wait cursor.
 */
package app.contacts;

import com.dorritix.ui.SwingUpdateTask;

import java.util.ArrayList;

class SearchViewLoadTask implements SwingUpdateTask {
  final SearchViewListDialog owner;
  SearchViewLoadTask(SearchViewListDialog owner) {
    this.owner = owner;
    items = new ArrayList();
  }            
  
  ArrayList items;

  @Override
  public void run() {
    owner.tableModel.loadData();
  }
  
  @Override
  public void runSwingUpdate() {
    owner.tableModel.fireTableDataChanged();
    owner.setCursor(null);
  }
}
