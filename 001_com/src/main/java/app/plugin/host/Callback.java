package app.plugin.host;

/**
 * Action the host runs when a launched plugin completes.
 */
public interface Callback
{
  public void execute();

  /** The broadcast session's title changed: the host sends it to the realtime server. */
  public void sendRealtimeUpdate(String msgLabel);
}
