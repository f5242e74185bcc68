/*
 * Covers a root pane while a SheetDialog shows. An empty mouse listener swallows clicks, and a
 * toolkit-wide key listener consumes key events coming from its own window. installOn swaps this
 * pane in as the root pane's glass pane and shows the dialog. close runs when the dialog is hidden
 * or stops being displayable. It restores the previous glass pane, disposes the dialog, runs
 * onClose and drops its references.
 */
package com.dorritix.ui;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public class GlassPane extends JComponent implements AWTEventListener {

  public GlassPane(SheetDialog dialog, Runnable onClose) {
    setOpaque(false);

    this.dialog = dialog;
    this.onClose = onClose;

    // Any mouse listener will block mouse clicks from reaching the components
    // below this pane.
    mouseBlocker = new java.awt.event.MouseAdapter() {};
    addMouseListener(mouseBlocker);

    // When the embedded dialog is no longer displayable also remove us from our parent.
    this.dialog.addHierarchyListener(
        hierarchyListener =
            new HierarchyListener() {
              public void hierarchyChanged(HierarchyEvent he) {
                // Reacts only to displayability changes, such as the dialog being disposed, and
                // ignores other hierarchy changes.
                if ((he.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) > 0) {
                  if (!GlassPane.this.dialog.isDisplayable()) {
                    close();
                  }
                }
              }
            });

    // Closing the dialog when it becomes hidden.
    this.dialog.addComponentListener(componentListener = new GlassPaneHideAdapter(this));
  }

  void close() {
    // The listeners come off before dispose, so the hide and displayability events it causes do
    // not call close again.
    dialog.removeComponentListener(componentListener);
    dialog.removeHierarchyListener(hierarchyListener);
    removeMouseListener(mouseBlocker);
    setVisible(false);
    dialog.dispose();

    // Remove ourself from the parent container.
    if (rootPane != null) {
      rootPane.setGlassPane(previousGlassPane);
      rootPane = null;
      previousGlassPane = null;
    }

    if (onClose != null) {
      onClose.run();
    }

    // Try to help garbage collector.
    window = null;
    dialog = null;
    onClose = null;
    mouseBlocker = null;
    componentListener = null;
    hierarchyListener = null;
  }

  public static boolean isGlassPaneShowing(JRootPane rootPane) {
    Component g = rootPane.getGlassPane();
    return g != null && (g instanceof GlassPane) && g.isVisible();
  }

  public void installOn(JRootPane newRootPane) {
    // If another GlassPane is already showing on this root pane, only the dialog is shown and no
    // pane is swapped or recorded.
    if (newRootPane != null && !isGlassPaneShowing(newRootPane)) {
      this.rootPane = newRootPane;
      this.previousGlassPane = newRootPane.getGlassPane();

      newRootPane.setGlassPane(this);
      setVisible(true);
      dialog.setVisible(true);
    } else {
      dialog.setVisible(true);
    }
  }

  public void setVisible(boolean b) {
    try {
      if (b) {
        // The window is looked up once, on the first show; by then installOn has already made this
        // pane part of the root pane.
        if (window == null) window = SwingUtilities.windowForComponent(this);
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK);
      } else if (isVisible()) {
        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
      }
    } catch (Throwable t) {
    }

    super.setVisible(b);
  }

  /**
   * Paints nothing, so the covered window stays fully visible while input is blocked.
   */
  public void paint(Graphics g) {}

  public void eventDispatched(AWTEvent event) {
    // Only key events whose source lies in the covered window are consumed; other windows still
    // get their keys.
    if (event instanceof KeyEvent
        && event.getSource() instanceof Component
        && SwingUtilities.windowForComponent((Component) event.getSource()) == window) {
      ((KeyEvent) event).consume();
    }
  }

  private Window window;
  private MouseListener mouseBlocker;
  private ComponentAdapter componentListener;
  private HierarchyListener hierarchyListener;

  SheetDialog dialog;
  private Runnable onClose;

  private JRootPane rootPane;
  private Component previousGlassPane;
}
