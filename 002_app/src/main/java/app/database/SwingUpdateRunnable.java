/*
 * Runs a SwingTask's UI step, which PoolWorker.runTask posts through invokeLater after the task's
 * run finishes, and logs any failure.
 */
package app.database;

import com.dorritix.richtext.SwingTask;
import com.dorritix.utils.UVCLogger;

class SwingUpdateRunnable implements Runnable {
    final SwingTask swingTask;

    SwingUpdateRunnable(SwingTask swingTask) {
        this.swingTask = swingTask;
    }

    public void run() {
        try {
            swingTask.runSwingUpdate();
        } catch (Throwable t) {
            UVCLogger.logException(t, null, true);
        }
    }
}
