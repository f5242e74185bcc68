package app.database;

import com.dorritix.richtext.SwingTask;
import com.dorritix.utils.UVCLogger;

import javax.swing.SwingUtilities;

/***
 * PoolWorker is a thread running in a pool of workers.  When
 * a task is completed the worker goes back to the idle queue
 * to be picked up again for the next task.
 */
public class PoolWorker {
    // the thread of this worker
    private Thread thread;
    // idleQueue is a reference to the idle worker queue
    private BoundedBlockingQueue idleQueue;
    // queue holding the next task for this worker
    private BoundedBlockingQueue taskQueue;
    // true while the worker should keep running
    private volatile boolean running;

    private int workerId;
    /**
     * Shared by all pools; the synchronized allocateId keeps ids unique, giving names
     * ThreadPoolWorker-0, -1 and so on.
     */
    private static int nextWorkerId = 0; // static counter for workers

    /**
     * PoolWorker constructor
     * <p/>
     *
     * @param idleQueue is a reference to the queue to return to after a task completes
     */
    public PoolWorker(BoundedBlockingQueue idleQueue) {
        this.idleQueue = idleQueue;
        workerId = allocateId();
        // Capacity 1: the worker holds at most one pending task, handed over by whoever took it
        // from the idle queue.
        taskQueue = new BoundedBlockingQueue(1);
        running = true;
        WorkerRunnable runnable = new WorkerRunnable(this);
        thread = new Thread(null, runnable, "ThreadPoolWorker-" + workerId);
        // The new thread enlists itself in idleQueue via workLoop.
        thread.start();
    }

    /**
     * Return a new worker id
     */
    public synchronized static int allocateId() {
        int ret = nextWorkerId;
        nextWorkerId++;
        return ret;
    }

    /**
     * Puts the task on this worker's task queue.
     * @param task to submit
     */
    public void submit(Runnable task) throws InterruptedException {
        taskQueue.put(task);
    }

    final void workLoop() {
        while (running) {
            try {
                // return to the idle queue, then wait for the next task
                idleQueue.put(this);
                Runnable task = (Runnable) taskQueue.take();
                runTask(task);
            } catch (InterruptedException ie) {
                // Restores the flag; requestStop interrupts the blocked put or take and clears
                // running, which ends the loop.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Shared with ExtraThread. The SwingTask update is queued on the event thread only if run()
     * returned normally. Errors are logged, not rethrown, and the interrupt flag is cleared so it
     * does not carry into the next wait.
     */
    static void runTask(Runnable task) {
        try {
            task.run();
            if (task instanceof SwingTask) {
                SwingTask swtask = (SwingTask) task;
                SwingUtilities.invokeLater(new SwingUpdateRunnable(swtask));
            }
        } catch (Throwable t) {
            UVCLogger.logException(t, null, true);
        } finally {
            Thread.interrupted(); // clear interrupt flag
        }
    }

    public void requestStop() {
        System.out.println("workerID=" + workerId + ", stopRequest() received.");
        running = false;
        thread.interrupt();
    }

    public boolean isThreadAlive() {
        return thread.isAlive();
    }
}
