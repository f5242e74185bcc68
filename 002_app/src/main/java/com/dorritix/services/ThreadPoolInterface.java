/*
 * Contract for running tasks once after a delay, on a timer, or in the background, with delays and
 * periods passed as long values.
 */
package com.dorritix.services;

import java.util.concurrent.ScheduledFuture;

public interface ThreadPoolInterface {

	public ScheduledFuture       schedule(Runnable runnable, long delay);
	public ScheduledFuture       scheduleTimer(Runnable runnable, long delay, long period, boolean bPeriodScheduling, boolean bScheduleOnce);
	public void                  invokeInBackground(Runnable runnable);
}
