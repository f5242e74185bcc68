package com.dorritix.services;

import com.dorritix.ui.SwingUpdateRunner;
import com.dorritix.ui.SwingUpdateTask;

import java.io.StringWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background threads shared by the application: a pool for background work
 * (it keeps poolSize threads and adds more while all are busy) and a timer for
 * delayed and periodic work. Delays and periods are in milliseconds.
 */
public abstract class AbstractThreadPool implements ThreadPoolInterface {
	protected ExecutorService threadpool;
	protected ScheduledExecutorService timer;

	public AbstractThreadPool(int poolSize) {
		// The SynchronousQueue holds nothing, so each task goes to an idle thread or a new one.
		// Threads beyond poolSize end after 60 s idle.
		threadpool = new ThreadPoolExecutor(poolSize, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
				new SynchronousQueue<Runnable>(), daemonThreads("ThreadPool-"));
		// There is a single timer thread, so a long task run on it delays every other timed task.
		timer = new ScheduledThreadPoolExecutor(1, daemonThreads("ThreadPoolTimer-"));
	}

	private static ThreadFactory daemonThreads(final String prefix) {
		final AtomicInteger count = new AtomicInteger();
		return runnable -> {
			Thread t = new Thread(runnable, prefix + count.incrementAndGet());
			// Daemon threads do not keep the JVM alive at exit.
			t.setDaemon(true);
			return t;
		};
	}

	/** The timer that delayed and periodic work runs on. */
	public ScheduledExecutorService getGlobalScheduledThreadPoolExecutor() {
		return timer;
	}

	/** A SwingUpdateTask gets its runSwingUpdate() on the event thread after run(). */
	public void invokeInBackground(Runnable runnable) {
		threadpool.execute(runnable instanceof SwingUpdateTask ? new SwingUpdateRunner((SwingUpdateTask) runnable) : runnable);
	}

	public ScheduledFuture schedule(Runnable runnable, long delay) {
		// Only the hand-off runs on the timer thread; the work runs on the pool, with
		// SwingUpdateTask handling.
		return timer.schedule(() -> invokeInBackground(runnable), delay, TimeUnit.MILLISECONDS);
	}

	/**
	 * With bPeriodScheduling the runnable repeats every period ms after the first delay:
	 * bScheduleOnce keeps runs from piling up (the next one starts a period after the last
	 * one ended), otherwise runs start at a fixed rate. Without it the runnable runs once.
	 */
	public ScheduledFuture scheduleTimer(Runnable runnable, long delay, long period, boolean bPeriodScheduling, boolean bScheduleOnce) {
		if (!bPeriodScheduling)
			return timer.schedule(runnable, delay, TimeUnit.MILLISECONDS);
		if (bScheduleOnce)
			return timer.scheduleWithFixedDelay(runnable, delay, period, TimeUnit.MILLISECONDS);
		return timer.scheduleAtFixedRate(runnable, delay, period, TimeUnit.MILLISECONDS);
	}

	public void generateLog(StringWriter writer, boolean full) {
		if (threadpool instanceof ThreadPoolExecutor) {
			ThreadPoolExecutor pool = (ThreadPoolExecutor) threadpool;
			writer.write("ThreadPool: " + pool.getActiveCount() + " active, " + pool.getPoolSize() + " threads, "
					+ pool.getCompletedTaskCount() + " completed\r\n");
		}
	}
}
