/*
 * Winds down a folder's listening in a fixed order. It pings the IMAP connection, pauses 200 ms,
 * unregisters the event listener, optionally drops the folder state from the owner, and finally
 * signals the caller's WaitableFlag.
 */
package com.dorritix.mail.idle;

import com.dorritix.WaitableFlag;
import com.dorritix.mail.imap.ImapFolder;
import com.dorritix.utils.UVCLogger;

class FolderCloseTask implements Runnable
{
  final FolderSyncState folder;
  final WaitableFlag callback;
  final MessageEventListener listener;
  final boolean removeFromMap;
  final IdleManager owner;

  FolderCloseTask( IdleManager anOwner, FolderSyncState aFolder, MessageEventListener aListener, boolean canRemoveFromMap, WaitableFlag aCallback)
  {
    owner = anOwner;
    folder = aFolder;
    listener = aListener;
    removeFromMap = canRemoveFromMap;
    callback = aCallback;
  }


  public void run()
  {
    try
    {
      if(folder.getFolder() != null)
      	((ImapFolder) folder.getFolder()).keepAlive();
      
      // Failures from keepAlive or the pause are only logged, so unregistering, removal and the
      // signal below still run.
      Thread.sleep( 200);
    }
    catch( Throwable t)
    {
      UVCLogger.logException( t, null,true);
    }

    if( listener != null)
    {
      listener.unregister();
    }

    if( removeFromMap )
    {
      // Even when removal is requested, a state whose connected flag is still true stays
      // registered with the owner.
      if( !folder.connected)
        owner.removeState( folder);
    }

    // callback must not be null, because it is signalled after every earlier step, including a
    // logged keepAlive failure.
    callback.signal();
  }

}
