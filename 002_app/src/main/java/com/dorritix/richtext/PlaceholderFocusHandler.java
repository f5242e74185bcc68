package com.dorritix.richtext;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Helper class for the PlaceholderTextField class, which constructs a default GUI
 * focus and key listener as for the placeholding functionality. This functionality may be
 * overriden and added to a text field using the override constructor.
 */
public class PlaceholderFocusHandler implements FocusListener, KeyListener {
	/**
	 * Constructor.
	 * 
	 * @param owner Parent placeholdered text field.
	 */
	protected PlaceholderFocusHandler(PlaceholderTextField owner) {
		this.owner = owner;
	}

	/**
	 * FocusListener interface method. On focus, check for and remove the placeholded text.
	 * 
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	@Override
	public void focusGained(FocusEvent evt) {
		// Raw text is compared because getText reports the placeholder as empty.
		if ((owner.placeholder != null) && owner.placeholder.equalsIgnoreCase(owner.getRawText()) ) {
			hidePlaceholder();
		}
	}

	/**
	 * FocusListener interface method. On leaving focus, place placeholder text into the
	 * text field if we have no text.
	 * 
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	@Override
	public void focusLost(FocusEvent evt) {
		// Temporary losses, such as switching to another window, leave the field as it is.
		if (!evt.isTemporary()) {
			// If we have no text, then restore.
			if (owner.getText().length() == 0) {
				showPlaceholder();
			}
		}
	}

	/**
	 * Called to remove the placeholder text from the owning text field.
	 */
	void hidePlaceholder() {
		owner.setTextSilently("");
		// Restores the color saved by showPlaceholder.
		owner.setForeground(savedForeground);
	}

	/**
	 * Called to put the placeholder text into the owning text field in the placeholder color.
	 */
	void showPlaceholder() {
		owner.setTextSilently(owner.placeholder);
		// Compared by reference, so a repeated call does not overwrite the saved color with the
		// placeholder color.
		if (owner.getForeground() != PlaceholderTextField.placeholderColor) {
			savedForeground = owner.getForeground();
			owner.setForeground(PlaceholderTextField.placeholderColor);
		}
	}

	/**
	 * KeyListener pressed handler method. If the owning text field has real text and
	 * the escape key was pressed, then clear out the text.
	 * 
	 * @param evt Information about the key event occurence.
	 */
	@Override
	public void keyPressed(KeyEvent evt) {
		if ((evt.getKeyCode() == KeyEvent.VK_ESCAPE) && (owner.getText().length() > 0)) {
			// Escape clears real text through the field's showPlaceholder, which sets no
			// placeholder text or color.
			owner.showPlaceholder();
		}
	}

	@Override
	public void keyReleased(KeyEvent evt) {}
	@Override
	public void keyTyped(KeyEvent evt) {}

	// Data.
	private Color savedForeground;             // Text color before showing placeholder.
	final PlaceholderTextField owner;          // The text field we are handling.
}
