/*
 * Logs a message, then shows the stack trace text with the given title in an option dialog on the
 * event thread. The static running flag lets only one such dialog be pending across all instances.
 * run returns at once while the flag is set, and onChoice clears it when the user answers. If the
 * owner window is hidden and no window is active, the dialog waits for the owner's componentShown
 * event.
 */
package com.dorritix.ui;

import com.dorritix.utils.UVCLogger;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.SwingUtilities;

/** Logs a message and shows it in a dialog once the owner window is visible. */
public final class ErrorMessageNotifier implements SelectionListener, ComponentListener, Runnable {

  public ErrorMessageNotifier(Component outerContext, String title, String message, String stackTrace, int messageType) {
    context = outerContext;
    this.title = title;
    this.message = message;
    this.stackTrace = stackTrace;
    this.type = messageType;
    // Off the event thread the work is queued with invokeLater, since the dialog code must run on
    // that thread.
    if (SwingUtilities.isEventDispatchThread()) {
      run();
    } else {
      SwingUtilities.invokeLater(this);
    }
  }

  @Override
  public void onChoice(int option, int choice) {
    running = false;
  }

  @Override
  public void run() {
    if (running) {
      return;
    }
    // Set before anything is shown, so a second notifier arriving before the user answers is
    // dropped.
    running = true;
    UVCLogger.logException(null, message, false);
    Window visibleWindow = OptionDialogPane.getOwnerWindow(context);
    if (!visibleWindow.isVisible()) {
      Window w = SwingHelper.getActiveWindow();
      if (w == null || !w.isActive()) {
        // Show the dialog once the window appears.
        visibleWindow.addComponentListener(this);
        return;
      }
      // If some other window is active, the hidden owner is shown at once rather than waiting.
      visibleWindow.setVisible(true);
    }
    OptionDialogPane.showDialogOptions(context, title, stackTrace, -1, type, 0, this, false);
  }
  
  @Override
  public void componentShown(ComponentEvent ce) {
    OptionDialogPane.showDialogOptions(context, title, stackTrace, -1, type, 0, this, false);
    // Removed after the first show so later show events do not open the dialog again.
    ce.getComponent().removeComponentListener(this);
  }

  @Override
  public void componentResized(ComponentEvent ce) {
    
  }

  @Override
  public void componentMoved(ComponentEvent ce) {
    
  }

  @Override
  public void componentHidden(ComponentEvent ce) {
    
  }
  
  private final Component context;
  String title;
  String message;
  String stackTrace;
  int type; // Message type passed to the dialog.
  
  private static boolean running = false;
}
