package com.dorritix.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes menu commands to the text popup set as target; does nothing while no target is set.
 */
class EditActionDispatcher implements ActionListener
{
	/**
	 * current target for action
	 */
	private TextEditPopup target = null;

	/**
	 * set target for action to process
	 * 
	 * @param target
	 *            target handling actions
	 */
	void setTarget(TextEditPopup target)
	{
		this.target = target;
	}

	/**
	 * Perform action
	 */
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		if (target == null)
			return;

		String command = evt.getActionCommand();

		// Compared by identity, so commands match only the same string constants used when the
		// menu items were created.
		if (command == "UndoAction")
			target.undo();
		else if (command == "CutAction")
			target.cut(evt);
		else if (command == "CopyAction")
			target.copy(evt);
		else if (command == "PasteAction")
			target.paste(evt);
		else if (command == "DeleteAction")
			target.deleteSelection(evt);
		else if (command == "SelectAllAction")
			target.selectAll(evt);
	}
}
