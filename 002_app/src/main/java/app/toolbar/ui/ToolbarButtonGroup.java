/*
 * Groups buttons so that selecting one deselects every other member. When
 * LookAndFeelChecker.isMetal is true, only the chosen button's border is painted. select is
 * reached from ToolbarButtonBase.setSelected(true) through the link that addButton registers. The
 * selected field changes only through setSelectedButton.
 */
package app.toolbar.ui;

import q.ui.toolbar.LookAndFeelChecker;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Groups toolbar buttons so that selecting one deselects the others.
 */
public class ToolbarButtonGroup {

	ArrayList buttons = new ArrayList();
	ToolbarButtonBase selected;

	public ToolbarButtonBase addButton(ToolbarButtonBase button) {
		buttons.add(button);
		button.addGroup(this);
		return button;
	}

	public void select(ToolbarButtonBase button) {
		Iterator iter = this.buttons.iterator();
		boolean flatLook = LookAndFeelChecker.isMetal();
		while (iter.hasNext()) {
			ToolbarButtonBase ob = (ToolbarButtonBase) iter.next();
			if (ob != button) {
				// Deselecting does not call back into select, so the two methods stop calling each
				// other here.
				ob.setSelected(false);
				if (flatLook)
					ob.setBorderPainted(false);
			} else if (flatLook) {
				ob.setBorderPainted(true);
			}

		}
	}

	public ToolbarButtonBase setSelectedButton(ToolbarButtonBase selected) {
		this.selected = selected;
		return selected;
	}

	public ToolbarButtonBase getSelectedButton() {
		return this.selected;
	}
}
