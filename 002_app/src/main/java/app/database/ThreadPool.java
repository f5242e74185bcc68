/*
 * Keeps a fixed set of PoolWorkers that park themselves in a bounded idle queue. execute takes an
 * idle worker and hands it the command, blocking until one is free. When asked, and no worker is
 * idle, the command runs on an ExtraThread instead, up to maxExtraThreads of them.
 */
package app.database;

import com.dorritix.utils.UVCLogger;

public class ThreadPool {
    private PoolWorker[] workers;
    private BoundedBlockingQueue queue;
    private int maxExtraThreads = 50;  // number of non-pooled threads allowed
    /**
     * Changed only under this pool's monitor; ExtraThread decrements it when its task ends.
     */
    int extraThreadCount = 0;
    private ClassLoader contextClassLoader;

    public ThreadPool(int threadpoolSize, int maxExtraThreads) {
        this.maxExtraThreads = maxExtraThreads;
        queue = new BoundedBlockingQueue(threadpoolSize);
        workers = new PoolWorker[threadpoolSize];
        // Each worker starts its thread at once and puts itself on the idle queue, whose bound
        // equals the worker count.
        for (int i = 0; i < workers.length; i++) {
            workers[i] = new PoolWorker(queue);
        }
        try {
            // Captured so extra threads run with the creator's context class loader.
            contextClassLoader = Thread.currentThread().getContextClassLoader();
        } catch (Throwable t) {
        }
    }

    public void execute(Runnable command, boolean useNonPool) throws InterruptedException {
        // no idle worker: run the command on an extra thread while the limit allows it
        if (useNonPool && queue.isEmpty()) {
            boolean makeNew = false;

            synchronized (this) {
                // At the cap, the call falls through and blocks for a pooled worker.
                if (extraThreadCount < maxExtraThreads) {
                    extraThreadCount++;
                    makeNew = true;
                } else UVCLogger.logException(null, "Reached limit of ThreadPool.numNonPoolThreads. Forcing thread to block...", false);
            }

            if (makeNew) {
                Thread extra = new ExtraThread(this, null, null, "ThreadPoolExtra-" + extraThreadCount, command);
                try {
                    if (contextClassLoader != null && contextClassLoader != extra.getContextClassLoader())
                        extra.setContextClassLoader(contextClassLoader);
                } catch (Throwable t) { }
                extra.start();
                return;
            }
        }
        ((PoolWorker) queue.take()).submit(command);
    }

    public void stopAllWorkers() {
        try {
            // Only idle workers are in the queue; busy ones are caught by the second pass in
            // shutdown.
            Object[] objects = queue.takeAll();
            for (int i = 0; i < objects.length; i++) {
                PoolWorker w = (PoolWorker) objects[i];
                w.requestStop();
            }
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
    }

    public void shutdown() {
        stopAllWorkers();
        // Short pause, then any worker whose thread is still alive is stopped.
        try { Thread.sleep(250); } catch (InterruptedException interrupt) { }
        for (int i = 0; i < workers.length; i++) {
            if (workers[i].isThreadAlive()) {
                workers[i].requestStop();
            }
        }
    }
}
