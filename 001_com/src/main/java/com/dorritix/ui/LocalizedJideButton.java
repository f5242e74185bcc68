package com.dorritix.ui;

import com.jidesoft.swing.JideButton;

import java.beans.PropertyChangeListener;

import javax.swing.Action;

/**
 * JIDE button (flat toolbar styles) that takes its text, tooltip and icons from a LocalizedAction,
 * as LocalizedButton does; the JIDE extensions hand it out for buttons and toolbar buttons.
 */
public class LocalizedJideButton extends JideButton {

  public LocalizedJideButton(Action action) {
    super(action);
  }

  /**
   * A LocalizedAction sets up the button itself; any other action gets the standard Swing setup.
   */
  protected void configurePropertiesFromAction(Action a) {
    if (a instanceof LocalizedAction) {
      ((LocalizedAction) a).configureButton(this);
    } else {
      super.configurePropertiesFromAction(a);
    }
  }

  /**
   * For a LocalizedAction, the action supplies the listener that follows its property changes.
   */
  protected PropertyChangeListener createActionPropertyChangeListener(Action a) {
    if (a instanceof LocalizedAction) {
      return ((LocalizedAction) a).createButtonListener(this);
    }
    return super.createActionPropertyChangeListener(a);
  }
}
