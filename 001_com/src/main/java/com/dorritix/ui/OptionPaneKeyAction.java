/*
 * Acts on the JOptionPane that fired the event, according to its command string. "left" and
 * "right" move keyboard focus, and "close" sets the value to -1. "yes" and "no" set 0 and 1, but
 * only for panes that take no input and show a String message; any other command does nothing.
 */
package com.dorritix.ui;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class OptionPaneKeyAction extends AbstractAction {

  OptionPaneKeyAction(String command) {
    this.command = command;
  }

  public void actionPerformed(ActionEvent ae) {
    // The event source must be a JOptionPane, or this cast throws.
    JOptionPane pane = (JOptionPane) ae.getSource();
    boolean nonInput = !pane.getWantsInput() && pane.getMessage() instanceof String;
    if (command.equals("left")) {
      KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent();
    } else if (command.equals("right")) {
      KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
    } else if (command.equals("close")) {
      pane.setValue(-1);
    } else if (nonInput && command.equals("yes")) {
      pane.setValue(0);
    } else if (nonInput && command.equals("no")) {
      pane.setValue(1);
    }
  }
  private final String command;
}
