package app.login;

import com.dorritix.services.BrowserInterface;
import com.dorritix.utils.PreferenceProperties;

import java.awt.Frame;

/**
 * Hooks the login code uses to reach the host application.
 */
public interface ClientCallbacks {
   boolean isEnabled();

   boolean isConnected();

   BrowserInterface getBrowser();

   String promptUserName(Frame frame);

   char[] getPasswordChars();

   boolean confirmWithOptions(Frame frame, String message, int warnIconIndex);

   byte[] readBytes(String resourcePath);

   String selectSettings(Frame parentFrame, PreferenceProperties props, int alternateMode);

   /**
    * Tells the user why the server refused the sign-in; status is the result of MessageConnection.login.
    */
   void showResult(Frame frame, String loginName, int status);
}
