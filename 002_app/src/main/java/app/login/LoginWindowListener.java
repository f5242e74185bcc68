/*
 * Forwards the login frame's closing and opened window events to LoginFrame.onClosing and
 * onOpened.
 */
package app.login;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LoginWindowListener extends WindowAdapter
   {
   final LoginFrame frame;
   
   LoginWindowListener(LoginFrame loginFrame)
      {
      super();
      frame = loginFrame;
      }


   @Override
   public void windowClosing(WindowEvent e) {
        frame.onClosing(e);
    }


   @Override
   public void windowOpened(WindowEvent e)
      {
      frame.onOpened(e);
      }
   }
