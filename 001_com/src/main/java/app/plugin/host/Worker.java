/*
 * Handle returned by PluginHost.openTask, exposing only a finish call.
 */
package app.plugin.host;

public interface Worker {
   public abstract void finish();
}
