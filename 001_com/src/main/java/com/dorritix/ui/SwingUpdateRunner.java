package com.dorritix.ui;

import com.dorritix.ContextThread;
import com.dorritix.utils.UVCLogger;

import javax.swing.SwingUtilities;

/** 
 * Runnable class that executes the task's run method on a background thread,
 * then calls runSwingUpdate() on the Swing event thread when done.
 */
public class SwingUpdateRunner implements Runnable {
  
  /** Creates the runner without starting the thread. */ 
  public SwingUpdateRunner(SwingUpdateTask task) {
    this(false, task);
  }
    
  /** Use start parameter to run the thread immediately as opposed
   * to waiting for an explicit call to start(). */
  public SwingUpdateRunner(boolean start, SwingUpdateTask task) {
    this.task = task;
    if (start) {
      start();  
    }
  }
  
  /**
   * Each call starts another thread, so the task runs once per call.
   */
  public final void start() {
    new ContextThread(null, this, "SwingRunnableThread", 0L).start();
  }
  
  /**
   * The Swing update is posted even when the background work threw.
   */
  @Override
  public void run() {
    try {
      task.run();
    } catch (Throwable t) {
      UVCLogger.logException(t, null, true);
    }
    runOnEventThread(task);
  }
  
  /**
   * Exceptions from the update are logged and not passed on to the event thread.
   */
  public static void runOnEventThread(SwingUpdateTask context) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        try {
          context.runSwingUpdate();
        } catch (Throwable t) {
          UVCLogger.logException(t, null, true);
        }
      }
    });
  }
  
  private SwingUpdateTask task;
}
