package com.dorritix.ui;

import com.dorritix.columns.model.TreeNodeAppearance;
import com.dorritix.utils.SystemUtils;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * Tree cell editor for EditableItem values; editing starts half a second after a qualifying click
 * rather than straight from isCellEditable.
 */
public class TreeNodeCellEditor extends AbstractCellEditor
		implements ActionListener, FocusListener, TreeSelectionListener, TreeCellEditor
{
	/**
	 * parent tree
	 */
	private final JTree tree;

	/**
	 * embeded component
	 */
	private final EditorTextField editor;

	/**
	 * current edited item
	 */
	private EditableItem currentItem = null;

	/**
	 * current edited Text
	 */
	private String currentText;

	/**
	 * editing flag
	 */
	boolean editing = false;

	/**
	 * current edited row
	 */
	private int editRow = -1;

	/**
	 * timer for time between click edit
	 */
	private Timer clickTimer = null;

	/**
	 * 
	 * Constructor
	 * 
	 * @param tree
	 *            parent tree
	 */
	public TreeNodeCellEditor(JTree tree)
	{
		this.tree = tree;

		editor = new EditorTextField();

		// Zero columns lets the preferred width come from EditorTextField instead of a column
		// count.
		editor.setColumns(0);
		editor.addActionListener(this);
		editor.addFocusListener(this);
		tree.addTreeSelectionListener(this);
	}

	/**
	 * update UI text
	 */
	public void updateEditorUI()
	{
		if (editor != null)
			editor.updateUI();
	}

	/**
	 * apply component orientation
	 * 
	 * @param orientation
	 *            orientation to set
	 */
	public void applyOrientation(ComponentOrientation orientation)
	{
		if (editor != null)
			editor.applyComponentOrientation(orientation);
	}

	/**
	 * 
	 * returns the editor component for an editable item, null otherwise
	 */
	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected,
			boolean expanded, boolean leaf, int row)
	{
		Object item = value;
		Icon w = null;

		// scan icon
		if (value instanceof TreeNodeAppearance)
			w = ((TreeNodeAppearance) value).getOpenIcon();

		if (value instanceof DefaultMutableTreeNode)
			item = ((DefaultMutableTreeNode) value).getUserObject();

		if (item instanceof EditableItem)
		{
			currentItem = (EditableItem) item;
			// Keeps the text as it was before editing; getValue must not return null.
			currentText = currentItem.getValue().toString();
			editor.setText(currentItem.getValue().toString());
			editor.setFont(tree.getFont());

			editor.cellBounds = tree.getRowBounds(row);

			if (item instanceof TreeNodeAppearance)
				w = ((TreeNodeAppearance) item).getOpenIcon();

			// Shifts the editor right by the icon width so it covers the text rather than the
			// icon.
			if (w != null)
				editor.cellBounds.translate(w.getIconWidth(), 0);

			editing = true;
			return editor;
		}

		return null;
	}

	/**
	 * 
	 * get cell editor value
	 */
	public Object getCellEditorValue()
	{
		return currentItem;
	}

	/**
	 * get current cell text
	 * 
	 * @return current text
	 */
	public String getCurrentText()
	{
		return currentText;
	}

	/**
	 * start editing current cell
	 */
	private void startEditingAtRow()
	{
		// -1 means no row is waiting to be edited.
		if (editRow == -1)
			return;

		tree.startEditingAtPath(tree.getPathForRow(editRow));

		if (tree.isEditing())
			focusAndSelect();
	}

	/**
	 * 
	 * stops the pending edit timer when the selection moves to another row
	 */
	public void valueChanged(TreeSelectionEvent event)
	{
		TreePath newPath = event.getNewLeadSelectionPath();
		// A pending edit is dropped once the lead selection leaves the row that was clicked.
		if ((newPath == null || tree.getRowForPath(newPath) != editRow) && clickTimer != null
				&& clickTimer.isRunning())
		{
			clickTimer.stop();
		}
	}

	/**
	 * 
	 * starts a delayed edit on suitable clicks; editing never starts directly from here
	 */
	@Override
	public boolean isCellEditable(EventObject event)
	{
		// A null event is a programmatic request and is allowed at once.
		if (event == null)
			return true;
		boolean edit = false;

		if (event instanceof MouseEvent)
		{
			MouseEvent me = (MouseEvent) event;
			// with single click toggling, a non-leaf node is edited on double click
			if (tree.getToggleClickCount() == 1 && SwingUtilities.isLeftMouseButton(me))
			{
				TreePath clickPath = tree.getPathForLocation(me.getX(), me.getY());

				if (clickPath != null
						&& !tree.getModel().isLeaf(clickPath.getLastPathComponent()))
				{
					// A single click on a non-leaf node toggles it, so only a double click edits
					// it.
					editRow = tree.getRowForPath(clickPath);
					if (me.getClickCount() == 2)
						edit = true;
					else
						return false;
				}
			}

			if (!edit && me.getClickCount() == 1 && SwingUtilities.isLeftMouseButton(me))
			{
				int row = tree.getRowForLocation(me.getX(), me.getY());

				// Below the version threshold, the first click on a new row only records it; a
				// second click on the same row edits it.
				if (SystemUtils.getJavaMajorVersion() < 160 && editRow != row)
				{
					editRow = row;
					// a click on another row only selects it
					return false;
				}
				else
				{
					editRow = row;
					edit = true;
				}
			}

			if (edit)
			{
				// editing begins after half a second unless the
				// selection moves to another row meanwhile
				if (clickTimer == null)
				{
					// Created once and reused; non-repeating so each qualifying click schedules
					// one edit.
					clickTimer = new Timer(500, e -> startEditingAtRow());
					clickTimer.setRepeats(false);
				}
				clickTimer.restart();
			}
			else
			{
				// stop a pending edit
				if (clickTimer != null && clickTimer.isRunning())
					clickTimer.stop();
			}
		}

		return false;
	}

	/**
	 * focus and select component
	 */
	public void focusAndSelect()
	{
		editor.requestFocusInWindow();
		editor.selectAll();
	}

	/**
	 * cells are always selected
	 */
	public boolean shouldSelectCell(EventObject event)
	{
		return true;
	}

	/**
	 * 
	 * stop cell editing
	 */
	@Override
	public boolean stopCellEditing()
	{
		editing = false;
		// Writes the text back before listeners are told editing stopped.
		if (currentItem != null)
			currentItem.setValue(editor.getText());

		fireEditingStopped();

		editRow = -1;
		return true;
	}

	/**
	 * 
	 * cancels cell editing
	 */
	@Override
	public void cancelCellEditing()
	{
		editing = false;
		fireEditingCanceled();
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		stopCellEditing();
	}

	/**
	 * 
	 * select all text when focused
	 */
	@Override
	public void focusGained(FocusEvent event)
	{
		editor.selectAll();
	}

	/**
	 * 
	 * done editing if not temp
	 */
	@Override
	public void focusLost(FocusEvent event)
	{
		// A temporary focus loss, such as to a popup, keeps the edit open.
		if (editing && !event.isTemporary())
			stopCellEditing();
	}
}
