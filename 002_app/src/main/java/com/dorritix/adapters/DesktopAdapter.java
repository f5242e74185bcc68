/*
 * Implements desktop extensions with Swing helpers. File icons come from LafHelper, and
 * notifications go through the shared NotificationPopup. Frame lookup falls back to the frame
 * given at construction when no window is active. Transparency, native open and print, window
 * flashing and idle time do nothing or return false or zero.
 */
package com.dorritix.adapters;

import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.LafHelper;
import com.dorritix.services.DesktopExtensionsInterface;

import app.ui.NotificationPopup;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JRootPane;

public class DesktopAdapter
  implements DesktopExtensionsInterface
{
  /**
   * Fallback used by getActiveFrame when no window is active, and by getGlassPaneParent when the
   * active frame is not a JFrame.
   */
  private JFrame frame;
  
  public DesktopAdapter(JFrame parentFrame)
  {
    this.frame = parentFrame;
  }
  
  public void setWindowTransparent(Window window, int transparencyValue)
  {
  }
  
  public Icon getNativeFileIcon(File file, int size)
  {
    return LafHelper.getFileIcon(file, size);
  }
  
  public void openNativeFile(File file, boolean runAnotherThread) {}
  
  public void printNativeFile(File file) {}
  
  /**
   * msgType 0 selects the first background image and any other value the second. Returns false,
   * showing nothing, when NotificationPopup has no instance.
   */
  public boolean notifyMessage(String message, int action, int msgType, Runnable callBack)
  {
    String path = "/Icons/Basic";
    path = path + (msgType == 0 ? "/NotifyBackground.png" : "/NotifyBackground2.png");
    
    NotificationPopup popup = NotificationPopup.getInstance();
    if (popup != null) {
      popup.show(path, new Insets(5, 50, 15, 20), message, action, msgType, callBack);
    }
    return popup != null;
  }
  
  /**
   * A non-Frame window, such as a dialog, is mapped to its owning frame through DialogUtils.
   */
  public Frame getActiveFrame()
  {
    Window activeWin = LafHelper.getActiveWindow();
    if (activeWin == null) {
      activeWin = this.frame;
    }
    Frame frame;
    if (!(activeWin instanceof Frame)) {
      frame = DialogUtils.getFrameForComponent(activeWin);
    } else {
      frame = (Frame)activeWin;
    }
    return frame;
  }
  
  public boolean flashWindow(Frame frame)
  {
    return false;
  }
  
  /**
   * Prefers the active frame's root pane when that frame is a JFrame, otherwise uses the
   * construction frame's root pane.
   */
  public JRootPane getGlassPaneParent(Component component)
  {
    Frame activeFrame = getActiveFrame();
    if ((activeFrame instanceof JFrame)) {
      return ((JFrame)activeFrame).getRootPane();
    }
    return this.frame.getRootPane();
  }
  
  public int getIdleTime()
  {
    return 0;
  }
}
