/*
 * Holds the per-account idle state plus a cursor over a snapshot of a folder's messages.
 * attachFolder binds the folder and calls reset, setMessages loads a snapshot and positions the
 * cursor, and advance, hasCurrent and currentMessage then walk it. The timestamps and the idling
 * and idleEnabled flags are read and written by the idle, keep-alive and restart tasks. The
 * inherited PagedListState counters are reused under other names: selectedCount holds deleted,
 * unreadCount expunged and flaggedCount fetched counts.
 */
package com.dorritix.mail.idle;

import com.dorritix.mail.EmailAccount;
import com.dorritix.mail.FolderAccess;
import com.dorritix.mail.PagedListState;
import com.dorritix.mail.imap.GroupMemberType;
import com.dorritix.mail.store.ImapStats;
import com.dorritix.utils.LocaleUtils;

import java.util.Calendar;
import java.util.Date;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;

public class MonitoredFolder extends PagedListState {
  EmailAccount account;
  Store store;
  Session session;
  Folder folder;            // current folder.
  String folderName;        // folder full name.
  FolderAccess idleListener;
  int mode;
  Message[] messages;       // current snapshot of messages.
  boolean first = true;     // the first advance() only clears this flag.
  boolean reverse = false;  // indicates to sweep messages starting from end to begining.
  boolean complete = false;
  int total;
  int bFlagI = 0;
  Date createdDate = Calendar.getInstance().getTime();
  // updated whenever Idle or a keep alive command is sent.
  long lastIdleSent = System.currentTimeMillis(); 
  long lastIdleWakeupSent = System.currentTimeMillis();
  // true while the idle task is idling on this folder.
  boolean idling = false;
  // while true the idle task waits for the active connection to finish.
  boolean idleEnabled = true;
  boolean enabled = true;
  MessageChangeListener messageListener;
  String statusText = "";
  String detailText = "";
  String extraText = "";
  
  long idleTimeTotal = 0;

  MonitoredFolder(EmailAccount account, Store store, Session session, String folderName) {
    this.account = account;
    this.store = store;
    this.session = session;
    this.folderName = folderName;
  }
  
  Folder getFolder() {
    return folder;
  }
  
  /**
   * Binding a folder discards any earlier snapshot and cursor through reset, so setMessages must
   * run again before the cursor methods are used.
   */
  void attachFolder(Folder folder, FolderAccess idleListener, int mode) {
    this.folder = folder;
    this.idleListener = idleListener;
    this.mode = mode;
    // reset the iterator state.
    reset();
  }
  
  /**
   * After this, the -1 positions make hasStart false, and first is set so the next advance leaves
   * the cursor in place.
   */
  void reset() {
    messages = null;
    cursor = -1;
    endPosition = -1;
    startPosition = -1;
    first = true; 
    complete = false;
    bFlagI = 0;
  }
  
  /**
   * fromLast is stored as total, which getSecondaryCount returns; endPosition is the snapshot
   * length and the counters are zeroed. Because reverse is set false just before the test, the
   * cursor starts at fromFirst: with fromFirst 3 over 10 messages, the cursor is 3 and endPosition
   * is 10.
   */
  void setMessages(Message[] messages, int fromFirst, int fromLast) {
    this.messages = messages;
    this.total = fromLast;
    this.startPosition = fromFirst;
    this.endPosition = messages.length;
    unreadCount = 0;
    selectedCount = 0;
    flaggedCount = 0;
    reverse = false;
    if (reverse) this.cursor = this.endPosition - 1; // start from the end
    else this.cursor = this.startPosition; // start from the beginning
  }
  
  boolean hasStart() {
    return startPosition >= 0;
  }

  /**
   * messages must be non-null, so call this only after setMessages. A cursor below the start or
   * past the last index means the sweep is over.
   */
  boolean hasCurrent() {
    return cursor >= startPosition && cursor < messages.length;
  }
  
  /**
   * With start 3, a loop that calls advance and then hasCurrent visits 3, 4, 5, because the first
   * call does not move.
   */
  void advance() {
    // don't move on the first call
    if (first) {
      first = false;
    } else if (reverse) {
      cursor--;
    } else {
      cursor++;
    }
  }
  
  Message currentMessage() {
    return messages[getCursor()];
  }
  
  /**
   * Returns the message just passed in sweep direction: index cursor-1 going forward, cursor+1 in
   * reverse, or null at the edge, such as cursor 0 going forward.
   */
  Message peekAdjacentMessage() {
    Message msg = null;
    if (reverse) {
      if (cursor + 1 < messages.length) msg = messages[cursor + 1];
    } else {
      if (cursor > 0) msg = messages[cursor-1];
    }
    return msg;
  }

  void addFetchedCount(int count) {
    flaggedCount += count;
  }

  void setDeletedCount(int count) {
    this.selectedCount = count;
  }
  
  void incrementDeletedCount() {
    this.selectedCount++;
  }
  
  void incrementExpunged() {
    this.unreadCount++;
  }

  /**
   * Refreshes lastUpdateTime from the store when it implements ImapStats or GroupMemberType, with
   * GroupMemberType winning if both match; otherwise returns the stored value.
   */
  @Override
  public long getLastUpdateTime() {
    if (store instanceof ImapStats) this.lastUpdateTime = ((ImapStats)store).getLastUpdateTime();
    if (store instanceof GroupMemberType) this.lastUpdateTime = ((GroupMemberType)store).getLastUpdateTime();
    return this.lastUpdateTime;
  }
  
  @Override
  public int getSecondaryCount() {
    return this.total;
  }
  
  @Override
  public int getPrimaryCount() {
    // 0 before any snapshot and after reset.
    return this.messages == null ? 0 : this.messages.length;
  }
  
  @Override
  public String toString() {
    String msg;
    msg = "Email Account: " + account.toString() 
      + " Folder: " + (getFolder() == null ? "NULL" : getFolder().getFullName())
      + " Created Date: " + LocaleUtils.getSafeDateTimeFormat().format(createdDate)
    ;
    Date date = new Date(lastIdleSent);
    date = new Date(lastIdleWakeupSent);
    msg += " lastIdleWakeupSent: " + LocaleUtils.getSafeDateTimeFormat().format(date);
    msg += " lastActivatedByUser: " + LocaleUtils.getSafeDateTimeFormat().format(date);
    return msg;
  }
  
}
