/*
 * A MimeMessage that rewrites its Message-ID header each time JavaMail refreshes the headers. An
 * id set through setMessageId takes priority. Without one, a nonzero client number produces a
 * generated id. With neither, the superclass's id is kept.
 */
package com.dorritix.mail.idle;

import app.crypto.Cipher2;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * Sets its own Message-ID header when the headers are updated.
 */
class ClientMimeMessage extends MimeMessage
{
  private String messageId;
  private final int clientNumber;

  ClientMimeMessage( Session sess, int aClientNumber)
  {
    super( sess);
    messageId = null;
    clientNumber = aClientNumber;
  }

  public void setMessageId( String messageId)
  {
    this.messageId = messageId;
  }

  /**
   * Encrypts the client number's hexadecimal text with Cipher2 and appends a fixed suffix; for
   * client 255 the plaintext is "ff". If key setup or encryption throws, the id falls back to the
   * decimal number with a plain suffix, for example 255.AppMail.
   */
  private String buildMessageId()
  {
    Cipher2 cipher = new Cipher2();

    try
    {
      cipher.setKey( "CHANGEME".getBytes( "US-ASCII"));
      return cipher.encrypt( Integer.toHexString( clientNumber).getBytes( "US-ASCII")) + ".v1@sender.example";
    }
    catch( Throwable t)
    {
    }

    return clientNumber + ".AppMail@sender.example";
  }

  @Override
  protected void updateHeaders() throws MessagingException
  {
    // The superclass runs first, so the Message-ID it sets is then overwritten here.
    super.updateHeaders();
    if( messageId != null)
    {
      setHeader( "Message-ID", messageId);
    }
    else if( clientNumber != 0)
    {
      setHeader( "Message-ID", "<" + buildMessageId() + ">");
    }
  }

}
