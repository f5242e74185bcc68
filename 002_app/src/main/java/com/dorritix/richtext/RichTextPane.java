package com.dorritix.richtext;

import com.dorritix.ui.RichTextEditor;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTMLEditorKit;

/**
 * The editor under the names this part calls it by: com.dorritix.ui.RichTextEditor with colour
 * items and the members the richtext helpers use.
 */
public class RichTextPane extends RichTextEditor {
	/**
	 * Weak keys, so a pane that is no longer referenced leaves the set without any remove call.
	 */
	private static final Set<RichTextPane> panes = Collections.newSetFromMap(new WeakHashMap<RichTextPane, Boolean>());

	/** Set where RichTextEditor callers set richContent; read through isRichContent. */
	public boolean modified;
	/**
	 * Colour item for the tool bar. Its colour change reaches ForegroundPropertyListener through
	 * the "ActionEvent" property.
	 */
	public ColorMenuItem colorPopup;
	public ColorMenuItem textColorMenuItem;
	public ColorMenuItem backgroundColorMenuItem;

	/**
	 * Menu item that asks for a colour when chosen and tells its listeners only when one was
	 * picked.
	 */
	public static class ColorMenuItem extends JMenuItem {
		private Color color;

		public ColorMenuItem(String text) {
			super(text);
		}

		public Color getColor() {
			return color;
		}

		protected void fireActionPerformed(ActionEvent event) {
			// Cancel gives null. Then no listener is told and the colour stays as it was.
			Color chosen = JColorChooser.showDialog(this, getText(), color);
			if (chosen == null)
				return;
			Color old = color;
			// The colour is stored before listeners run, so getColor already returns the new one
			// to them.
			color = chosen;
			super.fireActionPerformed(event);
			// Fires only when the colour differs, since firePropertyChange skips equal old and new
			// values.
			firePropertyChange("ActionEvent", old, chosen);
		}
	}

	public RichTextPane() {
		colorPopup = new ColorMenuItem("A");
		colorPopup.addPropertyChangeListener(new ForegroundPropertyListener(this));
		textColorMenuItem = new ColorMenuItem(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Text Color"));
		backgroundColorMenuItem = new ColorMenuItem(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Background Color"));
		textColorMenuItem.addActionListener(new BackgroundColorListener(this));
		backgroundColorMenuItem.addActionListener(new BackgroundColorListener(this));
		panes.add(this);
	}

	/**
	 * Clears the spell check marks of every open pane, so they are drawn anew under changed
	 * settings.
	 */
	public static void disposeAll() {
		// Iterates a copy, because the weak map may drop entries while the loop runs.
		for (RichTextPane pane : new ArrayList<RichTextPane>(panes))
			pane.getHighlighter().removeAllHighlights();
	}

	public boolean isRichContent() {
		// modified counts too, so formatting done through applyAttributes marks the content rich
		// even while the editor's own flag is unset.
		return super.isRichContent() || modified;
	}

	public void setRichContent(boolean richContent) {
		// Keeps both flags in step, so setting false also clears modified.
		modified = richContent;
		super.setRichContent(richContent);
	}

	/**
	 * Formatting buttons for a tool bar: those of the editor and, when the second flag is set, the
	 * text colour item.
	 */
	public List createFormatButtons(boolean styleButtons, boolean colorButton) {
		List buttons = createFormattingButtons(styleButtons, false);
		// colorPopup is appended after the editor's buttons, so the returned list must accept
		// additions.
		if (colorButton)
			buttons.add(colorPopup);
		return buttons;
	}

	protected JPopupMenu createContextMenu() {
		JPopupMenu menu = super.createContextMenu();
		// The separator sets the two colour items apart from the editor's own entries.
		menu.addSeparator();
		menu.add(textColorMenuItem);
		menu.add(backgroundColorMenuItem);
		return menu;
	}

	public void applyAttributes(AttributeSet attributes, boolean paragraph) {
		// false merges the attributes into the existing ones instead of replacing them.
		if (paragraph)
			setParagraphAttributes(attributes, false);
		else
			setCharacterAttributes(attributes, false);
		modified = true;
	}

	/**
	 * Removes the named attributes from the selected text, or from the typing attributes when
	 * nothing is selected.
	 */
	public void removeCharacterAttributes(AttributeSet attributes) {
		int start = getSelectionStart();
		int end = getSelectionEnd();
		if (start == end) {
			getInputAttributes().removeAttributes(attributes.getAttributeNames());
			return;
		}
		int pos = start;
		// Works one character run at a time, since each run keeps its own attributes. The last run
		// is cut at the selection end.
		while (pos < end) {
			Element run = styledDocument.getCharacterElement(pos);
			int runEnd = Math.min(end, run.getEndOffset());
			// Works on a copy, because the run's attribute set is not changed in place.
			MutableAttributeSet kept = new SimpleAttributeSet(run.getAttributes());
			kept.removeAttributes(attributes.getAttributeNames());
			// true replaces the run's attributes with the reduced copy; merging could not remove
			// anything.
			styledDocument.setCharacterAttributes(pos, runEnd - pos, kept, true);
			pos = runEnd;
		}
	}

	void boldActionPerformed(ActionEvent e) {
		setBold(e);
	}

	void italicActionPerformed(ActionEvent e) {
		setItalic(e);
	}

	void underlineActionPerformed(ActionEvent e) {
		setUnderline(e);
	}

	void undoWithSpellCheck() {
		undo();
	}

	void redoWithSpellCheck() {
		redo();
	}

	void updateStyleState() {
		caretUpdate(null);
	}

	void refreshToolbarState() {
		caretUpdate(null);
	}

	void saveSelectionOnFocusLost(FocusEvent e) {
		saveSelectionOnBlur(e);
	}

	void showContextMenuOnPress(MouseEvent e) {
		onMouseDown(e);
	}

	void showContextMenuOnRelease(MouseEvent e) {
		onMouseUp(e);
	}

	void setSelectionFromPoints(Point anchor, Point focus) {
		// The anchor sets the caret and the focus then moves it, so the selection runs from anchor
		// to focus in either direction.
		setCaretPosition(viewToModel(anchor));
		moveCaretPosition(viewToModel(focus));
	}

	void loadFile(File file) {
		try {
			// The content type is left open: HTML and RTF are told by their text.
			HTMLEditorKit kit = (getEditorKit() instanceof HTMLEditorKit) ? (HTMLEditorKit) getEditorKit() : new HTMLEditorKit();
			// The bytes are decoded with the platform's default charset.
			setContentWithType(new String(Files.readAllBytes(file.toPath())), null, kit);
		} catch (Throwable t) {
			// Any read or parse failure is logged instead of thrown.
			UVCLogger.logException(t, null, true);
		}
	}
}
