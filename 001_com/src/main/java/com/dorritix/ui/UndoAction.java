/*
 * Swing action that TextEditPopup binds to Ctrl+Z, handing each undo to its owning popup.
 */
package com.dorritix.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class UndoAction extends AbstractAction
{
	final TextEditPopup owner;

	UndoAction(TextEditPopup owner)
	{
		super();
		this.owner = owner;
	}

	/**
	 * action performed
	 */
	public void actionPerformed(ActionEvent evt)
	{
		// Any failure thrown while undoing is caught inside TextEditPopup.undo.
		owner.undo();
	}
}
