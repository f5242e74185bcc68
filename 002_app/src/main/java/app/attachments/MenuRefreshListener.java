package app.attachments;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Listener for refreshing popup menu enablement data.
 */
class MenuRefreshListener implements MenuListener {

	final AttachmentPanel owner;

	/**
	 * Create listener instance.
	 * @param owner owning AttachmentPanel instance
	 */
	MenuRefreshListener(AttachmentPanel owner) {
		this.owner = owner;
	}

	@Override
	public void menuSelected(MenuEvent e) {
		// Enablement is recomputed on each opening from the current selection and read-only state.
		owner.menu.button.setEnabled(!owner.readOnly);
		owner.menu.refresh(owner.collectRows(owner.getSelectedRows()), owner.readOnly);
	}

	@Override
	public void menuDeselected(MenuEvent e) {
	}

	@Override
	public void menuCanceled(MenuEvent e) {
	}
}
