/*
 * A PagedListState subclass whose only added state is the two fields set by its package-private
 * constructor.
 */
package com.dorritix.mail.idle;

import com.dorritix.mail.PagedListState;

import javax.mail.Session;
import javax.mail.Transport;

/** 
 * Holds a mail Session and its Transport.
 */
public class TransportSession extends PagedListState {
  Transport transport;
  Session session;
  
  TransportSession(Transport transport, Session session) {
    this.transport = transport;
    this.session = session;
  }
}
