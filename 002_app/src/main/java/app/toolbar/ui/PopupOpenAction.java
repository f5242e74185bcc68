/*
 * PopupButton's constructor installs this action, and each firing shows that button's popup below
 * it.
 */
package app.toolbar.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PopupOpenAction extends AbstractAction {

	final PopupButton owner;

	PopupOpenAction(PopupButton owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		owner.showPopup();
	}
}
