/*
 * Declares the host side that a plugin talks to. It covers a message string, options read by key
 * with a fallback default, and an opaque byte payload. It also offers ways to launch a panel-based
 * window at a given level or open a task that yields a Worker. Every method is abstract, so
 * implementations decide all behaviour and any call order.
 */
package app.plugin.host;

import com.dorritix.module.PluggablePanelInterface;

import java.awt.Frame;

public abstract interface PluginHost {
   public abstract void setMessage(String message);

   public abstract String getMessage();

   public abstract void launch(Frame parent, String title, String label, Callback callback, PluggablePanelInterface panel, int level, boolean autoClose, Runnable callbackAfterCoreAppShows);

   public abstract Worker openTask(String title, String[] content, Frame parent, DialogHandler abortHandler, String icon);

   public abstract int getLevel();

   public abstract int getMode();

   public abstract boolean isEnabled();

   public abstract void showWindow(Frame parent);

   public abstract PluggablePanelInterface getPanel();

   public abstract String getOption(String key, Object defaultValue);

   public abstract void setOption(String key, Object value);

   public abstract boolean confirm(boolean showQueryButtons, String key);

   public abstract void reset();

   public abstract byte[] getData();

   public abstract void setData(byte[] data2);
}
