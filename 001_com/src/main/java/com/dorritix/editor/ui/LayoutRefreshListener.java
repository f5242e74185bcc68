/*
 * Re-sends a synthetic mouse-moved event to a component after it moves, is resized or is scrolled,
 * so hover-tracking listeners see what now lies under a pointer that did not move. Every event
 * goes through scheduleMouseMoved, which stores the component in the one shared target field and
 * queues this object on the event thread; if several events arrive before it runs, only the last
 * target is refreshed.
 */
package com.dorritix.editor.ui;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class LayoutRefreshListener implements AdjustmentListener, ComponentListener, MouseWheelListener, Runnable {
	private Component target;

	public LayoutRefreshListener() {
		super();
	}

	private void scheduleMouseMoved(Component target) {
		if (target == null) {
			return;
		}
		this.target = target;
		SwingUtilities.invokeLater(this);
	}

	@Override
	public void run() {
		// getMousePosition returns null when the pointer is outside the component, and then
		// nothing is sent.
		Point p = target.getMousePosition();
		if (p != null) {
			MouseEvent me =
			        new MouseEvent(target, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, p.x, p.y, 0, false);
			MouseMotionListener[] mml = target.getMouseMotionListeners();
			for (MouseMotionListener l : mml) {
				l.mouseMoved(me);
			}
		}
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		scheduleMouseMoved(e.getComponent());
	}

	@Override
	public void componentResized(ComponentEvent e) {
		scheduleMouseMoved(e.getComponent());
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		// NO-OP
	}

	@Override
	public void componentShown(ComponentEvent e) {
		// NO-OP
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// The wheel listener must be registered on a JScrollPane, and the adjustment listener on a
		// scroll bar whose parent is one; the target is the viewport's view.
		scheduleMouseMoved(((JScrollPane) e.getSource()).getViewport().getView());
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		scheduleMouseMoved(((JScrollPane) ((JScrollBar) e.getSource()).getParent()).getViewport().getView());
	}
}
