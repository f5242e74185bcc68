/*
 * Holds one account folder's IMAP connection together with a cursor over its fetched messages,
 * plus the timing and status flags that IdleLoop and IdleMonitor read. attach binds a folder and
 * resets the cursor. setMessages loads an array and positions the cursor. advance, inRange and
 * currentMessage then walk the array, and the first advance after a reset leaves the starting
 * index unchanged. The inherited MessageStats counters are reused as tallies: flagCount for
 * progress, seenCount for errors and answeredCount for added or removed messages.
 */
package com.dorritix.mail.idle;

import com.dorritix.data.GroupFolderData;
import com.dorritix.email.EmailAccount;
import com.dorritix.email.MessageStats;
import com.dorritix.email.MessageUidList;
import com.dorritix.mail.imap.ImapFolder;
import com.dorritix.mail.imap.SizedItem;
import com.dorritix.mail.store.SizedStore;
import com.dorritix.utils.LocaleUtils;

import java.util.Calendar;
import java.util.Date;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;

/**
 * Holds the state of an open mail folder and its connection.
 */
public class FolderSyncState extends MessageStats
{
  // Sent in from the constructor
  String folderPath;
  Store store;
  Session session;
  EmailAccount account;

  GroupFolderData folderData;
  Folder folder;
  MessageUidList syncState;

  int sortOrder;

  Message[] messages;
  boolean firstRun = true;
  boolean descending = false;
  boolean hasChanges = false;
  boolean loaded = false;
  boolean scanned = false;
  int retries = 0;

  Date createdAt = Calendar.getInstance().getTime();
  long lastIdleSent = System.currentTimeMillis(); // last time an idle command was sent
  long lastActivated = System.currentTimeMillis(); // last time the folder was activated by the user
  /**
   * Zero means no slow sync has been recorded, and toString then formats it as the epoch.
   */
  long lastSlowSync = 0L;
  boolean idleEnabled = true;
  boolean idling = false;
  /**
   * Starts true. IdleLoop sends IDLE only while this is false. FolderCloseTask removes the state
   * only when it is false.
   */
  boolean connected = true;
  boolean active = true;
  String statusText = "";
  String lastCommand = "";
  String lastError = "";

  long lastSyncTime = 0L;

  FolderSyncState( EmailAccount anAccount, Store sessionStore, Session aSession, String aFolderPath)
  {
    this.account = anAccount;
    this.store = sessionStore;
    this.session = aSession;
    this.folderPath = aFolderPath;
  }

  Folder getFolder()
  {
    return folder;
  }

  /**
   * Call before walking messages; resetState clears any cursor left over from a previous folder.
   */
  void attach( Folder aFolder, MessageUidList listenUids, GroupFolderData aFolderData)
  {
    folder = aFolder;
    syncState = listenUids;
    folderData = aFolderData;
    resetState();
  }

  /**
   * Resets the message iteration state.
   */
  void resetState()
  {
    messages = null;
    highIndex = -1;
    maxIndex = -1;
    lowIndex = -1;
    firstRun = true;
    scanned = false;
    hasChanges = false;
    loaded = false;
    retries = 0;
  }

  /**
   * Clears the three tallies and starts an ascending cursor at lowIndex, and maxIndex becomes the
   * array length. Example: 50 messages with lowIndex 10 give highIndex 10, and inRange stays true
   * until highIndex reaches 50.
   */
  void setMessages( Message[] messages, int lowIndex, int sortOrder)
  {
    this.messages = messages;
    this.sortOrder = sortOrder;
    this.lowIndex = lowIndex;
    maxIndex = messages.length;
    seenCount = 0;
    flagCount = 0;
    answeredCount = 0;
    descending = false;

    if( descending)
    {
      highIndex = maxIndex-1;
    }
    else
    {
      highIndex = lowIndex;
    }
  }

  /**
   * True once setMessages has given a lowIndex of 0 or more; the -1 set by resetState makes it
   * false.
   */
  boolean hasPrevious()
  {
    return lowIndex >= 0;
  }

  boolean inRange()
  {
    // Precondition: setMessages has run, since messages.length is read here.
    return highIndex >= lowIndex && highIndex < messages.length;
  }

  /**
   * The first call after resetState only clears firstRun, so the caller sees the starting index
   * once before the cursor moves. Example: with lowIndex 10, successive calls give 10, 11, 12.
   */
  void advance()
  {
    if( firstRun)
    {
      firstRun = false;
      return;
    }

    if( descending)
    {
      highIndex--;
    }
    else
    {
      highIndex++;
    }
  }

  Message currentMessage()
  {
    // Call only while inRange holds, otherwise the array index is out of bounds.
    return messages[ getHighIndex()];
  }

  /**
   * In ascending order this returns the message before the cursor, or null at index 0. In
   * descending order it returns the message after the cursor, or null at the end.
   */
  Message peekNeighbour()
  {
    if( descending)
    {
      return highIndex+1 >= messages.length ? null : messages[ highIndex+1];
    }

    return highIndex <= 0 ? null : messages[ highIndex-1];
  }

  void addCount( int addRemoveTotal)
  {
    answeredCount += addRemoveTotal;
  }

  /**
   * Progress is kept in the inherited flagCount field, and incrementProgress adds one to it.
   */
  void setProgress( int messages)
  {
    this.flagCount = messages;
  }

  void incrementProgress()
  {
    flagCount++;
  }

  /**
   * Errors are counted in the inherited seenCount field.
   */
  void incrementErrors()
  {
    seenCount++;
  }

	/**
	 * For a SizedStore, the cached totalSize is refreshed from the store first. For a SizedItem
	 * store, the store's size is added and, when a folder is attached, the folder's size too; that
	 * folder must then be an ImapFolder.
	 */
	@Override
	public long getTotalSize()
	{
		if( store instanceof SizedStore)
    {
      totalSize = ((SizedStore) store).getSize();
    }

    long size = totalSize;

    if( store instanceof SizedItem)
    {
      size += ((SizedItem) store).getSize();

      if( folder != null)
        size += ((ImapFolder) folder).getSize();
    }

    return size;
	}

	@Override
	public int getRemovedCount()
	{
		return sortOrder;
	}

	/**
	 * Reports how many messages are loaded, or 0 before setMessages.
	 */
	@Override
	public int getAddedCount()
	{
		return messages == null ? 0 : messages.length;
	}

  @Override
  public String toString()
  {
    // folderData stays null until attach, so the name falls back to NULL.
    String fName = folderData == null ? "NULL" : folderData.getRelativePath();
    String t1 = LocaleUtils.getDateTimeFormat().format( new Date( lastIdleSent));
    String t2 = LocaleUtils.getDateTimeFormat().format( new Date( lastActivated));
    String t3 = LocaleUtils.getDateTimeFormat().format( new Date( lastSlowSync));

    return account.toString() + " - " + fName +
      " Created: " + LocaleUtils.getDateTimeFormat().format( createdAt) +
      " lastIdleWakeupSent: " + t1 +
      " lastActivatedByUser: " + t2 +
      " lastSlowSyncTimestamp: " + t3;
  }
}
