/*
 * Escape-key action for a BaseWindow: a press with a menu open only clears the open menu path, and
 * a press with no menu open closes the window through closeWindow.
 */
package com.dorritix.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.MenuSelectionManager;

class CloseAction extends AbstractAction {
   final BaseWindow frame;

   CloseAction(BaseWindow _frame) {
      this.frame = _frame;
   }

   public void actionPerformed(ActionEvent actionEvent) {
      if(MenuSelectionManager.defaultManager().getSelectedPath().length != 0) {
         MenuSelectionManager.defaultManager().clearSelectedPath();
      } else {
         this.frame.closeWindow();
      }

   }
}
