/*
 * Sets a dropdown button's hovering state from where the pointer is, and always clears it when the
 * pointer leaves the button.
 */
package app.toolbar.ui;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

class DropdownHoverListener extends MouseInputAdapter {

	final DropdownButton owner;

	DropdownHoverListener(DropdownButton owner) {
		this.owner = owner;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// Example: with the separator at x 20, a pointer at x 20 or more counts as hovering.
		owner.setHovering(e.getX() >= owner.getSeparatorX());
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		owner.setHovering(e.getX() >= owner.getSeparatorX());
	}

	@Override
	public void mouseExited(MouseEvent e) {
		owner.setHovering(false);
	}
}
