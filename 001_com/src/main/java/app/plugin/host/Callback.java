/*
 * Single-method hook that an implementer supplies for the caller to invoke.
 */
package app.plugin.host;

public interface Callback
{
  public void execute();
}
