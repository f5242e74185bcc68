/*
 * Pairs a JavaMail Transport with a Session and inherits MessageStats, so counters travel with
 * them.
 */
package com.dorritix.mail.idle;

import com.dorritix.email.MessageStats;

import javax.mail.Session;
import javax.mail.Transport;

/**
 * Holds a mail transport and its session.
 */
public class TransportHolder extends MessageStats
{
  Transport transport;
  Session session;

  TransportHolder( Transport aTransport, Session aSession)
  {
    transport = aTransport;
    session = aSession;
  }
}
