package com.dorritix.ui;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JScrollPane;

/**
 * Replaces the scroll amount of wheel events before handing them to the scroll pane's original
 * wheel listeners.
 */
public final class ScrollSpeedWheelListener implements MouseWheelListener {

  public ScrollSpeedWheelListener(JScrollPane scrollPane) {
    this(scrollPane, 1);
  }

  /**
   * Installs itself at once; the default amount is 1.
   */
  public ScrollSpeedWheelListener(JScrollPane scrollPane, int increments) {
    this.scrollPane = scrollPane;
    setScrollAmount(increments);
    install();
  }

  public int getScrollAmount() {
    return scrollAmount;
  }

  public void setScrollAmount(int scrollAmount) {
    this.scrollAmount = scrollAmount;
  }

  /** Adds this listener to a JScrollPane, and disables the existing MouseWheelListeners */
  public void install() {
    // A second install is ignored, so the original listeners are captured only once.
    if (originalListeners != null) return;
    originalListeners = scrollPane.getMouseWheelListeners();
    for (MouseWheelListener l : originalListeners) scrollPane.removeMouseWheelListener(l);
    scrollPane.addMouseWheelListener(this);
  }

  /** Removes this listener from the JScrollPane, and re-enables all MouseWheelListeners */
  public void uninstall() {
    // Does nothing unless installed.
    if (originalListeners == null) return;
    // Remove this listener
    scrollPane.removeMouseWheelListener(this);
    // Put old wheel listeners back
    for (MouseWheelListener l : originalListeners) scrollPane.addMouseWheelListener(l);
    originalListeners = null;
  }

  /**
   * A scroll amount of 0 passes events on unchanged.
   */
  public void mouseWheelMoved(MouseWheelEvent e) {
    if (scrollAmount != 0) {
      // Replace spun increments by our own number
      e = scaleEvent(e);
    }
    // Pass the event on to the original listeners
    for (MouseWheelListener l : originalListeners) l.mouseWheelMoved(e);
  }

  /** Returns a copy of the event with its scroll amount replaced by scrollAmount. */
  private MouseWheelEvent scaleEvent(MouseWheelEvent e) {
    // Only the scroll amount changes; the wheel rotation is kept, so each notch moves by
    // scrollAmount units.
    return new MouseWheelEvent(
        e.getComponent(),
        e.getID(),
        e.getWhen(),
        e.getModifiers(),
        e.getX(),
        e.getY(),
        e.getClickCount(),
        e.isPopupTrigger(),
        e.getScrollType(),
        scrollAmount,
        e.getWheelRotation());
  }

  private JScrollPane scrollPane;
  private int scrollAmount = 0;
  private MouseWheelListener[] originalListeners;
}
