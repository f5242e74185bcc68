/*
 * Sends file-list mouse events to the panel: a double click opens the file, and presses and
 * releases go to the popup handler.
 */
package app.attachments2;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class FileListMouseListener implements MouseListener {
	final AttachmentPanel owner;

	FileListMouseListener(AttachmentPanel owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2) owner.openFile(false);
	}	
	
	/**
	 * Both press and release are forwarded because platforms raise the popup trigger on either
	 * one.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		owner.showPopup(e);	
	}
	@Override
	public void mouseReleased(MouseEvent e) {
		owner.showPopup(e);
	}

	@Override public void mouseEntered(MouseEvent e) {}
	@Override public void mouseExited(MouseEvent e) {}
}
