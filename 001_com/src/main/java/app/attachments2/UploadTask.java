/*
 * Writes the panel's pending attachment changes to the database and services. run stores every new
 * or flagged row, sends follow-up messages or upload requests, saves rows removed from the table,
 * links copies to their source files, and signals progress. runSwingUpdate then fires a file event
 * and the completion callback only if something changed.
 */
package app.attachments2;

import app.attachments.FileAttachmentQuery;

import com.dorritix.WaitableFlag;
import com.dorritix.services.MessengerModuleInterface.MessageFlags;
import com.dorritix.services.MessengerModuleInterface.MessageStatus;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.UVCLogger;

import java.io.File;

class UploadTask implements SwingUpdateTask {
	final AttachmentPanel panel;
	final boolean forceAll;
	final WaitableFlag progress;
	boolean changed;

	UploadTask(AttachmentPanel panel, boolean forceAll, WaitableFlag progress) {
		this.panel = panel;
		this.forceAll = forceAll;
		this.progress = progress;
		changed = false;
	}

	public void run() {
		// Iterates a copied array, so changes to the table's row list during the loop do not
		// affect it.
		FileTransferNode[] nodes = (FileTransferNode[])panel.tableModel.getRows().toArray(new FileTransferNode[panel.tableModel.getRows().size()]);
		for (FileTransferNode node : nodes) {
			// A row is stored when forceAll is set, when its iconLoaded flag is set (cleared below
			// once handled), or when it has never been saved (id 0).
			if (forceAll || node.iconLoaded ||
				(node.attachment.getId() == 0)) {
				changed = true;
				node.iconLoaded = false;
				boolean newAttachment = node.attachment.getId() == 0;
				if (newAttachment)
					node.attachment.setOwnerId(panel.ownerId);
				// A row whose temp file is still waiting is marked with status bit 0x40 before it
				// is stored.
				boolean pendingUpload = (panel.tempFiles != null) && (panel.tempFiles.get(node.attachment) != null);
				if (pendingUpload)
					node.attachment.setStatusFlags(node.attachment.getStatusFlags() | 0x40);
				if (FileAttachmentUtils.storeAttachment(
					node.attachment, 
					panel.application, 
					panel.userPreferences.getUserLocalMachineCode(), 
					true, true, true)) {
					panel.userPreferences.updateUpload(node.attachment, newAttachment, true);
					if (pendingUpload) {
						//Attachments not uploaded yet so rename their temp file.
						File uploadFile = (File)panel.tempFiles.remove(node.attachment);
						// Named from the owner code and id as they stand after the store, e.g.
						// owner 7 and id 12 give uvcupload-7-12.
						File newName = new File(FileUtils.getTempDir(), "uvcupload-"+node.attachment.getOwnerCode()+"-"+node.attachment.getId());
						if (!uploadFile.renameTo(newName))
							UVCLogger.logInfo("FileAttachmentPanel file rename failed:"+uploadFile.getAbsolutePath());
					}
					if (node.description != null) {
						// Builds a CR-separated message, e.g. description Report on a.pdf with id
						// 12, owner type 3 and owner 7 gives V1\rReport\ra.pdf\r12\r3\r7.
						StringBuilder builder = new StringBuilder("V1\r");
						builder.append(node.description).append('\r');
						builder.append(node.attachment.getFileName()).append('\r');
						builder.append(node.attachment.getId()).append('\r');
						builder.append(panel.ownerType).append('\r');
						builder.append(panel.ownerId);
						String message = builder.toString();
						panel.application.getMessengerModule().sendMessageCmd(309378, 351, MessageFlags.REALTIMESERVER, MessageStatus.DEFAULT, "", message, null, 0, true);
					} else
						if (node.attachment.isPendingUpload())
							panel.userPreferences.requestFileStoreUpload(node.attachment, true);
				}
			}
		}
		// Removed rows are copied and the list cleared before saving; only rows saved successfully
		// are taken off the upload list.
		Object[] removeFiles = panel.tableModel.removedRows.toArray();
		panel.tableModel.removedRows.clear();
		if (removeFiles.length > 0) changed = true;
		for (Object o : removeFiles) {
			FileTransferNode node = (FileTransferNode)o;
			if (FileAttachmentUtils.saveAttachment(node.attachment, panel.application, true))
				panel.userPreferences.removeFileUpload(node.attachment); 
		}
		if (panel.copiedAttachments != null) {
			//Save link in db to the source file
			FileAttachmentQuery query = FileAttachmentUtils.getAttachmentsDb(panel.globalPool.getUserIDCode(), panel.application);
			if (query != null)
				for (FileTransferNode node : nodes) {
					Attachment origin = (Attachment)panel.copiedAttachments.get(node.attachment);
					if (origin != null) {
						//Link the copy to its original file.
						String orignalFileId = Integer.toString(origin.getFileType()) + '-' + origin.getOwnerCode() + '-' + origin.getId();
						query.saveLocalFileLink(309375, node.attachment.getId(), 0, orignalFileId, 0, 4, true);
						if (panel.ownerType != 100)
							new AttachmentSaver(panel.application, panel.userPreferences, null).save(node.attachment);
					}
				}
			// Cleared even when no query was available.
			panel.copiedAttachments.clear();
		}
		progress.signal();
	}

	public void runSwingUpdate() {
		if (changed) {
			panel.userPreferences.fireFileEvent(panel.ownerType, panel.userIdCode, false, true);
			if (panel.completionCallback != null)
				panel.completionCallback.run();
		}
	}
}
