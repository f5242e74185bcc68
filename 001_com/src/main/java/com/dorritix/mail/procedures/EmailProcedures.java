/*
 * Builds and runs named remote database procedures for email account data. A caller first chooses
 * a mode with setFolderQuery or setCodeQuery. getOfflineResult then picks the procedure by
 * indexing PROCEDURE_NAMES with that mode, binds the matching parameters, and returns the executed
 * procedure as the result set, or null on failure. The other public methods write POP removals,
 * error entries and sync details through their own procedures, each closing its procedure when
 * done.
 */
package com.dorritix.mail.procedures;

import app.db.AbstractCachedResultSet;
import com.dorritix.core.AbstractApplication;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.email.EmailAccount;
import com.dorritix.email.MessageUidList;
import com.dorritix.email.UidEntry;
import com.dorritix.utils.UVCLogger;

import java.util.Calendar;
import java.util.Date;

public class EmailProcedures extends AbstractCachedResultSet
{
	/**
	 * Order matters, because each index equals the MODE_ constant that selects it; for example,
	 * MODE_UIDS_FOLDER (2) runs the third name.
	 */
	protected static final String[] PROCEDURE_NAMES = {
												"GV_SelectUserEmailAccounts_730",
												"GV_SelectUserMessageEmailUIDs_420",
												"GV_SelectUserMessageEmailUIDsForFolder_550",
												"GV_SelectUserMessageEmailDetailsByCode_790",			};

  /**
   * Defaults to MODE_ACCOUNTS, so an instance that was never configured runs the first procedure.
   */
  protected int mode = MODE_ACCOUNTS;
  protected int accountId;
  protected int lastUid;
  protected String emailCode;
  private String folderName;
  /**
   * Sent only in MODE_UIDS; MODE_UIDS_FOLDER sends lastUid in the same position instead.
   */
  protected int startUid = 0;

  /** procedure mode constants
   */
  public static final int MODE_ACCOUNTS = 0;
  public static final int MODE_UIDS = 1;
  public static final int MODE_UIDS_FOLDER = 2;
  public static final int MODE_DETAILS = 3;

  public EmailProcedures( int userId, AbstractApplication anApplication, boolean selectionForOtherUsersEnabled)
  {
    super( userId, anApplication, selectionForOtherUsersEnabled, new String[] {}, PROCEDURE_NAMES);
  }

  /**
   *
   * @param mode The type of result set we want to get from the db:
   *  MODE_ACCOUNTS, MODE_UIDS, MODE_UIDS_FOLDER, MODE_DETAILS
   */
  public void setFolderQuery( int mode, int accountId, int lastUid, String folderName, int startUid)
  {
    // Sets every field the account and UID modes read. The mode must be one of the four constants,
    // since getOfflineResult returns null for any other value.
    this.mode = mode;
    this.accountId = accountId;
    this.lastUid = lastUid;
    this.folderName = folderName;
    this.startUid = startUid;
  }

  /**
   *
   * @param mode
   * @param code
   * @param folderName
   */
  public void setCodeQuery( int mode, String code, String folderName)
  {
    // Leaves accountId, lastUid and startUid as they were; MODE_DETAILS reads only the code and
    // userId.
    this.mode = mode;
    this.emailCode = code;
    this.folderName = folderName;
  }

  @Override
  public ResultSetInterface getServerResult()
  {
    // No server-side result is built; data comes only from getOfflineResult.
    return null;
  }

  @Override
  public ResultSetInterface getOfflineResult()
  {
    RemoteProcedureInterface rpi = null;

    if( this.mode == MODE_ACCOUNTS)
    {
      rpi = globalPool.getRemoteProcedure( PROCEDURE_NAMES[ mode], 4, null);
      // Unlike the UID modes, accounts mode binds accountId before userId and passes folderName as
      // the fourth parameter.
      rpi.setParamValue( 0, (short) 0);
      rpi.setParamValue( 1, this.accountId);
      rpi.setParamValue( 2, this.userId);
      rpi.setParamValue( 3, folderName);
    }
    else if( mode == MODE_UIDS)
    {
      rpi = globalPool.getRemoteProcedure( PROCEDURE_NAMES[ mode], 4, null);
      rpi.setRecordReqCount(1000);
      rpi.setParamValue( 0, (short) 0);
      rpi.setParamValue( 1, this.userId);
      rpi.setParamValue( 2, this.accountId);
      rpi.setParamValue(3, this.startUid);
    }
    else if( mode == MODE_UIDS_FOLDER)
    {
      rpi = globalPool.getRemoteProcedure( PROCEDURE_NAMES[ mode], 4, null);
      rpi.setRecordReqCount(1000);
      rpi.setParamValue( 0, (short) 0);
      rpi.setParamValue( 1, this.userId);
      rpi.setParamValue( 2, this.accountId);
      rpi.setParamValue(3, this.lastUid);
    }
    else if( mode == MODE_DETAILS)
    {
      rpi = globalPool.getRemoteProcedure( PROCEDURE_NAMES[ mode], 3, null);
      rpi.setRecordReqCount(1000);
      rpi.setParamValue( 0, (short) 0);
      rpi.setParamValue( 1, this.emailCode);
      rpi.setParamValue( 2, this.userId);
    }

    if( rpi == null)
      return null;

    // A nonzero status from executeQuery means failure: it is logged, the procedure is closed and
    // null is returned, so callers must handle null.
    if( rpi.executeQuery( false) != 0)
    {
      String errorTx = "getRemoteResultSet failed for: " + rpi.toString();
    	UVCLogger.logException( null, errorTx, false);

      rpi.close();
      return null;
    }

    // On success the procedure itself is the result set and stays open for the caller to read and
    // close.
    return rpi;
  }

  /**
   * Marks the given messages as removed from the POP server.  The message codes
   * are sent as comma separated batches.
   */
	public boolean markRemovedFromPop( EmailAccount account, UidEntry[] uids, boolean wait)
  {
    // Splits the codes into comma-separated batches and runs the procedure once per batch. A batch
    // keeps appending until its text exceeds 7500 characters, so it can run past the limit by one
    // code. Example: if appending the 900th code pushes the length over 7500, that code stays in
    // this batch and the next batch starts with the 901st. An empty array runs nothing, and true
    // is returned either way.
    int nextStartPos = 0;
    int maxChars = 7500;
    RemoteProcedureInterface procedure = globalPool.getRemoteProcedure( "GV_UserEmailAccountMessagesRemovedFromPOP_560", 4, null);

    while( nextStartPos < uids.length)
    {
      // Each batch takes its first code unconditionally, so even a single code longer than the
      // limit is sent.
      StringBuffer uidString = new StringBuffer( Integer.toString( uids[ nextStartPos].code ) );
      nextStartPos++;

      for( int i=nextStartPos; i<uids.length; ++i, ++nextStartPos)
      {
        uidString.append( ',').append( uids[ i].code );

        if( uidString.length() > maxChars)
        {
          // the entry just appended belongs to this batch
          nextStartPos++;
          break;
        }
      }

      // Every batch rebinds all four parameters on the same procedure object.
      procedure.setParamValue( 0, (short) 0);
      procedure.setParamValue( 1, account.accountId);
      procedure.setParamValue( 2, uidString.toString());
      procedure.setParamValue( 3, account.ownerId);
      procedure.executeSql( 2);
    }
    procedure.close();
    return true;
  }

  /** Writes the given error entries of an account to the database.
   */
  public boolean logMessageErrors( int errorSource, EmailAccount account, String uidString[], String errorList[], boolean wait)
  {
    // Runs the error procedure once for each non-null entry of uidString and returns true if at
    // least one ran. An errorSource of 0 is sent as 0, and any other value is sent as 1.
    boolean success=false;
    Calendar.getInstance().getTime();

    RemoteProcedureInterface procedure = globalPool.getRemoteProcedure( "GV_UserEmailAccountMessageError_420", 4, null);

    procedure.setParamValue( 0, errorSource == 0 ? (short)0 : (short)1);
    procedure.setParamValue( 1, account.accountId);
    // Parameters 0, 1 and 3 are bound once; only parameter 2 changes for each entry.
    procedure.setParamValue( 3, account.ownerId);

    for( int i = 0; i < uidString.length; i++)
    {
      if( uidString[ i] != null)
      {
        procedure.setParamValue( 2, uidString[ i]);
        procedure.executeSqlNoWait( 2);
        success = true;
      }
    }

    procedure.close();
    return success;
  }

  /** Updates user email account table with details of this last scan/sync
   */
  public boolean updateSyncDetails( short status, int totalMessages, EmailAccount account, MessageUidList previousSyncState,
    int importedMessages, int removedMessages, int lastErrorId, String errorString, boolean waitForCompletion)
  {
    // Sends one row of sync details stamped with the current time. When previousSyncState is null,
    // its six fields are sent as nulls. The row goes through executeSqlNoWait, and true is
    // returned once that call returns.
    boolean success = false;
    Date syncDate = Calendar.getInstance().getTime();

    RemoteProcedureInterface procedure = globalPool.getRemoteProcedure( "GV_UpdateUserEmailAccountSyncDetails_420", 15, null);

    procedure.setParamValue( 0, status);
    procedure.setParamValue( 1, account.accountId );
    procedure.setParamValue( 2, previousSyncState != null ? previousSyncState.name : null);
    procedure.setParamValue( 3, syncDate, false);
    procedure.setParamValue( 4, previousSyncState != null ? previousSyncState.startDate : null, false);
    procedure.setParamValue( 5, previousSyncState != null ? previousSyncState.endDate : null, false);
    procedure.setParamValue( 6, previousSyncState != null ? previousSyncState.label : null);
    procedure.setParamValue( 7, previousSyncState != null ? previousSyncState.description : null);
    procedure.setParamValue( 8, previousSyncState != null ? previousSyncState.value : null);
    procedure.setParamValue( 9, totalMessages);
    procedure.setParamValue( 10, importedMessages);
    procedure.setParamValue( 11, removedMessages);
    procedure.setParamValue( 12, lastErrorId);
    procedure.setParamValue( 13, errorString);
    procedure.setParamValue( 14, account.ownerId);
    procedure.executeSqlNoWait( 2);
    success = true;
    procedure.close();

   return success;
  }

	/**
	 * Names the procedure for the current mode; a mode outside 0 to 3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@Override
	public String toString()
	{
		return PROCEDURE_NAMES[ mode];
	}

}
