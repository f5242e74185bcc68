package com.dorritix.richtext;

import com.dorritix.ContextAwareThread;
import com.dorritix.utils.UVCLogger;

import javax.swing.SwingUtilities;

/**
 * A convenience class to execute a SwingTask-implementing task that does some
 * work on a non-gui thread, then calls task.runSwingUpdate() on the swing
 * thread, where it completes the work by updating the GUI in that implemented
 * method.
 */
public class TaskThread implements Runnable {
	
	public TaskThread(SwingTask p_task) {
		this(false, p_task);
	}

	public TaskThread(boolean start, SwingTask p_task) {
		this.task =  p_task;

		// With start true the thread starts inside the constructor, before the caller holds the
		// reference.
		if (start)
			start();
	}

	public final void start() {
	    // Each call starts a new thread running this task.
	    new ContextAwareThread(null, this, "SwingRunnableThread", 0L).start();
	}

	/**
	 * Run the task on the current thread, then schedule its Swing update.
	 */
	@Override
	public void run() {
	    try {
	            // A failing task is logged, and its Swing update is still scheduled.
	            task.run();
	    } catch (Throwable tt) {
	        UVCLogger.logException(tt, null, true);
	    }
	    runOnEventThread(task);
	}
	
	public static void runOnEventThread(SwingTask task) {
	    SwingUtilities.invokeLater(new SwingTaskRunnable(task));
	}
	
	private SwingTask task;
}
