/*
 * Builds remote-procedure queries over file attachments and saves attachment records and local
 * file links. One of four modes is chosen by calling a filter setter before the query runs, and
 * that mode decides which procedure getOfflineResult calls and which stored fields it sends.
 * getServerResult always returns null, so results come only from the remote-procedure path. The
 * save methods build their own remote procedure calls and do not use the filter fields.
 */
package app.attachments;

import app.attachments2.Attachment;
import app.db.AbstractCachedResultSet;
import com.dorritix.core.AbstractApplication;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.utils.UVCLogger;

import java.util.Date;

public class FileAttachmentQuery extends AbstractCachedResultSet
{
	/**
	 * getOfflineResult indexes this array by queryMode, so the order must stay aligned with the
	 * MODE_ constants.
	 */
	protected static final String[] procedureNames = new String[] {
		"GV_SelectFileAttachments_550",
		"GV_SelectFileAttachmentLocalFileLinks_470",
		"GV_SelectFileAttachmentsForOfflineMessages_560",
		"GV_SelectFileAttachmentsByCode_560"
	};

	protected int queryMode = MODE_BY_TABLE_REF;
	protected int attachmentType;
	protected int sortOrder = -1;
	protected int tableRef;
	protected int tableRefCode;
	/**
	 * userCode is set only by setLocalFileFilter, so a table-reference query sends 0 unless that
	 * setter ran earlier on the same object.
	 */
	protected int userCode;
	protected String fileName;
	protected Date modifiedSince;
	
	public static final int MODE_BY_TABLE_REF = 0;
	public static final int MODE_BY_LOCAL_PATH = 1;
	public static final int MODE_BY_DATE = 2;
	public static final int MODE_BY_CODE = 3;

	// -------------------------------------------------------------------------
	
	public FileAttachmentQuery(int action, AbstractApplication application, boolean serverCall) {
		// Passes an empty table-name list to the base class.
		super(action, application, serverCall, new String[0], procedureNames);
	}
	
	public void setAttachmentFilter(int mode, int attachmentType, int sortOrder, int tableRef, int tableRefCode) {
		queryMode = mode;
		this.attachmentType = attachmentType;
		this.sortOrder = sortOrder;
		this.tableRef = tableRef;
		this.tableRefCode = tableRefCode;
	}

	/**
	 * The attachment code list is stored in fileName, which MODE_BY_CODE sends as its third
	 * parameter; the caller's mode is used as given.
	 */
	public void setAttachmentCodeFilter(int mode, int sortOrder, String attachmentCodeList) {
		queryMode = mode;
		this.attachmentType = 0;
		this.sortOrder = sortOrder;
		this.fileName = attachmentCodeList;
	}

	/**
	 * Always switches to MODE_BY_LOCAL_PATH and moves the mode argument into attachmentType.
	 */
	public void setLocalFileFilter(int mode, int userCode, String localPath) {	// Actually mode == attachmentType
		queryMode = MODE_BY_LOCAL_PATH;
		this.attachmentType = mode;
		sortOrder = 10;
		this.userCode = userCode;
		fileName = localPath;
	}
	
	/**
	 * Switches to MODE_BY_DATE with attachmentType 0 and sortOrder 100.
	 */
	public void setModifiedSinceFilter(Date modifiedSince) {
		queryMode = MODE_BY_DATE;
		attachmentType = 0;
		sortOrder = 100;
		this.modifiedSince = modifiedSince;
	}
	
	// -------------------------------------------------------------------------

	@Override
	public ResultSetInterface getServerResult()
	{
		return null;
	}
	
	@Override
	public ResultSetInterface getOfflineResult()
	{
		RemoteProcedureInterface imp = null;
		boolean closeResultSet = false;
		if(queryMode == MODE_BY_TABLE_REF) {
			// closeResultSet is true only for attachmentType 3 in table-reference mode; every
			// other mode passes false.
			closeResultSet = attachmentType == 3;
			imp = globalPool.getRemoteProcedure(procedureNames[queryMode], 6, null);
			imp.setParamValue(0, (short) attachmentType);
			imp.setParamValue(1, userId);
			imp.setParamValue(2, (short) sortOrder);
			imp.setParamValue(3, tableRef);
			imp.setParamValue(4, (short) tableRefCode);
			imp.setParamValue(5, userCode);
		}
		else if(queryMode == MODE_BY_LOCAL_PATH) {
			imp = globalPool.getRemoteProcedure(procedureNames[queryMode], 4, null);
			imp.setParamValue(0, (short) attachmentType);
			// An attachmentType of 0 sends the current user id, and any other type sends a fixed
			// code instead.
			if(attachmentType == 0)
				imp.setParamValue(1, userId);
			else
				imp.setParamValue(1, 309375);
			imp.setParamValue(2, userCode);
			imp.setParamValue(3, fileName);
		}
		else if(queryMode == MODE_BY_DATE) {
			imp = globalPool.getRemoteProcedure(procedureNames[queryMode], 3, null);
			imp.setParamValue(0, (short) attachmentType);
			imp.setParamValue(1, userId);
			imp.setParamValue(2, modifiedSince, false);
		}
		else if(queryMode == MODE_BY_CODE) {
			imp = globalPool.getRemoteProcedure(procedureNames[queryMode], 3, null);
			imp.setParamValue(0, (short) attachmentType);
			imp.setParamValue(1, userId);
			imp.setParamValue(2, fileName);
		}
		
		// A queryMode outside the four constants leaves imp null, so the query returns null.
		if(imp == null)
			return null;
		if(imp.executeQuery(closeResultSet) != 0) {
			UVCLogger.logException(null, "getRemoteResultSet failed for: " + imp.toString(), false);
			imp.close();
			return null;
		}
		return imp; 
	}	
	
	/**
	 * Writes a link with action 0 and code 0. The result is always true, because neither the
	 * waiting nor the non-waiting call is checked.
	 */
	public boolean saveLocalFileLink(int tableRef, int tableRefCode, int userCode, String localPath, int accessTypeReq, int status, boolean waitForResult) {
		RemoteProcedureInterface imp = globalPool.getRemoteProcedure("GV_FileAttachmentLocalFileLinks_520", 8, null);
		imp.setParamValue(0, (short) 0);
		imp.setParamValue(1, 0);
		imp.setParamValue(2, tableRef);
		imp.setParamValue(3, tableRefCode);
		imp.setParamValue(4, userCode);
		imp.setParamValue(5, localPath);
		imp.setParamValue(6, (short) accessTypeReq);
		imp.setParamValue(7, (short) status);
		if(waitForResult)
			imp.executeSql( 2 );
		else
			imp.executeSqlNoWait( 2 );
		imp.close();
		return true;						
	}
	
	public boolean saveAttachment(Attachment attachment, boolean saveAsCopy, boolean showWarning) {
		boolean success = false;
		RemoteProcedureInterface imp = globalPool.getRemoteProcedure("GV_FileAttachments_550", 14, null);
		if(!showWarning)
			imp.setShowWarningMessage(false);
		try {
			// Parameter 0 is the action: 2 saves a copy of the existing code, 0 inserts a new
			// attachment whose code is 0, and 1 updates an existing one.
			if(saveAsCopy) {
				imp.setParamValue(0, (short) 2);
				imp.setParamValue(1, attachment.getCode());
			}
			else if(attachment.getCode() == 0) {
				imp.setParamValue(0, (short) 0);
				imp.setParamValue(1, 0);
			}
			else {
				imp.setParamValue(0, (short) 1);
				imp.setParamValue(1, attachment.getCode());
			}
			imp.setParamValue(2, attachment.getTableRef());
			imp.setParamValue(3, attachment.getTableRefCode());
			imp.setParamValue(4, attachment.getUserCode());
			imp.setParamValue(5, attachment.getAttachmentType());
			imp.setParamValue(6, attachment.getFileName());
			imp.setParamValue(7, attachment.getFileSize());
			imp.setParamValue(8, attachment.getFileVersionStamp(), true);
			imp.setParamValue(9, attachment.getServerProviderUserCode());
			imp.setParamValue(10, (short) 0);
			imp.setParamValue(11, false);
			imp.setParamValue(12, (short) 0);
			imp.setParamValue(13, (short) attachment.getStatus());
			// Copy and update report success from a zero executeSql result, while an insert stores
			// the generated key on the attachment and treats 0 as failure.
			if(saveAsCopy || attachment.getCode() != 0) {
				if(imp.executeSql( 2 ) == 0)
					success = true;
			}
			else {
				attachment.setCode(imp.executeSqlWithPKey());
				success = attachment.getCode() != 0;
			}
		}
		catch(Throwable t) {
			UVCLogger.logException(t, "FileAttachmentsCoreDb.updateData exception: " + t, false);
			imp.close();
			return false;
		}
		imp.close();
		return success;
	}
}
