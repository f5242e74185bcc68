/*
 * Sync handler that FileAttachmentsTable and its subclasses hand out for attachment rows. It
 * scopes updates, last-modified lookups and per-user deletes by ParentUserCode, because the key is
 * the pair (Code, ParentUserCode). When the sync replaces an attachment code, updateKey moves the
 * matching FileAttachmentLocalFileLinks rows to the new code, using a statement prepared in
 * openSyncCursor and released in closeResources. isReadyToSync purges attachments flagged Status
 * >= 128 batch by batch and drops the links left without an attachment.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

class FileAttachmentLocalFileLinksSync extends SyncDatabaseObject {
   /**
    * Prepared only after openSyncCursor gets a non-null cursor; updateKey relies on it being set.
    */
   protected PreparedStatement linksUpdateStatement = null;
   final FileAttachmentsTable table;

   FileAttachmentLocalFileLinksSync(FileAttachmentsTable attachmentsTable, String[] columnNames) {
      super(columnNames);
      this.table = attachmentsTable;
   }

   @Override
   protected void closeResources() {
      super.closeResources();

      try {
         if (this.linksUpdateStatement != null) {
            this.linksUpdateStatement.close();
         }
      } catch (Throwable ignored) {
         ;
      }

      this.linksUpdateStatement = null;
   }

   @Override
   protected ResultSet openSyncCursor(GlobalPoolInterface globalPool, Connection connection, SyncTable syncTable) throws SQLException {
      ResultSet resultSet = super.openSyncCursor(globalPool, connection, syncTable);
      if (resultSet == null) {
         return null;
      } else {
         // FileAttachmentCode is matched whatever the attachment's ParentUserCode, so links follow
         // any attachment row that carries the old code.
         this.linksUpdateStatement = connection.prepareStatement("UPDATE FileAttachmentLocalFileLinks SET FileAttachmentCode = ? WHERE FileAttachmentCode = ?");
         return resultSet;
      }
   }

   @Override
   protected int updateKey(long oldCode, long newCode, ResultSet resultSet, ResultSetInterface remoteResultSet) throws SQLException {
      int result = super.updateKey(oldCode, newCode, resultSet, remoteResultSet);
      // Example: old code 300 and new code 512 rewrite every link with FileAttachmentCode 300 to
      // 512. Equal codes leave the links alone.
      if (oldCode != newCode) {
         this.linksUpdateStatement.clearParameters();
         this.linksUpdateStatement.setInt(1, (int)newCode);
         this.linksUpdateStatement.setInt(2, (int)oldCode);
         this.linksUpdateStatement.executeUpdate();
      }

      return result;
   }

   @Override
   protected String buildAddOrUpdateQuery(boolean add) {
      // Inserts use the base query unchanged. Updates add ParentUserCode = userCode to the
      // condition, because Code alone does not identify a row.
      if (add) {
         return super.buildAddOrUpdateQuery(add);
      } else {
         return buildUpdateQuery(this.tableInfo.getTableName(), 0, null, "ParentUserCode = " + this.userCode);
      }
   }

   @Override
   protected int readCount(ResultSet resultSet) throws SQLException {
      return resultSet.getInt(6);
   }

   @Override
   protected String buildLastModifiedQuery() {
      // Example: for table ContactFileAttachments and userCode 17 this yields SELECT
      // LastModifiedDate FROM ContactFileAttachments WHERE ParentUserCode = 17 AND Code = ?, with
      // Code bound later.
      return "SELECT LastModifiedDate FROM " + this.tableInfo.getTableName() + " WHERE ParentUserCode = " + this.userCode + " AND Code = ?";
   }

   @Override
   public boolean deleteUserRows(Connection connection, SyncTable syncTable, int userCode) throws SQLException {
      Statement statement = connection.createStatement();
      Throwable primaryError = null;

      try {
         // Removes every row owned by the given parent user, in whichever attachment table the
         // SyncTable names.
         statement.executeUpdate("DELETE FROM " + syncTable.getTableName() + " WHERE ParentUserCode = " + userCode);
      } catch (Throwable error) {
         primaryError = error;
         throw error;
      } finally {
         if (statement != null) {
            if (primaryError != null) {
               try {
                  statement.close();
               } catch (Throwable closeError) {
                  primaryError.addSuppressed(closeError);
               }
            } else {
               statement.close();
            }
         }

      }

      return true;
   }

   // Removes attachments flagged as deleted in batches, together with their local file links.
   @Override
   public boolean isReadyToSync(Connection connection, SyncTable syncTable, int userCode) throws InterruptedException, SQLException {
      Statement deleteStatement = connection.createStatement();
      Throwable deleteError = null;

      try {
         Statement queryStatement = connection.createStatement();
         Throwable queryError = null;

         try {
            while(true) {
               // Each pass re-reads the flagged codes, so rows deleted in the previous pass are
               // not listed again. An empty list ends the loop.
               String codeList = FileAttachmentsTable.buildCodeList(queryStatement, syncTable.getTableName());
               if (codeList.length() == 0) {
                  break;
               }

               // Status >= 128 is repeated because a listed Code may also exist under another
               // ParentUserCode with a lower status. Only the flagged rows are removed.
               deleteStatement.executeUpdate("DELETE FROM " + syncTable.getTableName() + " WHERE Code IN (" + codeList + ") AND Status >= 128");
               // Links are dropped only when no row with that Code remains in the table, so a code
               // still held by another parent user keeps its links.
               deleteStatement.executeUpdate("DELETE FROM FileAttachmentLocalFileLinks WHERE FileAttachmentCode IN (" + codeList + ") AND FileAttachmentCode NOT IN (SELECT Code FROM " + syncTable.getTableName() + ")");
               // Under 4000 characters, buildCodeList ran out of rows before its cap, so no
               // flagged row is left unlisted.
               if (codeList.length() < 4000) {
                  break;
               }

               Thread.sleep(1000L);
            }
         } catch (Throwable error) {
            queryError = error;
            throw error;
         } finally {
            if (queryStatement != null) {
               if (queryError != null) {
                  try {
                     queryStatement.close();
                  } catch (Throwable closeError) {
                     queryError.addSuppressed(closeError);
                  }
               } else {
                  queryStatement.close();
               }
            }

         }
      } catch (Throwable error) {
         deleteError = error;
         throw error;
      } finally {
         if (deleteStatement != null) {
            if (deleteError != null) {
               try {
                  deleteStatement.close();
               } catch (Throwable closeError) {
                  deleteError.addSuppressed(closeError);
               }
            } else {
               deleteStatement.close();
            }
         }

      }

      return true;
   }
}
