package com.dorritix.ui;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Edit context menu and undo key handling for a text component; the menu can be shared by all
 * instances.
 */
public class TextEditPopup implements MouseListener
{
	/**
	 * default popup menu
	 */
	private JPopupMenu popupMenu = null;

	/**
	 * popup listener
	 */
	private EditActionDispatcher actionHandler = null;

	/**
	 * associated Undo manager
	 */
	private EditUndoManager undoManager;

	/**
	 * associated text component
	 */
	private final JTextComponent textComponent;

	/**
	 * flag to use a shared popup menu
	 */
	private boolean useShared = true;

	/**
	 * shared popup menu
	 */
	private static JPopupMenu sharedPopupMenu = null;

	/**
	 * shared action handler
	 */
	private static EditActionDispatcher sharedActionHandler = null;

	/**
	 * Constructor
	 * 
	 * @param textComponent
	 *            Associated Text Component
	 * @param useShared
	 *            Use a shared popup menu
	 */
	public TextEditPopup(JTextComponent textComponent, boolean useShared)
	{
		this.textComponent = textComponent;
		this.useShared = useShared;

		// Ctrl+Z is bound to undo; Ctrl+Y gets a key that has no action in the action map.
		KeyStroke undoKey = KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK, false);

		KeyStroke redoKey = KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_MASK, false);

		Object undoAction = new Object();
		// Condition 0 is WHEN_FOCUSED, so the keys act only while the component has focus.
		textComponent.getInputMap(0).put(undoKey, undoAction);
		textComponent.getInputMap(0).put(redoKey, new Object());

		textComponent.getActionMap().put(undoAction, new UndoAction(this));

		// install listener to get events from the text area
		installMouseListener();

		// if there is a document,install it
		if (textComponent.getDocument() != null)
			installUndoManager();
	}

	/**
	 * Associate Undo Manager
	 */
	public final void installUndoManager()
	{
		undoManager = new EditUndoManager(textComponent);
		textComponent.getDocument().addUndoableEditListener(undoManager);
	}

	/**
	 * install mouse Listener on text component
	 */
	public final void installMouseListener()
	{
		textComponent.addMouseListener(this);
	}

	/**
	 * Handle popup display
	 * 
	 * @param event
	 *            associated mouse event
	 */
	private void handlePopup(MouseEvent event)
	{
		if (event.isPopupTrigger())
		{
			Point p = event.getPoint();
			popupMenu = createPopupMenu();
			// A shared dispatcher is pointed at this instance each time the menu opens, so its
			// actions reach the component that was clicked.
			actionHandler.setTarget(this);

			if (!textComponent.hasFocus())
				textComponent.requestFocus();

			// Item indices follow createPopupMenu's order: 0 undo, 1 separator, 2 cut, 3 copy, 4
			// paste, 5 delete, 6 separator, 7 select all.
			if (textComponent.isEditable() && undoManager.canUndo())
				popupMenu.getComponent(0).setEnabled(true);
			else
				popupMenu.getComponent(0).setEnabled(false);

			boolean selected = textComponent.getSelectedText() != null;

			// if the position has a selected block
			// then allow the cut, copy and delete options
			// otherwise gray them
			popupMenu.getComponent(2).setEnabled(selected && textComponent.isEditable());

			popupMenu.getComponent(3).setEnabled(selected);
			popupMenu.getComponent(4).setEnabled(textComponent.isEditable());
			popupMenu.getComponent(5).setEnabled(selected && textComponent.isEditable());

			// Refreshes the look each time the menu is shown, since a shared menu may have been
			// built under another look.
			SwingUtilities.updateComponentTreeUI(popupMenu);
			popupMenu.applyComponentOrientation(textComponent.getComponentOrientation());
			showPopup(p);
		}
	}

	/**
	 * Show the popup
	 * 
	 * @param p
	 *            location in the text component
	 */
	protected void showPopup(Point p)
	{
		SwingHelper.showPopupMenu(popupMenu, textComponent, p);
	}

	/**
	 * Create the popup menu
	 * 
	 * @return popup menu
	 */
	protected JPopupMenu createPopupMenu()
	{
		// Built once per instance; the shared menu is built once for all instances.
		if (popupMenu != null)
			return popupMenu;

		JPopupMenu popup;

		if (useShared)
		{
			if (sharedPopupMenu != null)
			{
				actionHandler = sharedActionHandler;
				return sharedPopupMenu;
			}
			else
			{
				sharedPopupMenu = new JPopupMenu();
				sharedActionHandler = new EditActionDispatcher();
				popup = sharedPopupMenu;
				actionHandler = sharedActionHandler;
			}
		}
		else
		{
			popup = new JPopupMenu();
			actionHandler = new EditActionDispatcher();
		}

		ActionMenuItem undoItem;
		ActionMenuItem cutItem;
		ActionMenuItem copyItem;
		ActionMenuItem pasteItem;
		ActionMenuItem selectItem;
		ActionMenuItem deleteItem;

		undoItem = new ActionMenuItem(LocalizedAction.createAction("Resources/MainPackage/LocaleInfo",
				"Undo", "UndoAction", actionHandler));

		cutItem = new ActionMenuItem(LocalizedAction.createAction("Resources/MainPackage/LocaleInfo",
				"Cut", "CutAction", actionHandler));

		copyItem = new ActionMenuItem(LocalizedAction.createAction("Resources/MainPackage/LocaleInfo",
				"Copy", "CopyAction", actionHandler));

		pasteItem = new ActionMenuItem(LocalizedAction.createAction("Resources/MainPackage/LocaleInfo",
				"Paste", "PasteAction", actionHandler));

		deleteItem = new ActionMenuItem(LocalizedAction.createAction("Resources/MainPackage/LocaleInfo",
				"Delete", "DeleteAction", actionHandler));

		selectItem = new ActionMenuItem(LocalizedAction.createAction("Resources/MainPackage/LocaleInfo",
				"Select_All", "SelectAllAction", actionHandler));

		popup.add(undoItem);
		popup.add(new PopupSeparator());
		popup.add(cutItem);
		popup.add(copyItem);
		popup.add(pasteItem);
		popup.add(deleteItem);
		popup.add(new PopupSeparator());
		popup.add(selectItem);

		return popup;
	}

	/**
	 * Deletes selected text
	 * 
	 * @param evt
	 *            action event
	 */
	void deleteSelection(ActionEvent evt)
	{
		textComponent.replaceSelection("");
	}

	/**
	 * Select all the text in the buffer
	 * 
	 * @param evt
	 *            action event
	 */
	final void selectAll(ActionEvent evt)
	{
		textComponent.selectAll();
		textComponent.requestFocus();
	}

	/**
	 * undo last operation
	 */
	public void undo()
	{
		// Any failure of undo, such as nothing to undo, is ignored.
		try
		{
			undoManager.undo();
		}
		catch (Throwable che)
		{
		}
	}

	/**
	 * do paste
	 * 
	 * @param evt
	 *            action event
	 */
	final void paste(ActionEvent evt)
	{
		textComponent.paste();
	}

	/**
	 * copy selection to clipboard
	 * 
	 * @param evt
	 *            action event
	 */
	final void copy(ActionEvent evt)
	{
		textComponent.copy();
	}

	/**
	 * Cut the current selection to the clipboard.
	 * 
	 * @param evt
	 *            action event
	 */
	final void cut(ActionEvent evt)
	{
		textComponent.cut();
	}

	/**
	 * mouse listener click
	 */
	public void mouseClicked(MouseEvent event)
	{

	}

	/**
	 * mouse entered
	 */
	public void mouseEntered(MouseEvent event)
	{

	}

	/**
	 * mouse exited
	 */
	public void mouseExited(MouseEvent event)
	{

	}

	/**
	 * mouse listener pressed
	 */
	public void mousePressed(MouseEvent event)
	{
		// Both press and release are checked because the popup trigger fires on different events
		// across platforms.
		handlePopup(event);
	}

	/**
	 * mouse listener released
	 */
	public void mouseReleased(MouseEvent event)
	{
		handlePopup(event);
	}
}
