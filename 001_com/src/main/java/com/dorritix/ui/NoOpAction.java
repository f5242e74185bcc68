/*
 * Action whose actionPerformed does nothing, so any event it is bound to is swallowed. It also
 * stores a component and an int index.
 */
package com.dorritix.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

final class NoOpAction extends AbstractAction {
  
  public NoOpAction(JComponent component, int i) {
    this.component = component;
    this.index = i;
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
  }
  
  private final int index;
  private final JComponent component;
}
