/*
 * Refreshes the file menu's actions each time it opens: attach follows the panel's showActions,
 * and the others follow the selected rows.
 */
package app.attachments2;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class FileMenuListener implements MenuListener{
	final AttachmentPanel panel;
	FileMenuListener(AttachmentPanel panel){ this.panel = panel;}

	public void menuSelected(MenuEvent e) {
		panel.menuHandler.attachAction.setEnabled(panel.showActions);
		FileTransferNode[] rows = panel.getSelectedRows();
		panel.menuHandler.updateEnabledState(panel.toAttachments(rows), panel.canDeleteFilesOnly(rows));
	}
	@Override
	public void menuDeselected(MenuEvent e) {
	}
	@Override
	public void menuCanceled(MenuEvent e) {
	}
}
