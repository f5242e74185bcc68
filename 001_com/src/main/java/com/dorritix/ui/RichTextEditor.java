package com.dorritix.ui;

import com.dorritix.dialogs.FindReplaceDialog;
import com.dorritix.dialogs.TextPaneListener;
import com.dorritix.editor.html.IndentAction;
import com.dorritix.editor.html.ListTableDocument;
import com.dorritix.utils.LocaleUtils;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Editable rich text pane: bold, italic and underline toggles, undo and redo with grouped edits,
 * find, time stamp, a context menu, and a selection that survives focus changes and drags.
 */
public class RichTextEditor extends RichTextPane implements CaretListener {
	public StyledDocument styledDocument;
	protected TextUndoManager undoHandler;
	public JToggleButton boldButton;
	public JToggleButton italicButton;
	public JToggleButton underlineButton;
	public JMenuItem undoAction;
	public JMenuItem redoAction;
	private int savedSelectionStart = -1;
	private int savedSelectionEnd = -1;

	public RichTextEditor() {
		super(false);
		// The handler starts on the first document; setDocument moves it to every later document.
		undoHandler = new TextUndoManager(this);
		getDocument().addUndoableEditListener(undoHandler);
		setCaret(new SelectionAwareCaret(this));
		EditorFocusMouseListener focusMouseListener = new EditorFocusMouseListener(this);
		addFocusListener(focusMouseListener);
		addMouseListener(focusMouseListener);
		addCaretListener(this);
		setDropTarget(new HtmlDropTarget(this, getDropTarget()));

		boldButton = createStyleButton("B", Font.BOLD);
		italicButton = createStyleButton("I", Font.ITALIC);
		// Plain font, because underline has no font style. The button text is shown without
		// underline.
		underlineButton = createStyleButton("U", Font.PLAIN);
		undoAction = new JMenuItem(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Undo"));
		redoAction = new JMenuItem(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Redo"));

		bindKey(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK, boldButton);
		bindKey(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK, italicButton);
		bindKey(KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK, underlineButton);
		bindKey(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK, undoAction);
		bindKey(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK, redoAction);
		bindKey(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK, "FindAction");
		bindKey(KeyEvent.VK_F5, 0, "InsertTimeStampAction");
		// Each button and menu item dispatches under its own object as key, the same key bindKey
		// puts in the action map, so a click and a shortcut run the same action.
		for (Object key : new Object[] { boldButton, italicButton, underlineButton, undoAction, redoAction }) {
			final EditorActionDispatcher dispatcher = new EditorActionDispatcher(this, key);
			((javax.swing.AbstractButton) key).addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The button has already toggled itself, so it is flipped back for the dispatcher.
					if (e.getSource() instanceof JToggleButton)
						((JToggleButton) e.getSource()).setSelected(!((JToggleButton) e.getSource()).isSelected());
					dispatcher.actionPerformed(e);
				}
			});
		}
	}

	private JToggleButton createStyleButton(String text, int style) {
		JToggleButton button = new JToggleButton(text);
		button.setFont(button.getFont().deriveFont(style));
		// Not focusable, so clicking a style button leaves focus and selection in the editor.
		button.setFocusable(false);
		return button;
	}

	private void bindKey(int keyCode, int modifiers, Object key) {
		getInputMap().put(KeyStroke.getKeyStroke(keyCode, modifiers), key);
		getActionMap().put(key, new EditorActionDispatcher(this, key));
	}

	public void setDocument(Document doc) {
		// undoHandler is still null in any call made during superclass construction, so those
		// calls skip the undo wiring.
		if (undoHandler != null && getDocument() != null)
			getDocument().removeUndoableEditListener(undoHandler);
		super.setDocument(doc);
		// Null for a non-styled document; reflowSelectedList needs a styled one.
		styledDocument = (doc instanceof StyledDocument) ? (StyledDocument) doc : null;
		if (doc instanceof ListTableDocument)
			((ListTableDocument) doc).setEditor(this);
		if (undoHandler != null) {
			// Edits recorded on the old document cannot apply to the new one, so the history is
			// cleared before listening again.
			undoHandler.discardAllEdits();
			doc.addUndoableEditListener(undoHandler);
		}
	}

	/**
	 * Formatting buttons for a tool bar: the style toggles and, when asked, indent and deindent.
	 */
	public List createFormattingButtons(boolean styleButtons, boolean indentButtons) {
		List buttons = new ArrayList();
		if (styleButtons) {
			buttons.add(boldButton);
			buttons.add(italicButton);
			buttons.add(underlineButton);
		}
		if (indentButtons) {
			for (String direction : new String[] { "deindent", "indent" }) {
				JButton button = new JButton(new IndentAction(this, direction));
				button.setText("deindent".equals(direction) ? "\u21e4" : "\u21e5");
				button.setFocusable(false);
				buttons.add(button);
			}
		}
		return buttons;
	}

	private void applyCharacterAttributes(AttributeSet attributes) {
		// false merges the attribute into the existing ones instead of replacing them, so bold
		// keeps italic and the other attributes.
		setCharacterAttributes(attributes, false);
		richContent = true;
	}

	public void setBold(ActionEvent e) {
		MutableAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setBold(attributes, boldButton.isSelected());
		applyCharacterAttributes(attributes);
	}

	public void setItalic(ActionEvent e) {
		MutableAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setItalic(attributes, italicButton.isSelected());
		applyCharacterAttributes(attributes);
	}

	public void setUnderline(ActionEvent e) {
		MutableAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setUnderline(attributes, underlineButton.isSelected());
		applyCharacterAttributes(attributes);
	}

	/**
	 * The style toggles follow the attributes that typing at the caret would use.
	 */
	public void caretUpdate(CaretEvent e) {
		// Input attributes are those the next typed character would get, so the toggles match what
		// typing will produce.
		AttributeSet attributes = getInputAttributes();
		boldButton.setSelected(StyleConstants.isBold(attributes));
		italicButton.setSelected(StyleConstants.isItalic(attributes));
		underlineButton.setSelected(StyleConstants.isUnderline(attributes));
	}

	public boolean canUndo() {
		return undoHandler.canUndo();
	}

	public boolean canRedo() {
		return undoHandler.canRedo();
	}

	public void undo() {
		// With nothing to undo this does nothing.
		if (undoHandler.canUndo())
			undoHandler.performUndo();
	}

	public void redo() {
		if (undoHandler.canRedo())
			undoHandler.performRedo();
	}

	/**
	 * Opens a group: the following edits are undone as one, and only a significant group counts
	 * as a step of its own.
	 */
	public void setUndoEnabled(boolean significant) {
		undoHandler.beginGroup(significant);
	}

	/**
	 * Closes the open group, rolling its edits back when discard is set.
	 */
	public void setRedoEnabled(boolean discard) {
		undoHandler.endGroup(discard);
	}

	/**
	 * Without recording, the history is cleared, so edits made so far cannot be undone.
	 */
	public void setUndoRecording(boolean recording) {
		// Passing true changes nothing. False only clears the history, and later edits are still
		// recorded.
		if (!recording)
			undoHandler.discardAllEdits();
	}

	/**
	 * Find (Ctrl+F): the find and replace dialog (replace only while the text is editable) over
	 * this editor, owned by the editor's window.
	 */
	public void showFindDialog() {
		final RichTextEditor editor = this;
		TextPaneListener target = new TextPaneListener() {
			public Document getDocument() {
				return editor.getDocument();
			}

			public JEditorPane getEditorPane() {
				return editor;
			}

			public void select(int from, int to, boolean canScroll) {
				editor.select(from, to);
			}
		};
		Window owner = SwingUtilities.getWindowAncestor(this);
		// The dialog needs a Dialog owner when the editor sits in a dialog, otherwise the
		// enclosing frame, so it stays with the editor's window.
		FindReplaceDialog dialog = owner instanceof Dialog ? new FindReplaceDialog((Dialog) owner, false, target, isEditable())
				: new FindReplaceDialog(JOptionPane.getFrameForComponent(this), false, target, isEditable());
		dialog.setVisible(true);
	}

	public void insertTimeStamp() {
		// Uses the default locale's short date and time. It replaces the selection, or inserts at
		// the caret when nothing is selected.
		replaceSelection(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date()));
	}

	public void saveSelectionOnBlur(FocusEvent e) {
		// Saved on blur because the selection may be hidden or lost while focus is elsewhere.
		savedSelectionStart = getSelectionStart();
		savedSelectionEnd = getSelectionEnd();
	}

	public void restoreSelectionOnFocus(FocusEvent e) {
		int length = getDocument().getLength();
		// -1 means nothing has been saved yet. The range is restored only while it still fits the
		// document, because a shorter text would make the offsets invalid.
		if (savedSelectionStart >= 0 && savedSelectionEnd <= length) {
			// Dot last at the end, so the anchor is at the start and shift-arrows extend from
			// there.
			setCaretPosition(savedSelectionStart);
			moveCaretPosition(savedSelectionEnd);
		}
		getCaret().setSelectionVisible(true);
	}

	public void onMouseDown(MouseEvent e) {
		showContextMenu(e);
	}

	public void onMouseUp(MouseEvent e) {
		showContextMenu(e);
	}

	/**
	 * Platforms differ in whether press or release is the popup trigger, so both ask.
	 */
	private void showContextMenu(MouseEvent e) {
		if (!e.isPopupTrigger() || !isEditable())
			return;
		new UndoRedoMenuListener(this).menuSelected(null);
		createContextMenu().show(this, e.getX(), e.getY());
	}

	/**
	 * undoAction and redoAction are single components; adding them here takes them out of any menu
	 * they were in before.
	 */
	protected JPopupMenu createContextMenu() {
		JPopupMenu menu = new JPopupMenu();
		menu.add(undoAction);
		menu.add(redoAction);
		return menu;
	}

	/**
	 * Removes the text from start to end one paragraph at a time, so the list items, quotes and
	 * cells the range crosses keep their structure.
	 */
	public void reflowSelectedList(int start, int end) {
		try {
			// Works backwards from end, so a removal never shifts the offsets of paragraphs still
			// to be visited. Example: start 3, end 12, paragraphs [0,6) and [6,15): 6 to 12 is
			// removed, then 3 to 5, and the newline at 5 stays.
			int pos = end;
			while (pos > start) {
				Element paragraph = styledDocument.getParagraphElement(pos - 1);
				int from = Math.max(start, paragraph.getStartOffset());
				// The paragraph's closing newline stays unless the range ends past it.
				int to = Math.min(pos, paragraph.getEndOffset() - 1);
				if (to > from)
					styledDocument.remove(from, to - from);
				pos = paragraph.getStartOffset();
			}
			setCaretPosition(start);
		} catch (BadLocationException e) {
		}
	}
}
