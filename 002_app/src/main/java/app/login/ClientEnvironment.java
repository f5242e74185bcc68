/*
 * Declares host services: a browser, named resource bytes, a debug flag, and prompts for username,
 * password and confirmation.
 */
package app.login;

import com.dorritix.services.BrowserInterface;

import java.awt.Frame;

public interface ClientEnvironment {
  BrowserInterface getBrowser();
  byte[] readResource(String name);
  boolean isDebugMode();
  String promptUsername(Frame f);
  char[] getPassword();
  boolean confirmAction(Frame targetFrame, String message, int messageType);
  }
