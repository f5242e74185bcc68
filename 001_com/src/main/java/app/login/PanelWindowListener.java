package app.login;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// this listener monitors the window
//
class PanelWindowListener extends WindowAdapter
   {
   /**
    * Sends close clicks to doClose and notifies the panel when the window first opens.
    */
   final PanelWindow window;

   PanelWindowListener(PanelWindow window)
      {
      this.window = window;
      }

   // if the user tries to close this window by clicking on the close button, we don't want
   // to do it -- we want to do it ourselves
   //
   @Override
   public void windowClosing(WindowEvent e)
      {
      // The flag marks the close as coming from the user; the panel may still refuse it.
      window.doClose(true);
      }

   @Override
   public void windowOpened(WindowEvent e)
      {
      // The panel is told it is shown before the window's own open handling and raise.
      window.detailPanel.componentShown();
      window.installEscapeClose();
      window.toFront();
      }
   }
