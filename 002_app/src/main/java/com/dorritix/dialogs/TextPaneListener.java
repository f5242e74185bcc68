package com.dorritix.dialogs;

import javax.swing.JEditorPane;
import javax.swing.text.Document;

/**
 * Text edit component listener interface for find/replace dialog
 * @see FindReplaceDialog
 */
public interface TextPaneListener {
    /**
     * Gets a reference to the document
     * @return editor document
     */
	Document getDocument();
	
	/**
	 * Gets the editor pane.
	 * @return editor pane
	 */
	JEditorPane getEditorPane();
	
	/** Selects the range from <code>from</code> to <code>to</code> in the document.
	*/
	void select(int from, int to, boolean canScroll);
}
