/*
 * Sends the action event back to the button, so the button's fireAction runs rather than the
 * wrapped action directly.
 */
package app.toolbar.ui;

import java.awt.event.ActionEvent;

public class ActionDelegate extends StickyAction {

	final ToolbarButtonBase button;

	public ActionDelegate(ToolbarButtonBase button) {
		this.button = button;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		button.fireAction(e);
	}

}
