package com.dorritix.ui.combo;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

/**
 * Type-ahead for an editable combo box (the login window's name field): while the user types, the
 * first item that starts with the typed text (ignoring case) completes it, the completed part
 * selected so that typing on replaces it.
 */
public class ComboDecorator
{
	public static void decorate(final JComboBox comboBox)
	{
		final JTextComponent editor = (JTextComponent) comboBox.getEditor().getEditorComponent();
		editor.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				char c = e.getKeyChar();
				// Keys without a printable character, such as arrows, backspace and delete, do
				// nothing, so deleting a completion does not bring it back at once.
				if (c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c))
					return;

				int caret = editor.getCaretPosition();
				// Only the text before the caret counts as typed. min keeps substring inside the
				// text if the caret is past it.
				String typed = editor.getText().substring(0, Math.min(caret, editor.getText().length()));
				if (typed.isEmpty())
					return;

				for (int i = 0; i < comboBox.getItemCount(); i++)
				{
					Object item = comboBox.getItemAt(i);
					String text = (item != null ? item.toString() : "");
					// The first matching item in list order wins.
					if (text.length() >= typed.length() && text.regionMatches(true, 0, typed, 0, typed.length()))
					{
						// Keeps the user's own casing and adds the rest of the item. Example:
						// typed "jo", item "Joanna" gives "joanna".
						editor.setText(typed + text.substring(typed.length()));
						editor.setCaretPosition(editor.getText().length());
						// Caret at the end, then dragged back, so the added "anna" is selected and
						// the next key replaces it.
						editor.moveCaretPosition(typed.length());
						return;
					}
				}
			}
		});
	}
}
