/*
 * Forwards window closing and opening events to the owning ModuleFrame; since that frame uses
 * DO_NOTHING_ON_CLOSE, closing happens only through onWindowClosing calling closeWindow.
 */
package com.dorritix.frame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ModuleFrameWindowListener extends WindowAdapter {
   final ModuleFrame frame;

   ModuleFrameWindowListener(ModuleFrame parent) {
      super();
      this.frame = parent;
   }

   public void windowClosing(WindowEvent windowEvent) {
      this.frame.onWindowClosing(windowEvent);
   }

   public void windowOpened(WindowEvent windowEvent) {
      this.frame.onWindowOpened(windowEvent);
   }
}
