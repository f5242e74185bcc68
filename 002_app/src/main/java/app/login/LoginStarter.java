/*
 * Runnable that starts the session login with startLogin(1, true).
 */
package app.login;

class LoginStarter implements Runnable
   {
   final LoginPanel panel;
   LoginStarter(LoginPanel panel)
      {
      this.panel=panel;
      }


   public void run()
      {
      panel.session.startLogin(1, true);
      }
   }
