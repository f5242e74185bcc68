/*
 * Posts a status text and progress value to the login panel; a null text or a value of -1 leaves
 * that widget unchanged.
 */
package app.login;

class LoginProgressUpdate implements Runnable
   {
   final String statusText;
   final int progressValue;
   final LoginPanel panel;
   LoginProgressUpdate(LoginPanel panel, String statusText, int progressValue)
      {
      this.panel = panel;
      this.statusText = statusText;
      this.progressValue = progressValue;
      }


   public void run()
      {
      if (statusText != null)
         panel.statusLabel.setText(statusText);

      if (progressValue != -1)
         panel.progressBar.setValue(progressValue);
      }
   }
