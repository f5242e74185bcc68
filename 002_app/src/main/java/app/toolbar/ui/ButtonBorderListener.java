/*
 * Shows a toolbar button's border while the pointer is over it and hides it again on exit. Does
 * nothing to borders when LookAndFeelChecker.isMetal is true, since ToolbarButtonGroup draws them
 * then.
 */
package app.toolbar.ui;

import q.ui.toolbar.LookAndFeelChecker;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class ButtonBorderListener implements MouseListener {

	final ToolbarButtonBase button;

	ButtonBorderListener(ToolbarButtonBase button) {
		this.button = button;
	}

	public void mouseEntered(MouseEvent event) {
		// The hover border appears only for enabled actions. Under the flat look, ToolbarButtonGroup
		// handles borders instead.
		if (button.currentAction().isEnabled()
				&& !LookAndFeelChecker.isMetal()) {
			button.setBorderPainted(true);
		}
	}

	public void mouseExited(MouseEvent event) {
		// A selected button keeps its border after the pointer leaves, so its selection stays
		// visible.
		if (!button.selected && !LookAndFeelChecker.isMetal())
			button.setBorderPainted(false);
	}

	public void mouseClicked(MouseEvent event) {
	}

	public void mousePressed(MouseEvent event) {
	}

	public void mouseReleased(MouseEvent event) {
	}
}
