/*
 * Contract for a dialog that is shown over a frame, may be cancelable, and is later hidden or
 * queried for cancellation.
 */
package app.plugin.host;

import java.awt.Frame;

public interface DialogHandler {
   public abstract void hide();

   public abstract void show(Frame frame, boolean cancelable, String content);

   public abstract boolean isCancelled();
}
