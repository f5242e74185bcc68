package com.dorritix.services;

import static org.junit.Assert.assertTrue;

import com.dorritix.ui.SwingUpdateTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Background tasks of the login window and the start (OnlineLoginTask, StartupFinishTask, ...) are
 * SwingUpdateTasks: the pool runs run() in the background and then runSwingUpdate() on the event
 * thread; a plain Runnable only runs.
 */
public class AbstractThreadPoolTest
{
	@Test
	public void swingUpdateTaskGetsItsSwingHalfOnTheEventThreadAfterRun() throws Exception
	{
		CountDownLatch done = new CountDownLatch(1);
		boolean[] ranInBackground = new boolean[1];
		boolean[] updateAfterRunOnEdt = new boolean[1];
		new AbstractThreadPool(1) {}.invokeInBackground(new SwingUpdateTask()
		{
			public void run()
			{
				ranInBackground[0] = !SwingUtilities.isEventDispatchThread();
			}

			public void runSwingUpdate()
			{
				updateAfterRunOnEdt[0] = ranInBackground[0] && SwingUtilities.isEventDispatchThread();
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertTrue(updateAfterRunOnEdt[0]);
	}
}
