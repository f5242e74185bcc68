/*
 * Bridges JavaMail folder events to a StatusListener: message arrivals go to onStatusChanged and
 * flag changes go to onResult with the seen, answered and flagged state. A UID recorded through
 * trackMessage suppresses one later flag-change report for that message, and messageChanged checks
 * and removes it under the monitor's lock. removeListeners detaches both listener roles from the
 * folder.
 */
package com.dorritix.mail.idle;

import com.dorritix.mail.StatusListener;
import com.dorritix.mail.imap.MailFolder;

import java.util.ArrayList;

import javax.mail.Flags.Flag;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.event.MessageChangedEvent;
import javax.mail.event.MessageChangedListener;
import javax.mail.event.MessageCountAdapter;
import javax.mail.event.MessageCountEvent;

  class MessageChangeListener extends MessageCountAdapter implements MessageChangedListener {
    StatusListener listener;
    MailFolder folder;
    MonitoredFolder monitor;
    ArrayList recentUids = new ArrayList();
    long lastAddTime;
    final IdleMonitor manager;

    MessageChangeListener(IdleMonitor manager, StatusListener listener, MailFolder folder, MonitoredFolder monitor) {
      this.manager = manager;
      this.listener = listener;
      this.folder = folder;
      this.monitor = monitor;
    }
    
    /**
     * Errors while detaching are swallowed, so cleanup never throws.
     */
    void removeListeners() {
      // detach this listener from the folder.
      try {
        folder.removeMessageCountListener(this);
        folder.removeMessageChangedListener(this);
      }
      catch(Throwable thr) {}
    }
    
    /**
     * Records the message's UID so its next flag-change event is not reported. With force set, a
     * gap of at least 60 s since the last add clears the list first: an add at t=0 and a forced
     * add at t=61 s leaves only the new UID. Failures getting the UID are ignored.
     */
    void trackMessage(Message msg, boolean force) {
      try {
        // let old UIDs expire after 1 minute.
        if (force && System.currentTimeMillis() - lastAddTime >= 60000) {
          recentUids.clear();
        }
        lastAddTime = System.currentTimeMillis();
        recentUids.add(Long.valueOf(((MailFolder)msg.getFolder()).getUID(msg)));
      }
      catch(Throwable thr) {
      }
    }
    
    // MessageCount Listener Method.
    public void messagesAdded(MessageCountEvent e) {
      Message[] msgs = e.getMessages();
      // Reports only how many messages arrived, not which ones.
      listener.onStatusChanged(msgs.length);
    }

    // MessageChanged Listener Method.
    public void messageChanged(MessageChangedEvent e) {
      try {
        // Only flag changes on messages that are not expunged are reported; other change types are
        // dropped.
        if (e.getMessageChangeType() != MessageChangedEvent.FLAGS_CHANGED 
            || e.getMessage().isExpunged()) 
        {
          return;
        }

        long uid = folder.getUID(e.getMessage());
        synchronized (monitor) {
          // contains autoboxes uid to a Long, matching the Long values stored by trackMessage; the
          // match is removed, so each tracked add suppresses one event.
          if (recentUids.contains(uid)) {
            recentUids.remove(Long.valueOf(uid));
            return;
          }
        }        
        listener.onResult(uid, e.getMessage().getFlags().contains(Flag.SEEN), 
          e.getMessage().getFlags().contains(Flag.ANSWERED), e.getMessage().getFlags().contains(Flag.FLAGGED));
      }
      catch (MessagingException exc) {
        // A failure reading the UID or flags drops the event without reporting it.
        return;
      }
    }
}
