/*
 * Forwards only componentShown events to the owning ModuleFrame's onComponentShown, which selects
 * that frame's toggle button in the manager.
 */
package com.dorritix.frame;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ModuleFrameComponentListener extends ComponentAdapter {
   final ModuleFrame frame;

   ModuleFrameComponentListener(ModuleFrame moduleFrame) {
      super();
      this.frame = moduleFrame;
   }

   public void componentShown(ComponentEvent componentEvent) {
      this.frame.onComponentShown(componentEvent);
   }
}
