package app.attachments;

import app.fileattachments.BaseDb;
import com.dorritix.core.AbstractApplication;
import com.dorritix.database.AbstractLocalDatabaseManager;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.utils.UVCLogger;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Utility functions to keep database file metadata in sync with local files.
 */
public class AttachmentUtils {

	/**
	 * Get new or cached instance of file attachments meta-database.
	 * @param userMachineCode OS user alias
	 * @param application app pointer
	 * @return attachments database object
	 */
	public static BaseDb getAttachmentsDao(int userMachineCode, AbstractApplication application) {
		// Without a local database manager, every call builds a new, uncached BaseDb.
		if (application.getGlobalPool().getLocalDatabaseManager() == null) {
			return new BaseDb(userMachineCode, application, false);
		}
		// Otherwise the manager returns its instance registered as "FileAttachmentsDb" for this
		// user code.
		return (BaseDb) ((AbstractLocalDatabaseManager) application.getGlobalPool().getLocalDatabaseManager()).
			getDatabaseObjectInstance("FileAttachmentsDb", userMachineCode, application, true);
	}

	/**
	 * Load local file links from the database into the given attachments, in batches.
	 * @param application app pointer
	 * @param userMachineCode OS user alias
	 * @param files target array (pre-filled with file-ids)
	 * @param forceAll if true, local copy references will be reset to null
	 */
	public static void updateLocalFileLinks(AbstractApplication application,
		int userMachineCode, FileAttachment[] files, boolean forceAll) {
		BaseDb db = getAttachmentsDao(application.getGlobalPool().getUserIDCode(), application);
		// With no database the attachments are left untouched.
		if (db == null) {
			return;
		}
		// batchStart survives the outer loop, so each batch resumes where the previous one
		// stopped.
		int batchStart = 0;
		while (true) {
			StringBuilder buf = new StringBuilder();
			// the entry that overflows a batch is sent again at the start of the next one
			for (; batchStart < files.length; batchStart++) {
				// Entries to query get their path cleared first; the result loop below only fills
				// entries whose path is still null.
				if (forceAll || files[batchStart].getPath() == null) {
					files[batchStart].setPath(null);
					if (buf.length() > 0) {
						buf.append(',');
					}
					buf.append(files[batchStart].getOwnerCode());
					// A batch's id list is capped once it exceeds 7900 characters.
					if (buf.length() > 7900) {
						break;
					}
				}
			}
			// The loop only ends when no entry remains to query.
			if (buf.toString().length() == 0) {
				break;
			}
			db.setLinkedFileQuery(0, userMachineCode, buf.toString());
			ResultSetInterface rs = db.getResultSet();
			if (rs != null) {
				while (rs.moveNext()) {
					try {
						// Result columns 1, 4, 5 and 6 hold file code, path, errors and speed.
						int fileCode = rs.getLong(1);
						String path = rs.getString(4);
						short errors = rs.getShort(5);
						short speed = rs.getShort(6);
						// Rows with a null or empty path leave the matching entry unresolved.
						if (path != null && path.length() != 0) {
							for (int i = 0; i < files.length; i++) {
								// Only the first unresolved entry with this code is considered.
								// The loop stops there even when the file is unusable, so
								// duplicate codes in files stay null.
								if (files[i].getOwnerCode() == fileCode &&
									files[i].getPath() == null) {
									File localFile = new File(path);
									if (isLocalFileUsable(files[i], localFile)) {
										files[i].setPath(path);
										files[i].setErrors(errors);
										files[i].setSpeed(speed);
										files[i].setStopTime(getFileModifiedDate(localFile));
									}
									break;
								}
							}
						}
					} catch (Throwable e1) {
						UVCLogger.logException(e1, "updateLocalFileLinkFromDb: " + e1, false);
					}
				}
				rs.close();
			}
		}
	}

	/**
	 * Check that local file exists, it is complete and ready for use.
	 * @param fileMetaData remote file meta-data
	 * @param localFile local file copy (if any)
	 * @return boolean
	 */
	private static boolean isLocalFileUsable(FileAttachment fileMetaData, File localFile) {
		// A missing file is never usable, whatever the options.
		if (!localFile.exists()) {
			return false;
		}
		// An unfinished transfer with option bit 0x20 rejects the local copy.
		if (!fileMetaData.isFinished() &&
			(fileMetaData.getOptions() & 0x20) > 0) {
			return false;
		}
		// A finished file with option bit 0x10 is accepted only if its second-precision
		// modification time equals the done time exactly.
		if (fileMetaData.isFinished() &&
			(fileMetaData.getOptions() & 0x10) > 0 &&
			!getFileModifiedDate(localFile).equals(fileMetaData.getDoneTime())) {
			return false;
		}
		return true;
	}

	/**
	 * Update file meta-data and/or database file link.
	 * @param fileMetaData local file meta-data
	 * @param application app pointer
	 * @param userMachineCode OS user alias
	 * @param newFileLocation local file path (or null to delete link)
	 * @param stopTime last file version stamp (or null)
	 * @param forceUpdate if true, the file link is also stored in the database
	 */
	public static void updateFileRecord(FileAttachment fileMetaData,
		AbstractApplication application, int userMachineCode,
		String newFileLocation, Date stopTime, int errors, int speed, boolean forceUpdate) {

		// The object is always updated, even when nothing is stored. errors is not kept on the
		// object and only reaches the database link.
		fileMetaData.setPath(newFileLocation);
		fileMetaData.setStopTime(stopTime);
		fileMetaData.setSpeed(speed);
		// Attachments with owner code 0 get no database link.
		if (fileMetaData.getOwnerCode() == 0) {
			return;
		}
		if (forceUpdate) {
			BaseDb db = getAttachmentsDao(application.getGlobalPool().getUserIDCode(), application);
			if (db != null) {
				db.insertLocalFileLink(application.getGlobalPool().getUserIDCode(),
					fileMetaData.getOwnerCode(), userMachineCode, newFileLocation, errors, speed);
			}
		}
	}

	/**
	 * Parse file modified date for version stamping.
	 * @param localFile local file
	 * @return Date without milliseconds
	 */
	public static Date getFileModifiedDate(File localFile) {
		// Rebuilding from calendar fields drops milliseconds, so 12:00:05.789 becomes 12:00:05.000
		// and compares equal to second-precision stamps. A missing file has lastModified 0, which
		// gives the epoch.
		GregorianCalendar date = new GregorianCalendar();
		date.setTimeInMillis(localFile.lastModified());
		return new GregorianCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
			date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.HOUR_OF_DAY),
			date.get(Calendar.MINUTE), date.get(Calendar.SECOND)).getTime();
	}

	/**
	 * Look for the local copy of given attachment and update its file link.
	 * @param fileMetaData local file meta-data
	 * @param userMachineCode OS user alias
	 * @param localRoot local file copy root directory (optional)
	 * @param app app pointer
	 * @param forceUpdate if true, the file link is also stored in the database
	 */
	private static void refreshLocalFileLink(FileAttachment fileMetaData, int userMachineCode,
		String localRoot, AbstractApplication app, boolean forceUpdate) {

		String oldPath = fileMetaData.getPath();
		// The candidate copy is localRoot joined with the owner name. A null localRoot leaves just
		// the name, resolved against the working directory.
		File localFile = new File(localRoot, fileMetaData.getOwner());
		if (isLocalFileUsable(fileMetaData, localFile)) {
			// Packet size is stored as the link's speed.
			updateFileRecord(fileMetaData, app, userMachineCode, localFile.getAbsolutePath(),
				getFileModifiedDate(localFile), fileMetaData.getErrors(), fileMetaData.getPacketSize(), forceUpdate);
		} else if (oldPath != null) {
			updateFileRecord(fileMetaData, app, userMachineCode, null, null, 0, fileMetaData.getPacketSize(), forceUpdate);
		}
	}

	/**
	 * Verify local tables and local copy for current version of the file.
	 * @param fileMetaData meta-data to search for
	 * @param userMachineCode OS user alias
	 * @param localRoot local file copy root directory (optional)
	 * @param application app pointer
	 * @param findOnly if true, file links are reloaded from the database first
	 * @param isOwner passed as forceUpdate when the file link is refreshed
	 * @return boolean true if a newer local version of the file was found
	 */
	public static boolean ensureLocalFile(FileAttachment fileMetaData,
		int userMachineCode, String localRoot,
		AbstractApplication application, boolean findOnly, boolean isOwner) {

		boolean newVersionFound = false;
		// Resolve a missing path from database links first (findOnly only), then from localRoot.
		if (fileMetaData.getPath() == null) {
			if (findOnly) {
				updateLocalFileLinks(application, userMachineCode, new FileAttachment[] { fileMetaData }, true);
			}
			if (fileMetaData.getPath() == null) {
				refreshLocalFileLink(fileMetaData, userMachineCode, localRoot, application, isOwner);
			}
		}
		if (fileMetaData.getPath() != null) {
			File localFile = new File(fileMetaData.getPath());
			// A stale path is re-resolved the same way. If nothing is found, false is returned and
			// the times stay untouched.
			if (!localFile.exists()) {
				if (findOnly) {
					updateLocalFileLinks(application, userMachineCode, new FileAttachment[] { fileMetaData }, true);
					if (fileMetaData.getPath() == null) {
						refreshLocalFileLink(fileMetaData, userMachineCode, localRoot, application, isOwner);
					}
				} else {
					refreshLocalFileLink(fileMetaData, userMachineCode, localRoot, application, isOwner);
				}
				if (fileMetaData.getPath() == null) {
					return false;
				}
				localFile = new File(fileMetaData.getPath());
			}
			// Stop time always follows the disk. Start time and size change only when transfer
			// mode equals the current user id code.
			if (localFile.exists()) {
				Date fileDate = getFileModifiedDate(localFile);
				fileMetaData.setStopTime(fileDate);
				if (fileMetaData.getTransferMode() == application.getGlobalPool().getUserIDCode()) {
					// Start time moves forward with the file date, so one change is reported only
					// once.
					if (fileDate.after(fileMetaData.getStartTime())) {
						fileMetaData.setStartTime(fileDate);
						newVersionFound = true;
					}
					fileMetaData.setSize(localFile.length());
				}
			}
		}
		return newVersionFound;
	}

	/**
	 * Save file attachment meta-data to the attachments database.
	 * @param fileMetaData meta-data of associated file
	 * @param application app pointer
	 * @param force passed to the database save
	 */
	public static boolean syncRemoteFile(FileAttachment fileMetaData,
		AbstractApplication application, boolean force) {

		// Attachments with owner code 0 are never saved; false is returned.
		if (fileMetaData.getOwnerCode() == 0) {
			return false;
		}
		BaseDb db = getAttachmentsDao(fileMetaData.getRetryCount(), application);
		if (db == null) {
			return false;
		}
		return db.saveFileAttachment(fileMetaData, true, force);
	}

	/**
	 * Update attachment file version info in the database.
	 * @param fileMetaData meta-data of associated file
	 * @param application app pointer
	 */
	public static void stampFileVersion(FileAttachment fileMetaData, AbstractApplication application) {
		UVCLogger.log("Updating file version stamp for " + fileMetaData.getOwner());
		// Start time is copied before the owner-code check, so it changes even when no save
		// follows.
		fileMetaData.setStartTime(fileMetaData.getStopTime());
		if (fileMetaData.getOwnerCode() == 0) {
			UVCLogger.log("Updating file version stamp failed (Code = 0) for " + fileMetaData.getOwner());
			return;
		}
		// forceUpdate false means the database file link is not rewritten here.
		commitFileVersion(fileMetaData, application, 0, false, false);
	}

	/**
	 * Update attachment file meta-data in the database.
	 * @param fileMetaData meta-data of associated file
	 * @param application app pointer
	 * @param userMachineCode OS user alias
	 * @param forceUpdate if true, the file link is also stored in the database
	 * @param forceSync passed to the database save
	 * @return true if version saved
	 */
	public static boolean commitFileVersion(FileAttachment fileMetaData, AbstractApplication application,
		int userMachineCode, boolean forceUpdate, boolean forceSync) {

		BaseDb db = getAttachmentsDao(fileMetaData.getRetryCount(), application);
		if (db == null) {
			return false;
		}
		// The local link is refreshed only after a successful save and only for attachments that
		// have a path and an owner code.
		if (db.saveFileAttachment(fileMetaData, false, forceSync)) {
			if (fileMetaData.getPath() != null && fileMetaData.getOwnerCode() != 0) {
				updateFileRecord(fileMetaData, application, userMachineCode, fileMetaData.getPath(),
					fileMetaData.getStopTime(), fileMetaData.getErrors(), fileMetaData.getPacketSize(), forceUpdate);
			}
			return true;
		}
		return false;
	}

	/**
	 * Parse file attachment meta-data from the database.
	 * @param rs current result set
	 * @param loadFileInfo if non-zero, note and counters are set on the result
	 * @return new object of FileAttachment class
	 */
	public static FileAttachment parseFileAttachment(ResultSetInterface rs, int loadFileInfo) {

		try {
			// Columns are read strictly in sequence. Adding or removing a read shifts every later
			// field.
			int resultsCol = 0;
			int fileCode = rs.getLong(resultsCol++);
			short fileUser = rs.getShort(resultsCol++);
			int createdBy = rs.getLong(resultsCol++);
			int fileOwner = rs.getLong(resultsCol++);
			String fileName = rs.getStringNoNull(resultsCol++);
			String fileClass = rs.getStringNoNull(resultsCol++);
			long size = rs.getBigLong(resultsCol++);
			Date startTime = rs.getUTCDate(resultsCol++);
			// columns read but not used
			rs.getShort(resultsCol++);
			rs.getBoolean(resultsCol++);
			rs.getShort(resultsCol++);
			short state = rs.getShort(resultsCol++);
			Date tempStart = rs.getDate(resultsCol++);
			rs.getDate(resultsCol++);
			String note = rs.getString(resultsCol++);
			int readCount = rs.getLong(resultsCol++);
			int writeCount = rs.getLong(resultsCol++);
			int speed = rs.getLong(resultsCol++);
			Date doneTime = rs.getUTCDate(resultsCol++);
			int pendingCount = rs.getLong(resultsCol++);

			FileAttachment fileMetaData = new FileAttachment(fileCode, fileUser,
				createdBy, fileName, fileClass, size, startTime, state,
				speed, doneTime, null, fileOwner, null, 0, 0);

			fileMetaData.tempStart = tempStart;
			// Any non-zero value loads note and counters; refreshFileFromDb passes 3.
			if (loadFileInfo != 0) {
				fileMetaData.setNoteAndCounts(note, readCount, writeCount, pendingCount);
			}
			return fileMetaData;
		} catch (Throwable e1) {
			UVCLogger.logException(e1, "FileAttachmentData.parseDbData: " + e1, false);
		}
		return null;
	}

	/**
	 * Update meta-data of specified file.
	 * @param fileMetaData local file meta-data object to update
	 * @param application app pointer
	 * @param newConnection if true, a new database object is used instead of the cached one
	 * @return true if meta-data were reloaded successfully
	 */
	public static boolean refreshFileFromDb(FileAttachment fileMetaData, AbstractApplication application, boolean newConnection) {

		BaseDb db;
		if (newConnection) {
			// A new database object bypasses the cached one.
			db = new BaseDb(fileMetaData.getRetryCount(), application, false);
		} else {
			db = getAttachmentsDao(fileMetaData.getRetryCount(), application);
		}
		if (db == null) {
			return false;
		}
		db.setOwnerQuery(0, 3, fileMetaData.getFlags(),
			fileMetaData.getOwnerCode(), 0);
		ResultSetInterface rs = db.getResultSet();
		if (rs == null) {
			return false;
		}
		try {
			// Only the first row is used. With no row the object is unchanged, yet true is
			// returned.
			if (rs.moveNext()) {
				FileAttachment newMetaData = AttachmentUtils.parseFileAttachment(
					rs, 3);
				if (newMetaData != null) {
					// Only name, size, start time, state and done time are copied; path, note and
					// counters keep their values.
					fileMetaData.setFileName(newMetaData.getFileName());
					fileMetaData.setSize(newMetaData.getSize());
					fileMetaData.setStartTime(newMetaData.getStartTime());
					fileMetaData.setState(newMetaData.getState());
					fileMetaData.setDoneTime(newMetaData.getDoneTime());
				}
			}
		} catch (Throwable e1) {
			// The result set is closed on both the failure and the success path.
			UVCLogger.logException(e1, null, true);
			rs.close();
			return false;
		}
		rs.close();
		return true;
	}
}
