/*
 * Wraps a SwingTask so TaskThread can queue its runSwingUpdate with SwingUtilities.invokeLater.
 */
package com.dorritix.richtext;

import com.dorritix.utils.UVCLogger;

class SwingTaskRunnable implements Runnable {
	SwingTaskRunnable(SwingTask task) {
	    this.task = task;
	}
	
	@Override
	public void run() {
	    // Logs any Throwable so it never propagates into the event thread.
	    try {
	            task.runSwingUpdate();
	    } catch (Throwable tt) {
	        UVCLogger.logException(tt, null, true);
	    }
	}
	
	final SwingTask task;
}
