/*
 * Writes an attachment panel's rows back to the database on a background thread. It commits new,
 * flagged or all rows, then saves rows queued for deletion, then stores link entries for pending
 * copies. runSwingUpdate reloads the panel's attachments only when run set changed.
 */
package app.attachments;

import com.dorritix.richtext.SwingTask;
import com.dorritix.services.MessengerModuleInterface;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.UVCLogger;

import app.fileattachments.BaseDb;

import java.io.File;
import java.util.List;

/**
 * Upload task class.
 *
 */
class UploadTask implements SwingTask {

	final AttachmentPanel owner;
	final boolean forceAll;
	boolean changed;

	/**
	 * Create task instance.
	 * @param owner association component
	 * @param forceAll process all rows, not only modified or new ones
	 */
	UploadTask(AttachmentPanel owner, boolean forceAll) {
		this.owner = owner;
		this.forceAll = forceAll;
		changed = false;
	}

	@Override
	public void run() {
		for (AttachmentRow row : (List<AttachmentRow>) owner.model.getRows()) {
			// A row is taken when forceAll is set, when iconLoaded is set, or when its owner code
			// is 0, which marks a row not yet stored.
			if (forceAll ||
				row.iconLoaded ||
				row.attachment.getOwnerCode() == 0) {
				changed = true;
				// Cleared before the save, so a failed save is not retried by a later non-forced
				// run unless the owner code is still 0.
				row.iconLoaded = false;
				boolean newFile = row.attachment.getOwnerCode() == 0;
				if (newFile) {
					row.attachment.setUserCode(owner.generation);
				}
				// A row is deferred when pendingFiles maps its attachment to a temp file; option
				// bit 0x40 is set before the save.
				boolean defer = owner.pendingFiles != null && owner.pendingFiles.get(row.attachment) != null;
				if (defer) {
					row.attachment.setOptions(row.attachment.getOptions() | 0x40);
				}
				if (AttachmentUtils.commitFileVersion(row.attachment, owner.application,
					owner.uploader.getUserLocalMachineCode(), true, true)) {
					owner.uploader.validateAttachment(row.attachment, newFile, true);
					if (defer) {
						File tempFile = (File) owner.pendingFiles.remove(row.attachment);
						// The name is built from transfer mode and owner code, e.g. mode 5 and
						// code 42 give "uvcupload-5-42"; a failed rename is only logged.
						if (!tempFile.renameTo(new File(FileUtils.getTempDirPath(),
							"uvcupload-" + row.attachment.getTransferMode() + "-" + row.attachment.getOwnerCode()))) {
							UVCLogger.log("FileAttachmentPanel file rename failed:" + tempFile.getAbsolutePath());
						}
					}
					// Titled rows send a carriage-return separated message of "V1", title, owner,
					// owner code, panel owner code and generation; untitled pending rows are
					// queued for upload instead.
					if (row.title != null) {
						StringBuilder message = new StringBuilder("V1\r");
						message.append(row.title).append('\r').append(row.attachment.getOwner()).append('\r');
						message.append(row.attachment.getOwnerCode()).append('\r').append(owner.ownerCode).append('\r').append(owner.generation);
						owner.application.getMessengerModule().sendMessageCmd(309378,
								351, MessengerModuleInterface.MessageType.REALTIMESERVER,
								MessengerModuleInterface.MessageStatus.DEFAULT, "", message.toString(), null, 0, true);
					} else if (row.attachment.isPending()) {
						owner.uploader.queueUpload(row.attachment, true);
					}
				}
			}
		}
		// The deleted rows are copied out and cleared first, so each is handled once even if its
		// sync fails.
		Object[] pendingDeleted = owner.model.pendingRows.toArray();
		owner.model.pendingRows.clear();
		if (pendingDeleted.length > 0) {
			changed = true;
		}
		for (int i = 0; i < pendingDeleted.length; i++) {
			AttachmentRow row = (AttachmentRow) pendingDeleted[i];
			if (AttachmentUtils.syncRemoteFile(row.attachment, owner.application, true)) {
				owner.uploader.syncLocalFileLink(row.attachment);
			}
		}
		if (owner.pendingCopies != null) {
			BaseDb db = AttachmentUtils.getAttachmentsDao(owner.globalPool.getUserIDCode(), owner.application);
			if (db != null) {
				for (AttachmentRow row : (List<AttachmentRow>) owner.model.getRows()) {
					FileAttachment source = (FileAttachment)
						owner.pendingCopies.get(row.attachment);
					if (source == null) {
						continue;
					}
					// Source flags, transfer mode and owner code joined by hyphens, e.g. 1, 5 and
					// 42 give "1-5-42".
					String localPath = Integer.toString(source.getFlags()) + "-" +
						source.getTransferMode() + "-" + source.getOwnerCode();
					db.insertLocalFileLink(309375, row.attachment.getOwnerCode(),
						0, localPath, 0, 4);
					if (owner.ownerCode != 100) {
						new AttachmentUploader(owner.application, owner.uploader, null).syncLocalFileLink(row.attachment);
					}
				}
			}
			// Cleared even when no database was returned, so those copies are dropped.
			owner.pendingCopies.clear();
		}
	}

	@Override
	public void runSwingUpdate() {
		// Copy links alone do not set changed and do not trigger a reload.
		if (changed) {
			owner.uploader.refreshAttachments(owner.ownerCode, owner.sessionCode, false, true);
		}
	}
}
