/*
 * Read-only text pane that keeps a basic text pane UI under any look and feel.
 */
package com.dorritix.gui;

import javax.swing.JTextPane;
import javax.swing.plaf.TextUI;
import javax.swing.plaf.basic.BasicTextPaneUI;

public class PlainTextPane extends JTextPane {
	public PlainTextPane() {
		super();
		setEditable(false);
	}
	
	@Override
	public void updateUI() {
		setUI(null);
	}
	
	@Override
	public void setUI(TextUI ui) {
		// Ignores the given UI, including the null that updateUI passes.
		super.setUI(new BasicTextPaneUI());
	}
}
