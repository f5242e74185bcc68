/*
 * Runs one task on its own thread, outside the worker queue. When the task ends, it decrements the
 * pool's extra-thread count under the pool's monitor, which lets ThreadPool start another.
 */
package app.database;

/**
 * ExtraThread
 *
 * A utility in ThreadPool, which will bypass the BoundedBlockingQueue.
 */
class ExtraThread extends Thread {
    final Runnable task;
    final ThreadPool pool;

    ExtraThread(ThreadPool pool, ThreadGroup group, Runnable target, String name, Runnable task) {
        super(group, target, name);
        this.pool = pool;
        this.task = task;
    }

    @Override
    public void run() {
        PoolWorker.runTask(task);
        synchronized (pool) {
            pool.extraThreadCount--;
        }
    }
}
