/*
 * Handles a click inside a dropdown's popup toolbar. A clicked ToolbarButton's action becomes the
 * dropdown's action, and the dropdown is then shown selected, rolled over and armed.
 */
package app.toolbar.ui;

import q.ui.toolbar.LookAndFeelChecker;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.JPopupMenu;

class DropdownMenuListener extends MouseAdapter {

	final JPopupMenu menu;
	final DropdownButton owner;

	DropdownMenuListener(DropdownButton dropdownButton, JPopupMenu menu) {
		owner = dropdownButton;
		this.menu = menu;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		Component comp = e.getComponent();
		if (comp instanceof ToolbarButton) {
			ToolbarButton tb = (ToolbarButton) comp;

			Action a = tb.currentAction();
			owner.setAction(a);
			// The chosen action is marked with a "popped" value of true.
			a.putValue("popped", Boolean.TRUE);

			owner.setSelected(true);
			ButtonModel model = owner.getModel();
			model.setRollover(true);
			// When LookAndFeelChecker.isMetal is true, the border is left to ToolbarButtonGroup.
			if (!LookAndFeelChecker.isMetal()) {
				owner.setBorderPainted(true);
			}
			model.setArmed(true);
		}
		// This runs after any click, including one not on a ToolbarButton, so the popup always
		// closes.
		menu.setVisible(false);
	}
}
