/*
 * Checks each invalidation and dirty-region request, and when one comes from a thread other than
 * the event dispatch thread, it prints the current stack trace. Requests whose stack passes
 * through any method named repaint are not reported. It takes effect only when installed with
 * RepaintManager.setCurrentManager.
 */
package com.dorritix.editor.ui;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

// Prints a stack trace for repaints requested outside the event dispatch thread
public class DebugRepaintManager extends RepaintManager
{
  /**
   * When true, off-thread requests are reported for every component; when false, only for
   * components that are showing.
   */
  private boolean reportAll = true;
  
  public boolean isReportAll() {
    return this.reportAll;
  }
  
  public void setReportAll(boolean reportAll) {
    this.reportAll = reportAll;
  }
  
  @Override
  public synchronized void addInvalidComponent(JComponent component) {
    checkRepaint(component);
    super.addInvalidComponent(component);
  }
  
  @Override
  public void addDirtyRegion(JComponent component, int x, int y, int w, int h) {
    checkRepaint(component);
    super.addDirtyRegion(component, x, y, w, h);
  }
  
  private void checkRepaint(JComponent component)
  {
    if (SwingUtilities.isEventDispatchThread()) return;
    if ((this.reportAll == true) || (component.isShowing() == true)) {
      // Created only to capture the current call stack; it is never thrown.
      Exception e = new Exception();
      boolean repaint = false;
      boolean fromSwing = false;
      StackTraceElement[] stackTrace = e.getStackTrace();
      for (StackTraceElement stackTraceElement : stackTrace) {
        if ((repaint) && (stackTraceElement.getClassName().startsWith("javax.swing.")))
          fromSwing = true;
        // Any frame named repaint marks the request as coming through repaint, which stops the
        // report.
        if ("repaint".equals(stackTraceElement.getMethodName())) {
          repaint = true;
        }
      }
      if (repaint == true) return;
      e.printStackTrace();
    }
  }
}
