/*
 * Saves account options in two phases. run works in the background: it copies checkbox states into
 * the owner's selectedOptions, calls the archive cleanup and records success in saved.
 * runSwingUpdate reads that flag, so it must follow run. It clears the busy state and, only on
 * success, closes the dialog.
 */
package app.login;

import com.dorritix.ui.SwingUpdateTask;

import login.MessageCleanup;

import javax.swing.JComponent;

class ApplyOptionsTask implements SwingUpdateTask {
	/**
	 * Stays false when the cleanup call returns false, which keeps the dialog open.
	 */
	private boolean saved;
	final JComponent glassPane;
	final ApplyOptionsHandler handler;

	ApplyOptionsTask(ApplyOptionsHandler handler, JComponent glassPane) {
		this.handler = handler;
		this.glassPane = glassPane;
		this.saved = false;
	}

	@Override
	public void run() {
		// Each slot index matches its checkbox number; slots without a checkbox are left
		// unchanged.
		handler.owner.selectedOptions[1] = handler.owner.checkBox1.isSelected();
		handler.owner.selectedOptions[2] = handler.owner.checkBox2.isSelected();
		handler.owner.selectedOptions[4] = handler.owner.checkBox4.isSelected();
		handler.owner.selectedOptions[6] = handler.owner.checkBox6.isSelected();
		handler.owner.selectedOptions[8] = handler.owner.checkBox8.isSelected();
		handler.owner.selectedOptions[9] = handler.owner.checkBox9.isSelected();
		handler.owner.selectedOptions[10] = handler.owner.checkBox10.isSelected();
		handler.owner.selectedOptions[15] = handler.owner.checkBox15.isSelected();

		if (!MessageCleanup.deleteArchivedMessages(handler.owner.connection, handler.owner.storageSession, handler.owner.systemCheckBox
				.isSelected(), handler.owner.themeCombo.getSelectedIndex(), handler.owner.mediaCombo.getSelectedIndex(),
				handler.owner.checkBox1.isSelected(), handler.owner.checkBox2.isSelected(), handler.owner.checkBox4.isSelected(),
				handler.owner.checkBox6.isSelected(), handler.owner.checkBox8.isSelected(), handler.owner.checkBox9.isSelected(),
				handler.owner.checkBox15.isSelected(), handler.owner.checkBox10.isSelected(), handler.owner.checkBox10.isSelected(),
				handler.owner.checkBox10.isSelected()))
			return;
		saved = true;
	}

	@Override
	public void runSwingUpdate() {
		handler.owner.setCursor(null);
		// Cursor and overlay are cleared before the saved check, so a failed save still returns
		// the dialog to normal use.
		if (glassPane.isVisible())
			glassPane.setVisible(false);

		if (!saved)
			return;

		handler.owner.setCancelable(true);
		handler.owner.close();
		// Requests fresh account data after a successful save.
		handler.owner.storageSession.updateFileStoreAccount(100, handler.owner.connection.getGlobalPool().getUserIDCode(), false);
	}
}
