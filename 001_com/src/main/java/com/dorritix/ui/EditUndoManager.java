package com.dorritix.ui;

import javax.swing.event.UndoableEditEvent;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

/**
 * Undo manager that records edits only while its component is editable.
 */
class EditUndoManager extends UndoManager
{
	/**
	 * modified flag
	 */
	private boolean modified = false;

	/**
	 * associated text component
	 */
	private final JTextComponent component;

	/**
	 * Constructor
	 * 
	 * @param c
	 *            associated text component
	 */
	public EditUndoManager(JTextComponent c)
	{
		this.component = c;
		// die() clears any edits at construction, so the manager starts empty.
		die();
	}

	/**
	 * records edits only while the component is editable
	 */
	@Override
	public void undoableEditHappened(UndoableEditEvent evt)
	{
		if (!component.isEditable())
			return;

		addEdit(evt.getEdit());
		// Set on every recorded edit and never cleared here.
		modified = true;
	}

}
