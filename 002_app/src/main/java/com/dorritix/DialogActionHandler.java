package com.dorritix;

import com.dorritix.richtext.OptionPaneCallback;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.Utils;

import java.io.File;
import java.net.URL;

import javax.swing.JOptionPane;

/**
 * Handles the response from several pop up dialog boxes: opening a URL, opening the JMF
 * download page, or restarting the application.
 */
class DialogActionHandler implements OptionPaneCallback
{
  /**
   * Dialog kinds passed as state. RESULT_CONFIRMED is a value, not a state, and only the restart
   * case accepts it.
   */
  final static int RESULT_RESTART = 0;
  final static int RESULT_DOWNLOAD_JMF = 1;
  final static int RESULT_OPEN_URL = 2;
  final static int RESULT_CONFIRMED = 100;
  /**
   * Null when built with the one-argument constructor. Only RESULT_OPEN_URL reads it.
   */
  private URL url;
  
  final WebDev webDev;
  
  DialogActionHandler(WebDev webDev)
  {
	  this.webDev = webDev;
  }
  
  DialogActionHandler(WebDev webDev, URL url)
  {
	  this.webDev = webDev;
      this.url = url;
  }
  
  /**
   * Handles what happens when the user has decided on something.
   * @param  state  the kind of dialog that was answered
   * @param  value  the selected option; JOptionPane.OK_OPTION for the task to execute
   */
  @Override
  public void onOptionSelected(int state, int value)
  {
      // Determine what action to take from the type of dialog box that was selected.
      if (state == RESULT_OPEN_URL)
      {
          if (value == JOptionPane.OK_OPTION)
              webDev.windowHost.openLink(url);
      }
      else if (state == RESULT_DOWNLOAD_JMF)
      {
          if (value == JOptionPane.OK_OPTION)
          {
              try
              {
                  // Any failure to build or show the URL is ignored.
                  webDev.windowHost.showDocument(new URL("http://java.sun.com/products/java-media/jmf/2.1.1/download.html"), null);
              }
              catch (Throwable useless) {}
          }
      }
      else if (state == RESULT_RESTART)
      {
          if (value == JOptionPane.OK_OPTION || value == RESULT_CONFIRMED)
          {
              // On Mac no new process is started. The app only shuts down.
              if (SystemUtils.isMac())
              {
                  webDev.requestShutdown();
              }
              else
              {
                  // Restart everything!
                  try
                  {
                          String path;
                          if (SystemUtils.isWindowsOs()) {
                              path = Utils.resolveParentPath("UVC.exe");
                          }
                          else
                          {
                             // Resolved against the working directory. A trailing separator is
                             // added only when missing, so "/opt/app" gives "/opt/app/UVC" and "/"
                             // gives "/UVC".
                             File fileHandle = new File("UVC");
                             String parent = new File(fileHandle.getAbsolutePath()).getParent();
                             if (parent.charAt(parent.length()-1) != File.separatorChar)
                                 parent += File.separatorChar;
                             
                             path = parent + "UVC";
                          }
                          // The thumbdrive property is passed on as -thumbdrive so the new process
                          // runs in the same mode.
                          if (System.getProperty("WebDev.thumbdrive") != null)
                              Runtime.getRuntime().exec(new String [] { path, "-thumbdrive", "-restart"});
                          else
                              Runtime.getRuntime().exec(new String [] { path, "-restart"});
                   }
                   catch (Throwable useless) {}
                   // Shutdown is requested even when starting the new process failed.
                   webDev.requestShutdown();
              }
          }
      }
  }
}
