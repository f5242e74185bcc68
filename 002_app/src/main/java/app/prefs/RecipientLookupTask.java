/*
 * Background task that downloads attachments and then updates a rich text pane. start stores the
 * address, data, attachments, query and mode, and queues the task on the application's thread
 * pool. run performs the download and records whether it succeeded. runSwingUpdate then runs the
 * completion callback if one was set, or otherwise sets the pane's mixed content to the address.
 */
package app.prefs;

import app.attachments.FileAttachment;
import app.attachments.TransferManager;

import com.dorritix.core.AbstractApplication;
import com.dorritix.ui.RichTextPane;

public class RecipientLookupTask implements com.dorritix.richtext.SwingTask {
    private RichTextPane callback;
    private AbstractApplication application;
    private Runnable onComplete;
    private boolean cancelled = false;

    private String address;
    private Object result;

    private FileAttachment[] entries;
    private String query;
    private int mode;

    private boolean found = false;

    public RecipientLookupTask( RichTextPane o, AbstractApplication app ) {
        callback = o;
        application = app;
    }

    public void setOnComplete( Runnable o ) {
        onComplete = o;
    }

    public void start( String address, Object data, FileAttachment[] attachments, String queryText, int modeValue ) {
        this.address = address;
        result = data;
        entries = attachments;
        query = queryText;
        mode = modeValue;
        application.getThreadPool().invokeInBackground( this );
    }

    public Object getResult() {
        return result;
    }

    public void run() {
        found = TransferManager.downloadAttachments( application, entries, query, mode );
    }

    public void runSwingUpdate() {
        // A failed download skips both the callback and the pane update.
        if ( (cancelled) || (!found) ) return;
        if ( onComplete != null ) onComplete.run();
        else if ( callback != null ) callback.setMixedContent( address );
    }
}
