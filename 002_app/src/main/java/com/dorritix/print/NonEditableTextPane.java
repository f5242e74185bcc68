/*
 * A read-only text pane that always installs a BasicTextPaneUI, whatever UI is passed to setUI.
 */
package com.dorritix.print;

import javax.swing.JTextPane;
import javax.swing.plaf.TextUI;
import javax.swing.plaf.basic.BasicTextPaneUI;

public class NonEditableTextPane extends JTextPane {

	public NonEditableTextPane() {
		super();
		setEditable(false);
	}

	public void updateUI() {
		// Always keeps the basic text pane UI
		setUI(null);
	}
	
	public void setUI(TextUI ui) {
		super.setUI(new BasicTextPaneUI());
	}
}
