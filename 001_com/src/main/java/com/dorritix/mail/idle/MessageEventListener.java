/*
 * Relays JavaMail folder events to a UidListener while filtering out changes the application made
 * itself. Callers record the UIDs they are about to touch with addPendingUids, and a matching
 * event within 10 seconds is consumed instead of forwarded. Additions call setState with the
 * message count, removals and expunged messages call reset, and flag changes call onUpdate with
 * the seen, answered and flagged states. The pendingUids map is guarded by its own lock.
 */
package com.dorritix.mail.idle;

import com.dorritix.email.UidListener;
import com.dorritix.mail.imap.ImapFolder;

import java.util.HashMap;
import java.util.Iterator;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.event.MessageChangedEvent;
import javax.mail.event.MessageChangedListener;
import javax.mail.event.MessageCountAdapter;
import javax.mail.event.MessageCountEvent;

/**
 * This listens for changes to the active IMAP folder and tracks deletes and read / unread actions.
 */
class MessageEventListener extends MessageCountAdapter implements MessageChangedListener
{
  final UidListener listener;
  ImapFolder connection;
  FolderSyncState folderState;
  /**
   * IdleMonitor reads this as the inactivity grace period in seconds.
   */
  int syncIndex;

  private final HashMap pendingUids = new HashMap();
  private long lastAddTime;
  private long lastPurge;
  private long lastSuppressedAt;

  private boolean suppressed = false;

  final IdleManager owner;

  MessageEventListener( IdleManager anOwner, UidListener aListener, ImapFolder aConnection, FolderSyncState state, int index)
  {
    owner = anOwner;
    listener = aListener;
    connection = aConnection;
    this.folderState = state;
    syncIndex = index;
    lastPurge = System.currentTimeMillis();
  }

  /**
   * Errors while detaching are swallowed, so FolderCloseTask carries on to its remaining steps.
   */
  void unregister()
  {
    try
    {
      connection.removeMessageCountListener( this);
      connection.removeMessageChangedListener( this);
    }
    catch( Throwable t)
    {
      // ignored
    }
  }

  /**
   * Called only while the pendingUids lock is held. It runs at most once per 60 seconds and drops
   * entries at least 30 seconds old. consumeRecentUid already ignores entries older than 10
   * seconds, so this only keeps the map from growing.
   */
  private void purgeExpired()
  {
    long now = System.currentTimeMillis();
    if( now - lastPurge < 60000)
      return;

    lastPurge = now;

    for( Iterator it = pendingUids.values().iterator(); it.hasNext(); )
    {
      RecentUid entry = (RecentUid) it.next();
      if( now - entry.timestamp < 30000)
        continue;

      it.remove();
    }
  }

  /**
   * While suppressed, added messages are ignored for 30 seconds from this call.
   * @param aState
   */
  void setSuppressed( boolean aState)
  {
    suppressed = aState;
    lastSuppressedAt = System.currentTimeMillis();
  }

  void addPendingUids( long[] someUids, boolean listenerMode)
  {
    synchronized( pendingUids)
    {
      try
      {
      purgeExpired();

      lastAddTime = System.currentTimeMillis();
      for( int i = 0; i < someUids.length; ++i)
      {
        // Keys are autoboxed Long values. A UID that is already pending is replaced by a fresh
        // entry with a new timestamp and consumed cleared.
        pendingUids.put( someUids[ i], new RecentUid( someUids[ i], listenerMode));
      }
      }
      catch( Throwable t)
      {
      }
    }
  }

  public void messagesAdded( MessageCountEvent ev)
  {
    // Once 30 seconds have passed since the suppression was set, additions are reported again even
    // though suppressed stays true.
    if( suppressed)
    {
      long now = System.currentTimeMillis();

      if( now - lastSuppressedAt < 30000)
        return;
    }

    Message[] messages = ev.getMessages();
    try
    {
      // Only the first added message's UID is checked; if it was pending, the whole batch goes
      // unreported.
      if( messages.length > 0 && consumeRecentUid( this.connection.getUID( messages[ 0])))
        return;
    }
    catch( MessagingException ex)
    {
      // ignore for now
    }

    listener.setState( messages.length);
  }

  public void messagesRemoved( MessageCountEvent ev)
  {
    if( ev.isRemoved())
      return;

    long now = System.currentTimeMillis();

    synchronized( pendingUids)
    {
      try
      {
        // Any listener-mode entry younger than 10 seconds suppresses the reset, whichever UID it
        // holds.
        for( Iterator it = pendingUids.values().iterator(); it.hasNext(); )
        {
          RecentUid entry = (RecentUid) it.next();
          if( !entry.fromListener || now - entry.timestamp > 10000)
            continue;

          return;
        }
      }
      catch( Throwable t)
      {
      }
    }

    listener.reset();
  }

  public void messageChanged( MessageChangedEvent ev)
  {
    try
    {
      // An expunged message triggers a reset before its flags or UID are read.
      if( ev.getMessage().isExpunged())
      {
        listener.reset();
        return;
      }

      if( ev.getMessageChangeType() != MessageChangedEvent.FLAGS_CHANGED)
        return;

      long uid = this.connection.getUID( ev.getMessage());
      // A flag change on a pending UID is treated as the application's own change and is not
      // forwarded.
      if( consumeRecentUid( uid))
        return;

      listener.onUpdate( uid, ev.getMessage().getFlags().contains( Flags.Flag.SEEN),
        ev.getMessage().getFlags().contains( Flags.Flag.ANSWERED),
        ev.getMessage().getFlags().contains( Flags.Flag.FLAGGED));
    }
    catch( MessagingException ex)
    {
      // ignore for now
    }
  }

  /**
   * Returns true only if uid is pending and its entry is younger than 10 seconds. The first match
   * marks the entry consumed and keeps it. A second match within the window removes it but still
   * returns true. An expired entry is removed and returns false. So each pending UID absorbs at
   * most two events.
   */
  boolean consumeRecentUid( long uid)
  {
    synchronized( pendingUids)
    {
      RecentUid entry = (RecentUid) pendingUids.get( uid);
      if( entry != null)
      {
        boolean expired = System.currentTimeMillis() - entry.timestamp >= 10000;
        if( expired || entry.consumed)
          pendingUids.remove( uid);

        entry.consumed = true;

        return !expired;
      }
    }

    return false;
  }
}
