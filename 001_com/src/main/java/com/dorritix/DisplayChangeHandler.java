/*
 * Registers itself with the local graphics environment for display and palette changes. On each
 * change it queues run() on the AWT event thread, which makes Swing's RepaintManager drop its
 * current double buffer. A failed registration is only logged. The static instance keeps the first
 * object built.
 */
package com.dorritix;

import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

import sun.awt.DisplayChangedListener;

public class DisplayChangeHandler implements Runnable, DisplayChangedListener {
	private static DisplayChangeHandler instance;

	public DisplayChangeHandler() {
		try {
			GraphicsEnvironment environment = GraphicsEnvironment
					.getLocalGraphicsEnvironment();
			if (instance == null)
				instance = this;
			// The listener registration is looked up reflectively on the environment implementation
			Method method = environment.getClass().getMethod("addDisplayChangedListener",
					new Class[] { DisplayChangedListener.class });
			method.invoke(environment, new Object[] { this });
		} catch (Throwable e) {
			UVCLogger
					.logInfo("Could not create DisplayChangeHandler to plug mem leaks due to display changes: "
							+ e);
		}

	}

	public void displayChanged() {
		// Callbacks may arrive off the event thread; invokeLater moves the RepaintManager work
		// onto it, where Swing expects it.
		EventQueue.invokeLater(this);
	}

	public void paletteChanged() {
		EventQueue.invokeLater(this);
	}

	public void run() {
		RepaintManager manager = RepaintManager.currentManager((JComponent) null);
		// When SystemUtils.getJavaMajorVersion() returns 160 or more, the maximum size is set to
		// null; below that the old size is restored after a shrink.
		if (SystemUtils.getJavaMajorVersion() >= 160) {
			manager.setDoubleBufferMaximumSize(null);
		} else {
			// Shrinking and restoring the maximum size releases the current double buffer
			Dimension previousSize = manager.getDoubleBufferMaximumSize();
			manager.setDoubleBufferMaximumSize(new Dimension(0, 0));
			manager.setDoubleBufferMaximumSize(previousSize);
		}

	}
}
