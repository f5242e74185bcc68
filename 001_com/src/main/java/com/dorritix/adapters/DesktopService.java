package com.dorritix.adapters;

import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.OptionDialogPane;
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

/**
 * Adapter that implements <code>com.dorritix.services.DesktopExtensionsInterface</code> interface.
 */
public class DesktopService implements DesktopExtensionsInterface
{
  /**
   * Constructs a new desktop service adapter.
   * 
   * @param mainFrame the main frame of the application
   */
  public DesktopService(JFrame mainFrame)
  {
    this.mainFrame = mainFrame;
  }

  /**
   * Flash the specified frame; not supported here.
   * 
   * @param flashFrame the frame to flash
   * @return always false
   */
  @Override
  public boolean flashWindow(java.awt.Frame flashFrame)
  {
    return false;
  }

  /**
   * Notify a message to the user.
   * 
   * @param handledBy icon shown with the message
   * @param message the message to be notified
   * @param mouseXPos first position value passed to the popup
   * @param mouseYPos second position value passed to the popup
   * @param options action passed to the popup
   * 
   * @return true if a popup was available; otherwise false
   */
  @Override
  public boolean notifyMessage(final Icon handledBy, String message, final int mouseXPos, final int mouseYPos, final Runnable options)
  {
    // No popup is shown when none can be acquired, and the return value reports that.
    NotificationPopup aPopup = NotificationPopup.acquire();
    if (aPopup != null)
      aPopup.show(handledBy, new Insets(5, 20, 5, 20), message, mouseXPos, mouseYPos, options);
    return aPopup != null;
  }

  /**
   * Set transparency for the specified window; does nothing here.
   * 
   * @param aWin the window for which to set transparency
   * @param aValue the value of the transparency
   */
  @Override
  public void setWindowTransparent(java.awt.Window aWin, int aValue)
  {
  }

  /**
   * Return the icon associated with the specified file.
   * 
   * @param fileRef reference to existing file
   * @param flags passed on to the icon lookup
   * 
   * @return the icon associated with the file
   */
  @Override
  public Icon getNativeFileIcon(File fileRef, int flags)
  {
    return SwingHelper.getFileIcon(fileRef, flags);
  }

  /**
   * Open the specified file inside native application; does nothing here.
   * 
   * @param nativeFile the file to be opened
   * @param asTemporaryFile whether the file is temporary
   */
  @Override
  public void openNativeFile(java.io.File nativeFile, boolean asTemporaryFile)
  {
  }

  /**
   * Print the specified file using native application; does nothing here.
   * 
   * @param nativeFile the file to be printed
   */
  @Override
  public void printNativeFile(java.io.File nativeFile)
  {
  }

  /**
   * Return the time the computer user has been idle.
   * 
   * @return always 0
   */
  @Override
  public int getIdleTime()
  {
    return 0;
  }

  /**
   * Return the frame of the active window, or of the main frame if there is none.
   * 
   * @return the active frame in current context
   */
  @Override
  public Frame getActiveFrame()
  {
    Window parentWindow = SwingHelper.getActiveWindow();
    // With no active window the main frame is used instead.
    if (parentWindow == null)
      parentWindow = mainFrame;
    // A window that is not itself a Frame is resolved to its owning frame.
    return (parentWindow instanceof Frame) ? (Frame)parentWindow : 
      OptionDialogPane.getFrameForComponent(parentWindow);
  }

  /**
   * Return the root pane of the active frame, or of the main frame.
   * 
   * @param sourceComp the component for which we're searching its parent.
   * 
   * @return the root pane to use
   */
  @Override
  public JRootPane getGlassPaneParent(Component sourceComp)
  {
    // This local hides the field; the field is used only when the active frame is not a JFrame.
    Frame mainFrame = getActiveFrame();
    return (mainFrame instanceof JFrame) ? ((JFrame)mainFrame).getRootPane() : this.mainFrame.getRootPane();
  }

  private final JFrame mainFrame;
}
