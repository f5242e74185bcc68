/*
 * As a Runnable, keeps one folder's IMAP IDLE session going. An opening IDLE is sent immediately.
 * The loop then repeats while the folder is still the one registered with the owner. It sends IDLE
 * when connected is false, and polls the message count once IDLE has been disabled. Registration
 * is looked up in listenersByFolder or statesByAccount, depending on usesUidMap, under that map's
 * lock. Every exit except losing registration clears idling and calls IdleManager.stopIdleLoop.
 */
package com.dorritix.mail.idle;

import com.dorritix.mail.imap.ImapFolder;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import javax.mail.FolderClosedException;

class IdleLoop implements Runnable
{
  final FolderSyncState folder;
  final boolean usesUidMap;
  final IdleManager owner;

  IdleLoop( IdleManager anOwner, FolderSyncState aFolder, boolean useUidMap)
  {
    owner = anOwner;
    folder = aFolder;
    usesUidMap = useUidMap;
  }

  /**
   * Sends IDLE commands for the folder for as long as the folder is still
   * registered with the owner and its connection works.  Folders without
   * IDLE support are polled instead.
   */
  public void run()
  {
    if( folder.idleEnabled)
    {
      try
      {
        folder.idling = true;
        folder.lastIdleSent = System.currentTimeMillis();
        ((ImapFolder) folder.getFolder()).idle();
      }
      catch( Throwable t)
      {
        UVCLogger.logException( t, "idle command failed for " + folder.account.getEmailAddress(), true);

        // A closed folder or illegal state ends the loop at once. Any other failure turns IDLE
        // off, so the loop falls back to polling.
        if( t instanceof FolderClosedException || (t instanceof IllegalStateException))
        {
          folder.idling = false;
          IdleManager.stopIdleLoop( owner, folder, usesUidMap, false);
          return;
        }
        else
        {
          folder.idleEnabled = false;
        }
      }
    }

    // waitTime stretches the gap between "waiting" log lines: the first comes after about 60
    // one-second sleeps, the next after about 120, then 180, and so on.
    int waitTime = 1;
    // Counts IDLE failures other than a closed folder or illegal state; the sixth such failure
    // ends the loop.
    int retries = 0;
    int flagCount = 0;

    while( true)
    {
      // stop as soon as this folder is no longer the registered one
      boolean current;
      if( usesUidMap)
      {
        synchronized( owner.listenersByFolder)
        {
          MessageEventListener listener = (MessageEventListener) owner.listenersByFolder.get( folder.folderData);
          current = listener != null && listener.folderState == folder;
        }
      }
      else
      {
        synchronized( owner.statesByAccount)
        {
          current = owner.statesByAccount.get( folder.account) == folder;
        }
      }

      if( !current)
        return;

      // While connected is true, no IDLE is sent; each pass just sleeps a second and re-checks
      // registration.
      if( folder.connected)
      {
        if( !SystemUtils.sleep( 1000))
        {
          break;
        }
        else
        {
          if(  flagCount >= 60*waitTime)
          {
            UVCLogger.logInfo( "Waiting on Active IMAP connection before calling Idle. " + folder.account.getEmailAddress());
            flagCount = 0;
            waitTime++;
          }

          flagCount++;
          continue;
        }
      }
      else
      {
        // Restarts the wait count so that a later waiting period logs only after the current
        // waitTime interval again.
        flagCount = 0;
      }

      // A detached folder ends the loop, since there is nothing left to IDLE on or poll.
      if( folder.getFolder() == null)
        break;

      if( folder.idleEnabled)
      {
        try
        {
          folder.lastIdleSent = System.currentTimeMillis();
          ((ImapFolder) folder.getFolder()).idle();
        }
        catch( Throwable t)
        {
          UVCLogger.logException( t, "idle command failed for " + folder.account.getEmailAddress(), true);

          if( t instanceof FolderClosedException || (t instanceof IllegalStateException))
            break;

          retries++;

          if( retries > 5)
          {
            UVCLogger.log( UVCLogger.SEVERE_LEVEL, "Too many idle command failures for " + folder.account.getEmailAddress());
            break;
          }
        }
      }
      else
      {
        try
        {
          // poll the folder; a failure here ends the loop
          folder.getFolder().getMessageCount();
          // Polling is paced to one message-count call about every 5 seconds, with registration
          // re-checked on each pass.
          Thread.sleep( 5000);
        }
        catch( Throwable t)
        {
          UVCLogger.logException( t, null, true);
          break;
        }
      }
    }

    folder.idling = false;
    IdleManager.stopIdleLoop( owner, folder, usesUidMap, false);
  }
}
