/*
 * Thread body for a PoolWorker: it runs the work loop and logs anything thrown, after which the
 * thread ends.
 */
package app.database;

import com.dorritix.utils.UVCLogger;

class WorkerRunnable implements Runnable {
    final PoolWorker worker;

    WorkerRunnable(PoolWorker worker) {
        this.worker = worker;
    }

    public void run() {
        try {
            worker.workLoop();
        } catch (Throwable t) {
            UVCLogger.logException(t, null, true);
        }
    }
}
