/*
 * Reads file attachment records from the server and writes attachment rows and local file links
 * through remote procedures. A caller first picks a query with one of the four setters, which
 * store a mode and its arguments in shared fields, then calls getServerResultSet, which maps that
 * mode to a procedure and binds the stored fields. getLocalResultSet returns null.
 * saveFileAttachment and insertLocalFileLink each open, run and close their own procedure.
 */
package app.fileattachments;

import app.attachments.FileAttachment;
import app.database.DatabaseObject;

import com.dorritix.core.AbstractApplication;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.utils.UVCLogger;

import java.util.Date;

public class BaseDb extends DatabaseObject {
	/**
	 * getServerResultSet reads each name by a fixed index inside its mode branch, so this order
	 * must stay in step with those indexes.
	 */
	protected static final String [] procedureNames = {
						"GV_SelectFileAttachments_550",
						"GV_SelectFileAttachmentLocalFileLinks_470",
						"GV_SelectFileAttachmentsForOfflineMessages_560",
						"GV_SelectFileAttachmentsByCode_560",
						};

	/**
	 * The setters only overwrite the fields they take, so the rest keep earlier values. For
	 * example, setOwnerQuery leaves linkRef alone, and owner mode still sends it as parameter 5 (0
	 * on a new object).
	 */
	protected int mode = 0;
	protected int action;
	protected int scope = -1;
	protected int ownerCode;
	protected int linkFlag;
	protected int linkRef;
	protected String fileName;
	protected Date modifiedSince;

	public static final int MODE_BY_OWNER 	  = 0;
	public static final int MODE_BY_LINK      = 1;
	public static final int MODE_OFFLINE      = 2;
	public static final int MODE_BY_CODE      = 3;

	/**
	 * An empty table-name array is passed, so no local tables are tied to this object.
	 */
	public BaseDb(int tag, AbstractApplication application, boolean restoreIfDown) {
		super(tag, application, restoreIfDown, new String[0], procedureNames);
	}

	public void setOwnerQuery(int mode, int action, int scope, int ownerCode, int linkFlag) {	
		this.mode 		= mode;	
		this.action 	= action;
		this.scope		= scope;
		this.ownerCode	= ownerCode;
		this.linkFlag   = linkFlag;		
	}

	/**
	 * The caller supplies the mode. In MODE_BY_CODE, getServerResultSet sends fileName as the
	 * third parameter, and action is reset to 0 here.
	 */
	public void setByFileName(int mode, int scope, String fileName) {	
		this.mode 		= mode;	
		this.action 	= 0;
		this.scope		= scope;
		this.fileName   = fileName;
	}

	/**
	 * The scope set here is not bound by the MODE_BY_LINK branch of getServerResultSet, which
	 * sends only action, a user code, linkRef and fileName.
	 */
	public void setLinkedFileQuery(int action, int linkRef, String fileName) {
		this.mode 		= MODE_BY_LINK;
		this.action 	= action;
		this.scope		= 10;
		this.linkRef	= linkRef;
		this.fileName   = fileName;
	}

	/**
	 * The MODE_OFFLINE branch binds action, the inherited userCode and modifiedSince.
	 */
	public void setModifiedSinceQuery(Date modifiedSince) {
		this.mode 			= MODE_OFFLINE;
		this.action 		= 0;
		this.scope		 	= 100;		
		this.modifiedSince	= modifiedSince;
	}

	@Override
	public ResultSetInterface getLocalResultSet() {
		return null;	
	}

	@Override
	public ResultSetInterface getServerResultSet() {
		RemoteProcedureInterface rProc = null;
		boolean onRestoreFailToReconnect = false;

		if(mode == MODE_BY_OWNER) {
			// Only owner mode with action 3 asks executeQuery to reconnect after a failed restore.
			// Every other mode passes false.
			onRestoreFailToReconnect = (action == 3);
			rProc = globalPool.getRemoteProcedure(procedureNames[0], 6, null);
			rProc.setParamValue(0, (short) action);				//Mode 
			rProc.setParamValue(1, userCode);					//UserCode
			rProc.setParamValue(2, (short) scope);				//Scope
			rProc.setParamValue(3, ownerCode);
			rProc.setParamValue(4, (short) linkFlag);			//LinkedOnly
			rProc.setParamValue(5, linkRef);					//ReferenceCode
		}
		else if(mode == MODE_BY_LINK) {
			rProc = globalPool.getRemoteProcedure(procedureNames[1], 4, null);
			rProc.setParamValue(0, (short) action);	//Mode
			// Action 0 sends the inherited userCode. Any other action sends a fixed code instead.
			if(action == 0) {
				rProc.setParamValue(1, userCode);	//UserCode			
			}
			else {
				rProc.setParamValue(1, 309375);
			}

			rProc.setParamValue(2, linkRef);
			rProc.setParamValue(3, fileName);
		}
		else if(mode == MODE_OFFLINE) {
			rProc = globalPool.getRemoteProcedure(procedureNames[2], 3, null);
			rProc.setParamValue(0, (short) action);	//Mode
			rProc.setParamValue(1, userCode);
			rProc.setParamValue(2, modifiedSince, false);
		}
		else if(mode == MODE_BY_CODE) {
			rProc = globalPool.getRemoteProcedure(procedureNames[3], 3, null);
			rProc.setParamValue(0, (short) action);	//Mode
			rProc.setParamValue(1, userCode);
			rProc.setParamValue(2, fileName);
		}

		// A mode outside 0 to 3 matches no branch, so no procedure is built and null is returned.
		if(rProc == null)
			return null;

		// A nonzero result means the query failed. The procedure is closed before null is
		// returned, so on failure the caller gets no open handle. On success the caller receives
		// rProc and is responsible for closing it.
		if(rProc.executeQuery(onRestoreFailToReconnect) != 0) {
			UVCLogger.logException(null, "getRemoteResultSet failed for: " + rProc.toString(), false);
			rProc.close();
			return null;
		}

		return rProc;
	}

	/**
	 * Fires a mode-0 insert with code 0 through executeSqlNoWait and returns true without checking
	 * the outcome.
	 */
	public boolean insertLocalFileLink(int attachmentID, int owner, int linkedOwner, String linkedFileName, int linkType, int transferMode) {
		RemoteProcedureInterface rProc = globalPool.getRemoteProcedure("GV_FileAttachmentLocalFileLinks_520", 8, null);

		rProc.setParamValue(0, (short) 0);					//Mode
		rProc.setParamValue(1, 0);
		rProc.setParamValue(2, attachmentID);
		rProc.setParamValue(3, owner);
		rProc.setParamValue(4, linkedOwner);
		rProc.setParamValue(5, linkedFileName);
		rProc.setParamValue(6, (short) linkType);
		rProc.setParamValue(7, (short) transferMode);

		rProc.executeSqlNoWait(2);

		rProc.close();

		return true;
	}

	/**
	 * The mode is chosen from linked and the owner code. Linked gives mode 2 with the owner code.
	 * Unlinked with owner code 0 gives mode 0 with code 0, a new row. Unlinked with owner code 42
	 * gives mode 1 with code 42, an update.
	 */
	public boolean saveFileAttachment(FileAttachment fa, boolean linked, boolean showWarnings) {	
		RemoteProcedureInterface rProc = null;
		boolean reveretVal = false;
		rProc = globalPool.getRemoteProcedure("GV_FileAttachments_550", 14, null);

		// Warning messages are turned off only when the caller asks; otherwise the procedure's
		// default is kept.
		if(!showWarnings)
			rProc.setShowWarningMessage(false);
		
		try {
			if(linked) {
				rProc.setParamValue(0, (short) 2);		//Mode
				rProc.setParamValue(1, fa.getOwnerCode());
			}
			else if(fa.getOwnerCode() == 0) {
				rProc.setParamValue(0, (short) 0);		//Mode
				rProc.setParamValue(1, 0);
			}
			else {
				rProc.setParamValue(0, (short) 1);		//Mode
				rProc.setParamValue(1, fa.getOwnerCode());							//Code
			}

			rProc.setParamValue(2, fa.getFlags());
			rProc.setParamValue(3, fa.getUserCode());							//UserCode
			rProc.setParamValue(4, fa.getTransferMode());
			rProc.setParamValue(5, fa.getFileName());									//Path
			rProc.setParamValue(6, fa.getOwner());
			rProc.setParamValue(7, fa.getSize());
			rProc.setParamValue(8, fa.getStartTime(), true);
			rProc.setParamValue(9, fa.getState());								//State
			// Parameters 10 to 12 are always sent as fixed zero or false values.
			rProc.setParamValue(10, (short) 0);
			rProc.setParamValue(11, false);
			rProc.setParamValue(12, (short) 0);
			rProc.setParamValue(13, (short) fa.getOptions());

			if(linked || (fa.getOwnerCode() != 0)) {	//!linked && (fa.getOwnerCode() == 0) -> new owner. insert with default owner code
				reveretVal = (rProc.executeSql(2) == 0);
			}
			else {
				// The key returned by the insert is stored back into fa. A key of 0 is treated as
				// failure, so fa ends with owner code 0 and false is returned.
				fa.setOwnerCode(rProc.executeSqlWithPKey());
				reveretVal = fa.getOwnerCode() != 0;
			}
		}
		catch (Throwable e) {
			UVCLogger.logException(e, "FileAttachmentsCoreDb.updateData exception: " + e, false);
			rProc.close();
			return false;
		}

		rProc.close();

		return reveretVal;
	}		
}
