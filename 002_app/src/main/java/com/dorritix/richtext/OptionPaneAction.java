package com.dorritix.richtext;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Our action handler for option panes: moves focus or sets the pane's value.
 */
class OptionPaneAction extends AbstractAction {
	/**
	 * Construction - take the action command we are to handle.
	 * 
	 * @param command Function to accomplish.
	 */
	OptionPaneAction(String command) {
	    this.command = command;
	}

	/**
	 * Peform action.
	 * 
	 * @param evt Action notification object.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
	    // The event source must be the JOptionPane itself.
	    JOptionPane pane = (JOptionPane)evt.getSource();
	    boolean oneLineMode;
	        
	    // Yes and no act only for plain string messages without an input field; left, right and
	    // close always act.
	    oneLineMode = !pane.getWantsInput() && (pane.getMessage() instanceof String);
	    if (command.equals("left")) {
	        KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent();
	    } else if (command.equals("right")) {
	        KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
	    } else if (command.equals("close")) {
	        pane.setValue(JOptionPane.CLOSED_OPTION);
	    } else if (oneLineMode && command.equals("yes")) {
	    	pane.setValue(JOptionPane.YES_OPTION);
	    } else if (oneLineMode && command.equals("no")) {
	        // Any other command does nothing.
	        pane.setValue(JOptionPane.NO_OPTION);
	    }
	}

	private String command;      // Supported options: "left", "right", "close", "yes", "no".
}
