/*
 * Syncs the Contact table and keeps the rows that point at a contact in step with it.
 * openSyncCursor makes sure the referring tables exist, opens the base cursor and then prepares
 * seven UPDATE statements. updateKey runs them each time the sync replaces a contact code, and
 * closeResources closes them. isReadyToSync purges contacts with Status >= 128, together with
 * their addresses, links and blob attachments, in batches. The prepared statements are per-cursor
 * state, valid only between openSyncCursor and closeResources.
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

class ContactSyncHandler extends SyncDatabaseObject {
   /**
    * Each statement below takes the new code as parameter 1 and the old code as parameter 2. All
    * of them stay null until openSyncCursor has returned a cursor.
    */
   protected PreparedStatement addressUpdateStatement = null;
   protected PreparedStatement contactLinksUpdateStatement = null;
   protected PreparedStatement contactLinksCodeToUpdateStatement = null;
   protected PreparedStatement alertUpdateStatement = null;
   protected PreparedStatement fileAttachmentsUpdateStatement = null;
   protected PreparedStatement taskResourcesUpdateStatement = null;
   protected PreparedStatement blobAttachmentsUpdateStatement = null;
   final ContactTable database;
   /**
    * Names handed to initializeTables in openSyncCursor. A false result there stops the cursor
    * from opening with an SQLException.
    */
   private static final String[] dependentTables = new String[]{"Alert", "ContactFileAttachments", "TaskGroupResources", "BlobAttachments"};

   ContactSyncHandler(ContactTable contactTable, String[] columnNames) {
      super(columnNames);
      this.database = contactTable;
   }

   @Override
   protected void closeResources() {
      super.closeResources();

      try {
         if (this.addressUpdateStatement != null) {
            this.addressUpdateStatement.close();
         }

         if (this.contactLinksUpdateStatement != null) {
            this.contactLinksUpdateStatement.close();
         }

         if (this.contactLinksCodeToUpdateStatement != null) {
            this.contactLinksCodeToUpdateStatement.close();
         }

         if (this.alertUpdateStatement != null) {
            this.alertUpdateStatement.close();
         }

         if (this.fileAttachmentsUpdateStatement != null) {
            this.fileAttachmentsUpdateStatement.close();
         }

         if (this.taskResourcesUpdateStatement != null) {
            this.taskResourcesUpdateStatement.close();
         }

         if (this.blobAttachmentsUpdateStatement != null) {
            this.blobAttachmentsUpdateStatement.close();
         }
      } catch (Throwable ignored) {
         ;
      }

      // Clearing the fields keeps a repeated closeResources call from closing the same statements
      // twice, and a later use without a new cursor fails with a NullPointerException.
      this.blobAttachmentsUpdateStatement = null;
      this.taskResourcesUpdateStatement = null;
      this.fileAttachmentsUpdateStatement = null;
      this.alertUpdateStatement = null;
      this.contactLinksCodeToUpdateStatement = null;
      this.contactLinksUpdateStatement = null;
      this.addressUpdateStatement = null;
   }

   @Override
   protected ResultSet openSyncCursor(GlobalPoolInterface globalPool, Connection connection, SyncTable table) throws SQLException {
      // The tables whose references updateKey rewrites are created here when no module has read
      // them yet (the local database creates a table only when it is first needed).
      if (table.getUploadProcedureName() != null && !globalPool.getLocalDatabaseManager().getTableManager().initializeTables(dependentTables)) {
         throw new SQLException("The tables referring to contacts could not be prepared");
      }

      // When the base class returns no cursor, none of the statements are prepared, so updateKey
      // must not be reached in that run.
      ResultSet resultSet = super.openSyncCursor(globalPool, connection, table);
      if (resultSet == null) {
         return null;
      } else {
         this.addressUpdateStatement = connection.prepareStatement("UPDATE Address SET TableRefCode = ? WHERE TableRef = 0 AND TableRefCode = ?");
         this.contactLinksUpdateStatement = connection.prepareStatement("UPDATE ContactLinks SET TableRefCode = ? WHERE TableRef = 0 AND TableRefCode = ?");
         // ContactCodeTo is matched without a TableRef filter. Every link whose target is the old
         // code moves, as well as the links matched through TableRefCode.
         this.contactLinksCodeToUpdateStatement = connection.prepareStatement("UPDATE ContactLinks SET ContactCodeTo = ? WHERE ContactCodeTo = ?");
         this.alertUpdateStatement = connection.prepareStatement("UPDATE Alert SET TableRefCode = ? WHERE TableRef = 0 AND TableRefCode = ?");
         this.fileAttachmentsUpdateStatement = connection.prepareStatement("UPDATE ContactFileAttachments SET TableRefCode = ? WHERE TableRef = 0 AND TableRefCode = ?");
         // TaskGroupResources holds the reference in ResourceTableRefCode and filters on
         // ResourceType 0 instead of TableRef 0.
         this.taskResourcesUpdateStatement = connection.prepareStatement("UPDATE TaskGroupResources SET ResourceTableRefCode = ? WHERE ResourceType = 0 AND ResourceTableRefCode = ?");
         this.blobAttachmentsUpdateStatement = connection.prepareStatement("UPDATE BlobAttachments SET TableRefCode = ? WHERE TableRef = 0 AND TableRefCode = ?");
         return resultSet;
      }
   }

   // Carries a changed contact code over to all rows that refer to the contact.
   @Override
   protected int updateKey(long oldCode, long newCode, ResultSet resultSet, ResultSetInterface remoteResultSet) throws SQLException {
      // The base update runs first and its result is returned unchanged. The referring rows are
      // rewritten only when the code really changed.
      int result = super.updateKey(oldCode, newCode, resultSet, remoteResultSet);
      // Example: oldCode 42 and newCode 1007 turn every Address, Alert, ContactFileAttachments and
      // BlobAttachments row with TableRef 0 and TableRefCode 42 into 1007. ContactLinks rows with
      // TableRefCode 42 (TableRef 0) or ContactCodeTo 42 move too. Both codes are narrowed to int
      // to match the int columns.
      if (oldCode != newCode) {
         this.addressUpdateStatement.clearParameters();
         this.addressUpdateStatement.setInt(1, (int)newCode);
         this.addressUpdateStatement.setInt(2, (int)oldCode);
         this.addressUpdateStatement.executeUpdate();
         this.contactLinksUpdateStatement.clearParameters();
         this.contactLinksUpdateStatement.setInt(1, (int)newCode);
         this.contactLinksUpdateStatement.setInt(2, (int)oldCode);
         this.contactLinksUpdateStatement.executeUpdate();
         this.contactLinksCodeToUpdateStatement.clearParameters();
         this.contactLinksCodeToUpdateStatement.setInt(1, (int)newCode);
         this.contactLinksCodeToUpdateStatement.setInt(2, (int)oldCode);
         this.contactLinksCodeToUpdateStatement.executeUpdate();
         this.alertUpdateStatement.clearParameters();
         this.alertUpdateStatement.setInt(1, (int)newCode);
         this.alertUpdateStatement.setInt(2, (int)oldCode);
         this.alertUpdateStatement.executeUpdate();
         this.fileAttachmentsUpdateStatement.clearParameters();
         this.fileAttachmentsUpdateStatement.setInt(1, (int)newCode);
         this.fileAttachmentsUpdateStatement.setInt(2, (int)oldCode);
         this.fileAttachmentsUpdateStatement.executeUpdate();
         this.taskResourcesUpdateStatement.clearParameters();
         this.taskResourcesUpdateStatement.setInt(1, (int)newCode);
         this.taskResourcesUpdateStatement.setInt(2, (int)oldCode);
         this.taskResourcesUpdateStatement.executeUpdate();
         this.blobAttachmentsUpdateStatement.clearParameters();
         this.blobAttachmentsUpdateStatement.setInt(1, (int)newCode);
         this.blobAttachmentsUpdateStatement.setInt(2, (int)oldCode);
         this.blobAttachmentsUpdateStatement.executeUpdate();
      }

      return result;
   }

   @Override
   public boolean deleteUserRows(Connection connection, SyncTable table, int code) throws SQLException {
      // Deletes the rows of the given table whose TableRefCode equals code, with no TableRef
      // filter. The number is concatenated into the SQL text.
      Statement statement = connection.createStatement();
      Throwable primaryError = null;

      try {
         statement.executeUpdate("DELETE FROM " + table.getTableName() + " WHERE TableRefCode = " + code);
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

   // Removes contacts flagged as deleted (Status >= 128) in batches, together with their dependent rows.
   @Override
   public boolean isReadyToSync(Connection connection, SyncTable table, int code) throws InterruptedException, SQLException {
      // One statement runs the deletes and a second runs the query. Under JDBC, executing on a
      // statement closes its open result set, so the deletes cannot close the query's result set.
      Statement deleteStatement = connection.createStatement();
      Throwable deleteError = null;

      try {
         Statement queryStatement = connection.createStatement();
         Throwable queryError = null;

         try {
            while(true) {
               StringBuilder codeList = new StringBuilder();
               // The query is re-run on each pass. Rows deleted in the previous pass no longer
               // match, so each batch picks up the next flagged contacts.
               ResultSet resultSet = queryStatement.executeQuery("SELECT Contact.Code FROM Contact WHERE Contact.Status >= 128");
               Throwable readError = null;

               try {
                  // next() is tested before the length. When the cap is hit, one row has been read
                  // and dropped, and the next pass finds it again. The last code can push the list
                  // past 2000: 1998 characters plus ',1234' give 2003.
                  while(resultSet.next() && codeList.length() < 2000) {
                     int contactCode = resultSet.getInt(1);
                     if (codeList.length() > 0) {
                        codeList.append(',');
                     }

                     codeList.append(contactCode);
                  }
               } catch (Throwable error) {
                  readError = error;
                  throw error;
               } finally {
                  if (resultSet != null) {
                     if (readError != null) {
                        try {
                           resultSet.close();
                        } catch (Throwable closeError) {
                           readError.addSuppressed(closeError);
                        }
                     } else {
                        resultSet.close();
                     }
                  }

               }

               if (codeList.length() == 0) {
                  break;
               }

               // Dependent rows are deleted first and the Contact rows last, all keyed by the same
               // code list.
               deleteStatement.executeUpdate("DELETE FROM Address WHERE Address.TableRef = 0 AND Address.TableRefCode IN (" + codeList.toString() + ")");
               deleteStatement.executeUpdate("DELETE FROM ContactLinks WHERE ContactCodeTo IN (" + codeList.toString() + ")");
               deleteStatement.executeUpdate("DELETE FROM BlobAttachments WHERE TableRef = 0 AND TableRefCode IN (" + codeList.toString() + ")");
               deleteStatement.executeUpdate("DELETE FROM Contact WHERE Code IN (" + codeList.toString() + ")");
               // A list under 2000 characters means the cursor ran out before the cap, so this
               // batch held every flagged contact.
               if (codeList.length() < 2000) {
                  break;
               }

               // The thread pauses one second between full batches. An interrupt ends the purge
               // with InterruptedException.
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
