/*
 * Once a second, checks first every registered listener's folder and then every per-account folder
 * state, collecting the inactive ones. Their idle loops are stopped only after the map's lock is
 * released, using a list that is reused and cleared each round. When SystemUtils.sleep returns
 * false, the loop ends and monitorRunning is cleared under the owner's lock.
 */
package com.dorritix.mail.idle;

import com.dorritix.mail.imap.ImapFolder;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Watchdog that stops idle loops whose folders are no longer active.
 */
class IdleMonitor implements Runnable
{
  final IdleManager owner;

  IdleMonitor( IdleManager anOwner)
  {
    owner = anOwner;
  }

  public void run()
  {
    try
    {
    ArrayList dead = new ArrayList();

    while( SystemUtils.sleep( 1000))
    {
      synchronized( owner.listenersByFolder)
      {
        for( Iterator it = owner.listenersByFolder.values().iterator(); it.hasNext(); )
        {
          MessageEventListener listener = (MessageEventListener) it.next();
          // A listener's grace period is its syncIndex in seconds; for example, syncIndex 5 allows
          // 5000 ms. A syncIndex of 0 gives a delay of 0, which isActive treats as always active.
          if( !isActive( listener.folderState, 1000 * listener.syncIndex))
          {
            dead.add( listener.folderState);
          }
        }
      }

      for( Iterator it = dead.iterator(); it.hasNext(); )
      {
        FolderSyncState state = (FolderSyncState) it.next();
        IdleManager.stopIdleLoop( owner, state, true, state.idling);
      }

      dead.clear();

      synchronized( owner.statesByAccount)
      {
        for( Iterator it = owner.statesByAccount.values().iterator(); it.hasNext(); )
        {
          FolderSyncState state = (FolderSyncState) it.next();
          // Per-account states get a fixed 60-second grace period.
          if( !isActive( state, 60000))
          {
            dead.add( state);
          }
        }
      }

      for( Iterator it = dead.iterator(); it.hasNext(); )
      {
        FolderSyncState state = (FolderSyncState) it.next();
        IdleManager.stopIdleLoop( owner, state, false, state.idling);
      }

      dead.clear();
    }
    }
    finally
    {
      // Being in finally, this clears monitorRunning even if the loop throws, so the flag never
      // stays set after the monitor has stopped.
      synchronized( owner)
      {
        owner.monitorRunning = false;
      }
    }
  }

  /**
   * Returns false for a detached or non-idling folder. Otherwise it sends an IMAP keep-alive when
   * lastIdleSent is over a minute old, restamping that time. A zero delay or a connected state
   * counts as active; otherwise the folder is active only if lastActivated falls within delay ms.
   * Any exception counts as active, so an error here does not stop the loop.
   */
  private boolean isActive( FolderSyncState state, int delay)
  {
    try
    {
      if( state.getFolder() == null)
        return false;

      if( !state.idling)
        return false;

      if( System.currentTimeMillis() - state.lastIdleSent > 60000L)
      {
        state.lastIdleSent = System.currentTimeMillis();
        ((ImapFolder) state.getFolder()).keepAlive();
      }

      if( (delay == 0) || state.connected)
      {
        return true;
      }

      return System.currentTimeMillis() - state.lastActivated <= delay;
    }
    catch( Throwable t)
    {
      UVCLogger.logException( t, null, true);
      return true;
    }
  }
}
