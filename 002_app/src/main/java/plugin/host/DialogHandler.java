package plugin.host;

import java.awt.Frame;

/**
 * Interface for handling a dialog window.
 */
public interface DialogHandler {
    /**
     * Lets a host show, close and query a dialog; isCancelled reports whether the user dismissed
     * it.
     */
    void close();

    /**
     * @param owner Frame instance
     * @param asChild whether the dialog is attached to the owner
     * @param title dialog title.
     */
    void show(Frame owner, boolean asChild, String title);

    boolean isCancelled();
}
