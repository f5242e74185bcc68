/*
 * Runs an attachment download away from the UI thread and then reports on it. start stores its
 * arguments and hands the task to the application's thread pool. run passes the attachments,
 * command and flags to FileTransferManager.downloadAttachments and keeps the boolean outcome in
 * success, which runSwingUpdate reads. A callback must be set with setOnFinished before start for
 * it to be seen.
 */
package app.contacts;

import app.attachments2.Attachment;
import app.attachments2.FileTransferManager;

import com.dorritix.core.AbstractApplication;
import com.dorritix.ui.RichTextPane;
import com.dorritix.ui.SwingUpdateTask;

public class BackgroundTask implements SwingUpdateTask {

    private final AbstractApplication application;
    private Object result;
    private String statusText;
    private Attachment[] parameters;
    private final RichTextPane listener;
    private Runnable onFinished;
    private final boolean ignoreErrors = false;
    private boolean success = false;
    private String command;
    private int flags;

    public BackgroundTask(RichTextPane listener, AbstractApplication application) {
        this.listener = listener;
        this.application = application;
    }

    public void setOnFinished(Runnable onFinished) {
        this.onFinished = onFinished;
    }

    public void start(String statusText,
                      Object result,
                      Attachment[] parameters,
                      String command,
                      int flags) {

        this.statusText = statusText;
        this.result = result;
        this.parameters = parameters;
        this.command = command;
        this.flags = flags;
        application.getThreadPool().invokeInBackground(this);
    }

    /**
     * Returns the object given to start; run does not change it.
     */
    public Object getResult() {
        return result;
    }

    @Override
    public void run() {
        success = FileTransferManager.downloadAttachments(application, this.parameters, this.command, this.flags);
    }

    @Override
    public void runSwingUpdate() {
        // A failed download leaves both the callback and the pane untouched; when a callback
        // exists, the status text is not shown.
        if (!success) return;
        if (onFinished != null) onFinished.run();
        else if (listener != null) listener.setMixedContent(statusText);
    }
}
