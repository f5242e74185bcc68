/*
 * Frees Swing's cached double buffers whenever the display setup or palette changes. The
 * constructor registers the new object as a display-change listener on the local
 * GraphicsEnvironment. Each change event then schedules run on the event thread, which resets the
 * RepaintManager's maximum double-buffer size so its buffers are dropped. If registration fails,
 * the error is logged and the handler is never called.
 */
package com.dorritix;

import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;

import javax.swing.RepaintManager;

import sun.awt.DisplayChangedListener;

public class DisplayChangeHandler implements Runnable, DisplayChangedListener {
	
    private static DisplayChangeHandler instance = null;
    
    public DisplayChangeHandler() {
        try {
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            if (instance == null) {
            	instance = this;
            }
            // The method is looked up by reflection because the environment class may not have it.
            // Any failure here, including a missing method, is caught below and only logged.
            ge.getClass().getMethod("addDisplayChangedListener", DisplayChangedListener.class).invoke(ge, this);
        } catch (Throwable t) {
            UVCLogger.log("Could not create DisplayChangeHandler to plug mem leaks due to display changes: " + t);
        }
    }
    
    public void displayChanged() {
		// The callback may arrive off the event thread, so the RepaintManager work is queued onto
		// the EventQueue instead of being done here.
		EventQueue.invokeLater(this);
    }

	public void paletteChanged() {
		EventQueue.invokeLater(this);
    }
    
    public void run() {
        // Resetting the maximum double buffer size makes the repaint manager drop its cached buffers
        RepaintManager mgr = RepaintManager.currentManager(null);
        if (SystemUtils.getJavaVersionCode() >= 160) {
            mgr.setDoubleBufferMaximumSize(null);
            return;
        }
        // Below version code 160, setting the size to 0x0 and back to the saved value has the same
        // buffer-dropping effect.
        Dimension size = mgr.getDoubleBufferMaximumSize();
        mgr.setDoubleBufferMaximumSize(new Dimension(0, 0));
        mgr.setDoubleBufferMaximumSize(size);
    }
}
