/*
 * Escape handler: closes an open menu if there is one, and otherwise calls closeWindow on its
 * owner.
 */
package com.dorritix.richtext;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.MenuSelectionManager;

class MenuEscapeAction extends AbstractAction {

  final FrameStateHelper owner;

  MenuEscapeAction(FrameStateHelper owner) {
    super();
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e) {
    // If a menu is open, close it
    if (MenuSelectionManager.defaultManager().getSelectedPath().length != 0) {
      MenuSelectionManager.defaultManager().clearSelectedPath();
      return;
    }

    owner.closeWindow();
  }
}
