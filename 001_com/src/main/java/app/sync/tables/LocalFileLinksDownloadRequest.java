/*
 * Download handler for FileAttachmentLocalFileLinks that builds its five-parameter remote call
 * itself, stores it in syncProcedure and returns it.
 */
package app.sync.tables;

import app.localdb.LocalTableManager;
import app.localdb.SyncDatabaseObject;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.LocaleUtils;

import java.util.Date;

class LocalFileLinksDownloadRequest extends SyncDatabaseObject {
   final FileAttachmentLocalFileLinksTable table;

   LocalFileLinksDownloadRequest(FileAttachmentLocalFileLinksTable linksTable, String[] columnNames) {
      super(columnNames);
      this.table = linksTable;
   }

   @Override
   protected RemoteProcedureInterface createSyncProcedure(GlobalPoolInterface globalPool, int userCode, Date[] dateRange) {
      // The progress text is the localized Synchronizing word, a space and the table's display
      // name.
      this.syncProcedure = globalPool.getRemoteProcedure(this.tableInfo.getDownloadProcedureName(), 5, LocaleUtils.getString("Resources/LocaleInfo", "Synchronizing") + ' ' + this.tableInfo.getDisplayName());
      this.syncProcedure.setShowWarningMessage(false);
      this.syncProcedure.setParamValue(0, (short)0);
      this.syncProcedure.setParamValue(1, userCode);
      // Reads the local machine code from the user preferences. The cast requires the table
      // manager to be a LocalTableManager.
      this.syncProcedure.setParamValue(2, ((LocalTableManager)globalPool.getLocalDatabaseManager().getTableManager()).getApplication().getUserPreferenceData().getUserLocalMachineCode());
      // dateRange must hold at least two entries; the first and second become the last two
      // parameters.
      this.syncProcedure.setParamValue(3, dateRange[0], false);
      this.syncProcedure.setParamValue(4, dateRange[1], false);
      return this.syncProcedure;
   }
}
