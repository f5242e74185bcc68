package app.sync2;

import app.sync.LocalTableManager;
import app.sync.TableSyncer;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.LocaleUtils;

import java.util.Date;

/**
 * Additional TableSyncer logic implementation for the FileAttachmentLocalFileLinks table.
 */
class FileAttachmentLocalFileLinksCursor extends TableSyncer {

	final FileAttachmentLocalFileLinksTable owner;

	/**
	 * Constructor.
	 * @param owner the table this syncer belongs to
	 * @param columnnames All columns that are present in the synchronized table
	 */
	FileAttachmentLocalFileLinksCursor(FileAttachmentLocalFileLinksTable owner, String[] columnnames) {
		super(columnnames);
		this.owner = owner;
		}

	/**
	 * Creates the remote procedure and adds the local machine code as its third parameter.
	 * @param gp a global pool
	 * @param reserveKbs value for the second parameter
	 * @param lastModIds date range for the fourth and fifth parameters
	 * @return a valid remote procedure
	 */
	@Override
	protected RemoteProcedureInterface createRemoteProcedure(GlobalPoolInterface gp, int reserveKbs, Date[] lastModIds) {
		// The fetch procedure takes five parameters. The result is also stored in the remoteProc
		// field, and warning messages are suppressed.
		remoteProc = gp.getRemoteProcedure(tableSync.getFetchQuery(), 5, LocaleUtils.getString("Resources/LocaleInfo", "Synchronizing") + ' ' + tableSync.getDisplayName());
		remoteProc.setShowWarningMessage(false);

		// Parameter 0 is always the short value 0.
		remoteProc.setParamValue(0, (short) 0);

		remoteProc.setParamValue(1, reserveKbs);

		// The cast requires the local database manager's table manager to be a LocalTableManager.
		// Otherwise a ClassCastException is thrown.
		int uncMachineCode = ((LocalTableManager)gp.getLocalDatabaseManager().getTableManager()).getApplication().getUserPreferenceData().getUserLocalMachineCode();
		remoteProc.setParamValue(2, uncMachineCode); // Add the Local Machine Code param, as 3rd param

		// Date range filters
		remoteProc.setParamValue(3, lastModIds[0], false);
		// lastModIds must hold at least two dates, the start and end of the range, or indexing
		// fails.
		remoteProc.setParamValue(4, lastModIds[1], false);
 
		return remoteProc;
	}

}
