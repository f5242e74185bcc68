/*
 * Times each event dispatch on an EventQueue pushed over the system queue and lets a scheduled
 * task report dispatches that run too long. dispatchEvent records the event, thread and start time
 * under lock before dispatching and clears them afterwards. The watchdog, run by the caller's
 * executor every maxLockingPeriod milliseconds, reads that record and calls the listener when the
 * current dispatch is older than the limit.
 */
package com.dorritix.utils;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Implements a watchdog for an {@link EventQueue} allowing to trigger custom actions
 * if event processing takes too much time.
 */
public class EventQueueWithWD extends EventQueue
{
    final Object lock = new Object();
    /**
     * -1 means no dispatch is in progress.
     */
    volatile long dispatchStartTime = -1;
    volatile AWTEvent currentEvent = null;
    volatile Thread dispatchThread = null;

    /**
     * Private, so install is the only way to obtain an instance.
     */
    private EventQueueWithWD()
    {
    }

    public static EventQueueWithWD install()
    {
        final EventQueue systemQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        EventQueueWithWD subQueue = new EventQueueWithWD();
        // After push, events from the system queue are dispatched through this queue's
        // dispatchEvent.
        systemQueue.push(subQueue);
        return subQueue;
    }

    @Override
    protected void dispatchEvent(AWTEvent event)
    {
        markDispatch(event, System.currentTimeMillis());
        try
        {
            super.dispatchEvent(event);
        }
        finally
        {
            // In finally so the record clears even when dispatch throws; otherwise the watchdog
            // would keep reporting a finished event.
            markDispatch(null, -1);
        }
    }

    private void markDispatch(AWTEvent event, long time)
    {
        synchronized (lock)
        {
            currentEvent = event;
            dispatchThread = Thread.currentThread();
            dispatchStartTime = time;
        }
    }

    public void startWatchdog(ScheduledExecutorService scheduledExecutor, long maxLockingPeriod
        , ActionListener reportToListener, boolean reportEveryFreeze)
    {
        // The first check runs one period after the start and then once every period.
        scheduledExecutor.scheduleAtFixedRate(new Watchdog(maxLockingPeriod, reportToListener,
            reportEveryFreeze), maxLockingPeriod, maxLockingPeriod, TimeUnit.MILLISECONDS);
    }
    
    /**
     *  This is the container for the action event related data.
     */

    public class ActionEventData
    {
        public AWTEvent event;
        public Thread thread;
        
        ActionEventData(AWTEvent event, Thread thread)
        {
            this.event = event;
            this.thread = thread;
        }
    }
    
    private class Watchdog implements Runnable
    {
        private final long timeout;
        private final ActionListener listener;
        private final boolean repeatEvery;

        /**
         * The last event reported, so that each freeze is reported once unless repeatEvery is set.
         */
        private AWTEvent lastEvent = null;

        Watchdog(long timeout, ActionListener listener, boolean repeatEvery)
        {
            if (listener == null)
                throw new IllegalArgumentException("Listener cannot be null.");

            if (timeout < 0)
                throw new IllegalArgumentException("Max locking period should be greater than zero");

            this.timeout = timeout;
            this.listener = listener;
            this.repeatEvery = repeatEvery;
        }

        public void run()
        {
            long dispatchStart;
            AWTEvent controlEvent;
            // Reads the time and the event together so they belong to the same dispatch.
            synchronized (lock)
            {
                dispatchStart = dispatchStartTime;
                controlEvent = currentEvent;
            }

            long now = System.currentTimeMillis();
            if (dispatchStart == -1)
                return;

            // With a 500 ms limit, a dispatch that started at 1000 is reported by a check at 1501
            // or later.
            if (now - dispatchStart > timeout)
            {
                if (!repeatEvery && controlEvent == lastEvent)
                    return;

                ActionEventData eventData = new ActionEventData(controlEvent, dispatchThread);
                // The listener gets the event and the dispatching thread as the source of an
                // ActionEvent with id -1 and no command.
                ActionEvent ev = new ActionEvent(eventData, -1, null);
                listener.actionPerformed(ev);

                lastEvent = controlEvent;
            }
        }
    }

}
