package app.attachments;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * The popup menu invocation listener for display the popup menu
 *
 */
class PopupMouseListener implements MouseListener {

	final AttachmentPanel owner;

	/**
	 * Create listener instance.
	 * @param owner owning AttachmentPanel instance
	 */
	PopupMouseListener(AttachmentPanel owner) {
		this.owner = owner;
	}

	@Override
	public void  mouseClicked(MouseEvent e) {
		// Only a double click opens the file.
		if (e.getClickCount() == 2) {
			owner.openFile(false);
		}
	}

	/**
	 * Press and release are both forwarded, since platforms differ in which one is the popup
	 * trigger.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		owner.showPopupMenu(e);
	}

	@Override
	public void  mouseReleased(MouseEvent e) {
		owner.showPopupMenu(e);
	}

	@Override
	public void  mouseEntered(MouseEvent e) {
		/* not implemented */
	}

	@Override
	public void  mouseExited(MouseEvent e) {
		/* not implemented */
	}
}
