/*
 * Static helpers that tie attachment records to files on this machine and keep their paths, stamps
 * and flags in step with the attachment database. Every database step goes through the query
 * object from getAttachmentsDb. refreshFileStatus drives the lookup: it asks the database for a
 * recorded local path, then falls back to a same-named file in a root folder, and each candidate
 * must pass isLocalFileCurrent. saveAttachmentInfo and storeAttachment write results back, and
 * parseAttachmentRow turns a result row into an Attachment.
 */
package app.attachments2;

import app.attachments.FileAttachmentQuery;

import com.dorritix.core.AbstractApplication;
import com.dorritix.database.AbstractLocalDatabaseManager;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.utils.UVCLogger;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class FileAttachmentUtils {
	/**
	 * Without a local database manager a new query is built on each call; otherwise the manager
	 * supplies its named instance for this user.
	 */
	public static FileAttachmentQuery getAttachmentsDb(int userCode, AbstractApplication pApp) {
		if (pApp.getGlobalPool().getLocalDatabaseManager() == null)
			return new FileAttachmentQuery(userCode, pApp, false);
		else
			return (FileAttachmentQuery)((AbstractLocalDatabaseManager)pApp.getGlobalPool().getLocalDatabaseManager()).getDatabaseObjectInstance("FileAttachmentsDb", userCode, pApp, true);
	}
	
	/**
	 * Fills in local paths from the database link table, querying ids in comma-separated batches.
	 * With ignoreExisting false, attachments that already have a path are left alone; otherwise
	 * every path is cleared and looked up again. A path is kept only when its file passes
	 * isLocalFileCurrent.
	 */
	public static void refreshLocalFileLinks(AbstractApplication pApp, int ownerType, Attachment[] attachments, boolean ignoreExisting) {
		FileAttachmentQuery query = getAttachmentsDb(pApp.getGlobalPool().getUserIDCode(), pApp);
		if (query == null) return;
		int idx = 0;
		for (;;) {
			StringBuilder filterIds = new StringBuilder();
			for (; idx < attachments.length; ++idx) {
				if (!ignoreExisting && (attachments[idx].getLocalPath() != null)) continue;
				attachments[idx].setLocalPath(null);
				if (filterIds.length() > 0) filterIds.append(',');
				filterIds.append(attachments[idx].getId());
				// Ends a batch once the id list passes 7900 characters; the outer loop then starts
				// another batch from the current index.
				if (filterIds.length() > 7900) break;
			}
			if (filterIds.toString().length() == 0) break;
			query.setLocalFileFilter(0, ownerType, filterIds.toString());
			ResultSetInterface rset = query.getResult();
			if (rset == null) continue;
			while (rset.moveNext()) {
				try {
					int id = rset.getLong(1);
					String localPath = rset.getString(4);
					short linkType = rset.getShort(5);
					short linkFlags = rset.getShort(6);
					if ((localPath == null) || (localPath.length() == 0)) continue;
					for (Attachment attachment : attachments) {
						if (attachment.getId() != id) continue;
						// Only the first attachment with this id is considered (see the break
						// below), and only if no earlier row already gave it a path.
						if (attachment.getLocalPath() != null) continue;
						File localFile = new File(localPath);
						if (isLocalFileCurrent(attachment, localFile, linkFlags)) {
							attachment.setLocalPath(localPath);
							attachment.setLinkType(linkType);
							attachment.setStatusFlag(linkFlags);
							attachment.setFileStamp(getFileVersionDate(localFile));
						}
						break;
					}
				} catch (Throwable e) {
					UVCLogger.logException(e, "updateLocalFileLinkFromDb: "+e, false);
				}
			}
			rset.close();
		}
	}

	/**
	 * An existing file stands for the attachment only if it exists and passes these checks: a
	 * non-local-only attachment with status bit 0x20 is rejected; an unlinked one must match the
	 * server stamp to the second unless link flag bit 4 is set; an unlinked local-only one must
	 * match its version date.
	 */
	private static boolean isLocalFileCurrent(Attachment clientAttachment, File localFile, int localFileFlags) {
		if (!localFile.exists()) return false;
		if (!clientAttachment.isLocalOnly() && (clientAttachment.getStatusFlags() & 0x20) > 0)
			return false;
		if (!clientAttachment.isLocalOnly() &&
			!clientAttachment.isLinked() &&
			((localFileFlags & 4) == 0) &&
			(!getFileVersionDate(localFile).equals(clientAttachment.getServerStamp())))
			return false;
		if (clientAttachment.isLocalOnly() && !clientAttachment.isLinked() &&
				(!getFileVersionDate(localFile).equals(clientAttachment.getVersionDate())))
			return false;
		return true;
	}
	
	/**
	 * The in-memory path, stamp and local flags are always updated; the database link is written
	 * only for a non-zero id and when updateDb is set.
	 */
	public static void saveAttachmentInfo(Attachment clientAttachment, AbstractApplication pApp, int ownerType, String localPath, Date versionTime, int flags, int localFlags, boolean updateDb, boolean forceUpdateCloud) {
		clientAttachment.setLocalPath(localPath);
		clientAttachment.setFileStamp(versionTime);
		clientAttachment.setStatusFlag(localFlags);
		if (clientAttachment.getId() == 0) return;
		if (updateDb) {
			FileAttachmentQuery query = getAttachmentsDb(pApp.getGlobalPool().getUserIDCode(), pApp);
			if (query != null)
				query.saveLocalFileLink(pApp.getGlobalPool().getUserIDCode(), clientAttachment.getId(), ownerType, localPath, flags, localFlags, forceUpdateCloud);
		}
	}

	/**
	 * Truncates the modification time to whole seconds by rebuilding it from calendar fields in
	 * the default time zone, so 10:15:30.750 becomes 10:15:30.000 and can equal stamps stored
	 * without milliseconds.
	 */
	public static Date getFileVersionDate(File file)
	{	GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(file.lastModified());
		return new GregorianCalendar(
				calendar.get(Calendar.YEAR), 
				calendar.get(Calendar.MONTH), 
				calendar.get(Calendar.DAY_OF_MONTH), 
				calendar.get(Calendar.HOUR_OF_DAY), 
				calendar.get(Calendar.MINUTE), 
				calendar.get(Calendar.SECOND)).getTime();
	}
	
	/**
	 * Falls back to a file named after the attachment inside fileRootDir. A current file is
	 * recorded with its absolute path and truncated time; otherwise any previous path is cleared.
	 * The flags passed to the check are 0, so the bit-4 exemption never applies here.
	 */
	private static void refreshLocalFile(Attachment clientAttachment, int ownerType, String fileRootDir, AbstractApplication pApp, boolean db)
	{	String localPath = clientAttachment.getLocalPath();
		File localFile = new File(fileRootDir, clientAttachment.getFileName());
		if (isLocalFileCurrent(clientAttachment, localFile, 0))
			saveAttachmentInfo(
				clientAttachment, 
				pApp, 
				ownerType, 
				localFile.getAbsolutePath(), 
				getFileVersionDate(localFile), 
				clientAttachment.getLinkType(), 
				clientAttachment.getLinkFlags(), 
				db,
				false);
		else if (localPath != null)
			saveAttachmentInfo(clientAttachment, pApp, ownerType, null, null, 0, clientAttachment.getLinkFlags(), db, false);
	}
	
	/**
	 * Resolves the local file from the database (when refreshLocalFlags is set) and then from
	 * fileRootDir, retrying both if a recorded path has vanished. Returns true only when a linked
	 * attachment owned by the current user, or carrying status bit 0x100, has a file newer than
	 * its server stamp; that stamp is then advanced to the file time.
	 */
	public static boolean refreshFileStatus(Attachment clientAttachment, int ownerType, String fileRootDir, AbstractApplication pApp, boolean refreshLocalFlags, boolean db) {
		boolean dataChanged = false;
		if (clientAttachment.getLocalPath() == null) {
			if (refreshLocalFlags) {
				refreshLocalFileLinks(pApp, ownerType, new Attachment[]{ clientAttachment }, true);
			}
			if (clientAttachment.getLocalPath() == null)
				refreshLocalFile(clientAttachment, ownerType, fileRootDir, pApp, db);
		}
		if (clientAttachment.getLocalPath() != null) {
			File localFile = new File(clientAttachment.getLocalPath());
			if (!localFile.exists()) {
				if (refreshLocalFlags) {
					refreshLocalFileLinks(pApp, ownerType, new Attachment[]{ clientAttachment }, true);
					if (clientAttachment.getLocalPath() == null) refreshLocalFile(clientAttachment, ownerType, fileRootDir, pApp, db);
				}
				else refreshLocalFile(clientAttachment, ownerType, fileRootDir, pApp, db);
				if (clientAttachment.getLocalPath() == null) return false;
				localFile = new File(clientAttachment.getLocalPath());
			}
			if (localFile.exists()) {
				Date fileTime = getFileVersionDate(localFile);
				clientAttachment.setFileStamp(fileTime);
				if (	clientAttachment.isLinked() &&
						((clientAttachment.getOwnerCode() == pApp.getGlobalPool().getUserIDCode()) ||
						((clientAttachment.getStatusFlags() & 0x100) > 0))) {
					if (fileTime.after(clientAttachment.getServerStamp())) {
						clientAttachment.setServerStamp(fileTime);
						dataChanged = true;
					}
					// For attachments the check above accepts, the size is taken from the file
					// even when the stamp did not move.
					clientAttachment.setSize(localFile.length());
				}
			}
		}
		return dataChanged;
	}

	public static boolean saveAttachment(Attachment clientAttachment, AbstractApplication pApp, boolean updateServer) {
		if (clientAttachment.getId() == 0) return false;
		FileAttachmentQuery query = getAttachmentsDb(clientAttachment.getUserCode(), pApp);
		if (query == null) return false;
		else return query.saveAttachment(clientAttachment, true, updateServer);
	}

	/**
	 * The server stamp is set in memory even when the id is 0; only the store is skipped then.
	 */
	public static void updateFileVersionStamp(Attachment clientAttachment, AbstractApplication pApp) {
		UVCLogger.logInfo("Updating file version stamp for " + clientAttachment.getFileName());
		clientAttachment.setServerStamp(clientAttachment.getFileStamp());
		if (clientAttachment.getId() == 0) {
			UVCLogger.logInfo("Updating file version stamp failed (Code = 0) for " + clientAttachment.getFileName());
			return;
		}
		// With db false, the follow-up link save in storeAttachment updates only memory.
		storeAttachment(clientAttachment, pApp, 0, false, false, false);
	}
	
	/**
	 * Saves the attachment record. On success, when there is a local path and a non-zero id, the
	 * path, stamp and link data go to saveAttachmentInfo, with localMachineCode in its owner type
	 * argument and updateServer as the cloud-update flag.
	 */
	public static boolean storeAttachment(Attachment clientAttachment, AbstractApplication pApp, int localMachineCode, boolean db, boolean updateServer, boolean forceUpdate) {
		FileAttachmentQuery query = getAttachmentsDb(clientAttachment.getUserCode(), pApp);
		if (query == null) return false;
		if (query.saveAttachment(clientAttachment, false, forceUpdate)) {
			if ((clientAttachment.getLocalPath() != null) &&
				(clientAttachment.getId() != 0))
					saveAttachmentInfo(
						clientAttachment, 
						pApp, 
						localMachineCode, 
						clientAttachment.getLocalPath(), 
						clientAttachment.getFileStamp(), 
						clientAttachment.getLinkType(), 
						clientAttachment.getLinkFlags(),
						db, updateServer);
			return true;
		} else return false;
	}
	
	/**
	 * Reads one row column by column from index 0, so the reads must follow the query's column
	 * order; values read and discarded keep the index aligned. Any failure is logged and yields
	 * null.
	 */
	public static Attachment parseAttachmentRow(ResultSetInterface rset, int dbData) {
		try {
			int columnIndex = 0;
			int fileId = rset.getLong(columnIndex++);
			short ownerType = rset.getShort(columnIndex++);
			int ownerCode = rset.getLong(columnIndex++);
			int userCode = rset.getLong(columnIndex++);
			String fileName = rset.getStringNoNull(columnIndex++);
			String description = rset.getStringNoNull(columnIndex++);
			long size = rset.getBigLong(columnIndex++);
			Date versionDate = rset.getUTCDate(columnIndex++);
			rset.getShort(columnIndex++);
			rset.getBoolean(columnIndex++);
			rset.getShort(columnIndex++);
			short accessFlags = rset.getShort(columnIndex++);
			Date syncFileDate = rset.getDate(columnIndex++);
			rset.getDate(columnIndex++);
			String localPath = rset.getString(columnIndex++);
			int linkFlags = rset.getLong(columnIndex++);
			int linkTime = rset.getLong(columnIndex++);
			int localLinkFlags = rset.getLong(columnIndex++);
			Date serverFileVersionDate = rset.getUTCDate(columnIndex++);
			int localDbFlags = rset.getLong(columnIndex++);
			// Access flags enter with bit 0x100 cleared; the sync date then replaces the version
			// date set by the constructor.
			Attachment clientAttachment = new Attachment(fileId, ownerType, ownerCode, fileName, description, size, versionDate, accessFlags & ~0x100, localLinkFlags, serverFileVersionDate, null, userCode, null, 0, 0);
			clientAttachment.versionDate = syncFileDate;
			if (dbData != 0)
				clientAttachment.setFileInfo(localPath, linkFlags, linkTime, localDbFlags);
			return clientAttachment;	
		} catch (Throwable e) {
			UVCLogger.logException(e, "FileAttachmentData.parseDbData: "+e, false);
			return null;
		}
	}

	/**
	 * Reloads size, flags, server stamp, source user code and version date into the given
	 * attachment. The separate-connection option builds a fresh query instead of the one
	 * getAttachmentsDb supplies. Returns true when the query ran, even if no row matched.
	 */
	public static boolean refreshAttachmentFromDb(Attachment clientAttachment, AbstractApplication pApp, boolean forceSeparateDbConnection)
	{	FileAttachmentQuery query;
		if (forceSeparateDbConnection)
			query = new FileAttachmentQuery(clientAttachment.getUserCode(), pApp, false);
		else
			query = getAttachmentsDb(clientAttachment.getUserCode(), pApp);
		if (query == null) return false;
		query.setAttachmentFilter(0, 3, clientAttachment.getFileType(), clientAttachment.getId(), 0);
		ResultSetInterface rset = query.getResult();
		if (rset == null) return false;
		else
			try
			{	if (rset.moveNext())
				{	Attachment tempAttachment = parseAttachmentRow(rset, 3);
					if (tempAttachment != null)
					{	clientAttachment.setSize(tempAttachment.getSize());
						clientAttachment.setFlags(tempAttachment.getRawFlags());
						clientAttachment.setServerStamp(tempAttachment.getServerStamp());
						clientAttachment.setUserCode(tempAttachment.getSourceUserCode());
						clientAttachment.setVersionDate(tempAttachment.getVersionDate());
					}
				}
			}
			catch (Throwable e) {	UVCLogger.logException(e, null, true);
									rset.close();
									return false;
								}
		rset.close();
		return true;
	}

}
