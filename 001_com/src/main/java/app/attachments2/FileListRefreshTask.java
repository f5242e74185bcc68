/*
 * Reloads the attachment list. run queries the attachments and builds table rows, and
 * runSwingUpdate installs them only if the panel still shows the same owner. The progress flag is
 * signalled and the cursor reset in every case.
 */
package app.attachments2;

import com.dorritix.WaitableFlag;
import com.dorritix.ui.SwingUpdateTask;

import java.util.List;

class FileListRefreshTask implements SwingUpdateTask{
	List files;
	final boolean reload;
	final int generation, columnIndex, order;
	final WaitableFlag progress;
	final AttachmentPanel panel;

	FileListRefreshTask(AttachmentPanel panel, boolean reload, int generation, int columnIndex, int order, WaitableFlag progress) {
		this.panel = panel;
		this.reload = reload;
		this.generation = generation;
		this.columnIndex = columnIndex;
		this.order = order;
		this.progress = progress;
	}

	public void run() {
		Attachment[] attachments = AttachmentPanel.queryAttachments(panel.application, reload, panel.userPreferences.getUserLocalMachineCode(), panel.ownerType, generation, columnIndex, order);
		files = panel.tableModel.createRows(attachments);
	}

	public void runSwingUpdate() {
		// A result for an owner other than the one now shown is dropped.
		if (panel.ownerId == generation) {
			// Files attached while the query ran (the table was cleared when it began) stay listed,
			// unless the result already holds them by code.
			for (Object row : panel.tableModel.getRows()) {
				int code = ((FileTransferNode) row).attachment.getCode();
				boolean found = false;
				for (Object file : files)
					found |= code != 0 && ((FileTransferNode) file).attachment.getCode() == code;
				if (!found)
					files.add(row);
			}
			// Held true while rows are replaced and listeners are notified.
			panel.refreshingTable = true;
			panel.tableModel.setRows(files);
			panel.tableModel.fireTableDataChanged();
			panel.refreshingTable = false;
			panel.updateActions();
		}
		progress.signal();
		panel.setCursor(null);
	}
}
