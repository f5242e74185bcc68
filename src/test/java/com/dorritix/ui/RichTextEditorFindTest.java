package com.dorritix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dorritix.dialogs.FindReplaceDialog;
import com.dorritix.utils.LocaleUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyleConstants;

import resources.Messages;

import org.junit.Before;
import org.junit.Test;

/**
 * The notes editor's Find (Ctrl+F, showFindDialog) opens the find and replace dialog over the
 * editor, and its Find Next selects the text found.
 */
public class RichTextEditorFindTest {

	private static Component find(Container parent, Class<?> type) {
		for (Component c : parent.getComponents()) {
			if (type.isInstance(c))
				return c;
			if (c instanceof Container) {
				Component found = find((Container) c, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test(timeout = 60000)
	public void findOpensTheFindDialogAndSelectsTheText() throws Exception {
		if (LocaleUtils.messagesProvider == null)
			LocaleUtils.messagesProvider = new Messages();
		final RichTextEditor[] editor = new RichTextEditor[1];
		final JDialog[] window = new JDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			editor[0] = new RichTextEditor();
			editor[0].setMixedContent("Agenda: budget and plans");
			window[0] = new JDialog();
			window[0].add(new JScrollPane(editor[0]));
			window[0].setSize(300, 200);
			window[0].setVisible(true);
			editor[0].setCaretPosition(0);
			editor[0].showFindDialog();
		});
		FindReplaceDialog[] dialog = new FindReplaceDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof FindReplaceDialog && w.isShowing())
					dialog[0] = (FindReplaceDialog) w;
		});
		assertNotNull(dialog[0]);
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) find(dialog[0].getContentPane(), JTextField.class)).setText("budget");
			for (Component c : ((Container) find(dialog[0].getContentPane(), JButton.class).getParent()).getComponents())
				if ("FindButtonAction".equals(((JButton) c).getActionCommand()))
					((JButton) c).doClick();
		});
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("budget", editor[0].getSelectedText());
			dialog[0].dispose();
			window[0].dispose();
		});
	}

	@Before
	public void loadMessages() {
		if (LocaleUtils.messagesProvider == null)
			LocaleUtils.messagesProvider = new Messages();
	}

	/**
	 * Shows the editor with the content in a window and opens its find dialog, with the target
	 * typed into the find field.
	 */
	private static FindReplaceDialog openFindDialog(RichTextEditor editor, String content, String target) {
		editor.setMixedContent(content);
		JDialog window = new JDialog();
		window.add(new JScrollPane(editor));
		window.setSize(300, 200);
		window.setVisible(true);
		editor.showFindDialog();
		for (Window w : Window.getWindows())
			if (w instanceof FindReplaceDialog && w.getOwner() == window) {
				((JTextField) find(((FindReplaceDialog) w).getContentPane(), JTextField.class)).setText(target);
				return (FindReplaceDialog) w;
			}
		return null;
	}

	private static String text(RichTextEditor editor) {
		try {
			return editor.getDocument().getText(0, editor.getDocument().getLength());
		} catch (BadLocationException e) {
			throw new AssertionError(e);
		}
	}

	@Test(timeout = 60000)
	public void replaceAllEndsWhenTheReplacementHoldsTheTarget() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			RichTextEditor editor = new RichTextEditor();
			FindReplaceDialog dialog = openFindDialog(editor, "a cat and a cat", "cat");
			Component[] fields = dialog.getContentPane().getComponents();
			((JTextField) fields[fields.length - 2]).setText("cats");
			dialog.actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, "ReplaceAllAction"));
			assertEquals("a cats and a cats", text(editor).trim());
			dialog.getOwner().dispose();
		});
	}

	@Test(timeout = 60000)
	public void searchFindsTheWordTheCaretStandsIn() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			RichTextEditor editor = new RichTextEditor();
			FindReplaceDialog dialog = openFindDialog(editor, "Agenda: budget and plans", "budget");
			editor.setCaretPosition(text(editor).indexOf("budget") + 2);
			assertEquals(1, dialog.findText(false, false));
			assertEquals("budget", editor.getSelectedText());
			dialog.getOwner().dispose();
		});
	}

	@Test(timeout = 60000)
	public void indentAddsToAMarginGivenInPixels() throws Exception {
		if (LocaleUtils.messagesProvider == null)
			LocaleUtils.messagesProvider = new Messages();
		SwingUtilities.invokeAndWait(() -> {
			RichTextEditor editor = new RichTextEditor();
			editor.setMixedContent("<html><body><p style=\"margin-left: 40px\">indented text</p></body></html>");
			editor.setCaretPosition(editor.getDocument().getLength() - 2);
			JButton indent = (JButton) editor.createFormattingButtons(false, true).get(1);
			indent.getAction().actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, "indent"));
			assertEquals(70f, StyleConstants.getLeftIndent(editor.getParagraphAttributes()), 0.01f);
		});
	}
}
