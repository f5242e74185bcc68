/*
 * Saves the dialog's pending search view changes. run obtains the filter procedure (10 parameters)
 * and the rule procedure (9 parameters), writes each listed view with saveSearchView and each
 * deleted view that has an id with saveSearchViewRecord, and then closes both procedures. If
 * anything changed, it marks the local filter tables dirty and clears the cached group members in
 * the user preferences. runSwingUpdate asks the owner's refreshScreen for a normal refresh only
 * when run recorded a change.
 */
package app.contacts;

import app.attachments.LocalFilterQuery;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.ui.SwingUpdateTask;

class SearchViewSaveTask implements SwingUpdateTask {
  /**
   * Written in run and read in runSwingUpdate.
   */
  boolean changed;
  final SearchViewListDialog owner;
  
  SearchViewSaveTask(SearchViewListDialog owner) {
    this.owner = owner;
    changed = false;
  }
  
  @Override
  public void run() {
    RemoteProcedureInterface filterRP = 
        owner.globalPool.getRemoteProcedure(
            "GV_Filters_470", 10, null);         
    RemoteProcedureInterface filterDetailRP = 
        owner.globalPool.getRemoteProcedure(
            "GV_FilterRules_470", 9, null);      
                                               
    for (Object o : owner.tableModel.searchViews) {
      FilterData fdata = (FilterData) o;
      if (SearchViewListDialog.saveSearchView(fdata, 
          owner.globalPool.getUserIDCode(), 
          filterRP, filterDetailRP)) {
        changed = true;
      }
    }
    // Any deleted entry counts as a change, even one with id 0 that writes nothing.
    Object[] objs = owner.tableModel.deletedViews.toArray();
    if (objs.length > 0) {
      changed = true;
    }
    for (Object o : objs) {
      FilterData fdata = (FilterData) o;
      if (fdata.filterId != 0) {           
        SearchViewListDialog.saveSearchViewRecord(fdata, 
            owner.globalPool.getUserIDCode(), filterRP);
      }
    }
    // Both procedures are closed before the dirty marking and the cache clearing that follow.
    filterRP.close();
    filterDetailRP.close();   
    if (changed) {           
      LocalFilterQuery.markTablesDirty(owner.globalPool, 
          owner.globalPool.getUserIDCode());
      UserPreferences up = (UserPreferences) 
          owner.context.getUserPreferenceData();
      up.clearGroupMembers();
    }
  }
                                
  @Override
  public void runSwingUpdate() {
    if (changed) {
      owner.refreshScreen.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, 
          null);
    }
  }
}
