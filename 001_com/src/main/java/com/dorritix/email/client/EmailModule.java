package com.dorritix.email.client;

import app.attachments2.Attachment;

import com.dorritix.data.GroupFolderData;
import com.dorritix.data.MessageRecipientData;
import com.dorritix.email.EmailAccount;
import com.dorritix.email.ItemRequest;
import com.dorritix.email.MailSessionFactory;
import com.dorritix.email.MessageItem;
import com.dorritix.email.MessageStats;
import com.dorritix.email.MessageStore;
import com.dorritix.email.MessageUidList;
import com.dorritix.email.UidListener;
import com.dorritix.mail.idle.PasswordPromptAuthenticator;
import com.dorritix.utils.UVCLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.search.SubjectTerm;

/**
 * The JavaMail message store of the e-mail module: opens the folders of an account's POP3 or
 * IMAP server, reads their messages into MessageItems, sends messages through the account's
 * SMTP server and reads and writes messages as MIME (.eml) files. MailSessionFactory creates it
 * by reflection; an open folder is handed around as the MessageStats that openFolder returns.
 */
public class EmailModule implements MessageStore
{
  /** An open folder of an account's mail store. */
  static class FolderState extends MessageStats
  {
    /**
     * Each open folder owns the store connection that connectStore made for it, and close ends
     * both.
     */
    final EmailAccount account;
    final Store store;
    final Folder folder;

    FolderState( EmailAccount account, Store store, Folder folder)
    {
      this.account = account;
      this.store = store;
      this.folder = folder;
    }
  }

  /**
   * Guarded by its own monitor. It holds the states from openFolder and createDraft until
   * deleteMessage, markRead or flush removes them.
   */
  private final ArrayList openStates = new ArrayList();
  private String lastServer = "";
  private String lastStatus = "";

  public EmailModule()
  {
  }

  // ------------------------------------------------------------------ sessions

  private static String user( EmailAccount account)
  {
    // The logon name falls back to the e-mail address when it is null or empty.
    return account.logonName != null && account.logonName.length() > 0 ? account.logonName : account.emailAddress;
  }

  private static String password( String password)
  {
    // Null and empty count the same, and both leave the password to the authenticator.
    return password == null || password.length() == 0 ? null : password;
  }

  /** A session with the account's incoming and outgoing server settings. */
  private Session createSession( EmailAccount account)
  {
    Properties props = new Properties();
    String protocol = storeProtocol( account);
    props.setProperty( "mail.store.protocol", protocol);
    props.setProperty( "mail." + protocol + ".host", account.serverHost);
    props.setProperty( "mail." + protocol + ".port", Integer.toString( account.incomingPort));
    props.setProperty( "mail." + protocol + ".timeout", Integer.toString( account.timeoutMillis));
    props.setProperty( "mail." + protocol + ".connectiontimeout", Integer.toString( account.timeoutMillis));
    props.setProperty( "mail.transport.protocol", "smtp");
    // Without an outgoing host, the incoming server also sends.
    props.setProperty( "mail.smtp.host", account.outgoingHost != null && account.outgoingHost.length() > 0 ? account.outgoingHost : account.serverHost);
    props.setProperty( "mail.smtp.port", Integer.toString( account.outgoingPort));
    props.setProperty( "mail.smtp.auth", Boolean.toString( account.authRequired));
    props.setProperty( "mail.smtp.starttls.enable", Boolean.toString( account.useTls));
    props.setProperty( "mail.smtp.ssl.enable", Boolean.toString( account.useSsl));
    props.setProperty( "mail.smtp.timeout", Integer.toString( account.timeoutMillis));
    props.setProperty( "mail.smtp.connectiontimeout", Integer.toString( account.timeoutMillis));
    // without a stored password JavaMail asks the user through the prompt
    return Session.getInstance( props, new PasswordPromptAuthenticator());
  }

  /** POP3 for account type 1, IMAP otherwise; the secure forms with SSL. */
  private static String storeProtocol( EmailAccount account)
  {
    // For example, type 1 with SSL gives "pop3s", so the session keys read "mail.pop3s.host"; any
    // other type without SSL gives "imap".
    String protocol = account.accountType == 1 ? "pop3" : "imap";
    return account.useSsl ? protocol + "s" : protocol;
  }

  private Store connectStore( EmailAccount account) throws MessagingException
  {
    Session session = createSession( account);
    Store store = session.getStore( storeProtocol( account));
    store.connect( account.serverHost, account.incomingPort, user( account), password( account.password));
    // lastServer changes only after a connect succeeds.
    lastServer = account.serverHost;
    return store;
  }

  private Transport connectTransport( EmailAccount account, Session session) throws MessagingException
  {
    Transport transport = session.getTransport( "smtp");
    // An empty outgoing password falls back to the incoming one.
    String password = account.outgoingPassword != null && account.outgoingPassword.length() > 0 ? account.outgoingPassword : account.password;
    if( account.authRequired)
      transport.connect( session.getProperty( "mail.smtp.host"), account.outgoingPort, user( account), password( password));
    else
      transport.connect();
    lastServer = session.getProperty( "mail.smtp.host");
    return transport;
  }

  /** Opens the named folder (INBOX when none), creating it first when asked. */
  private MessageStats openFolder( String name, EmailAccount account, boolean create, boolean readOnly)
  {
    try
    {
      Store store = connectStore( account);
      // A null or empty name opens INBOX.
      Folder folder = store.getFolder( name == null || name.length() == 0 ? "INBOX" : name);
      // A missing folder that is not to be created makes open throw; the error is logged and null
      // returned, so callers must allow null.
      if( !folder.exists() && create)
        folder.create( Folder.HOLDS_MESSAGES);
      folder.open( readOnly ? Folder.READ_ONLY : Folder.READ_WRITE);
      FolderState state = new FolderState( account, store, folder);
      // Only folders that opened are tracked, and flush closes whatever is still listed.
      synchronized( openStates)
      {
        openStates.add( state);
      }
      return state;
    }
    catch( MessagingException e)
    {
      UVCLogger.logException( e, account.formatReceiveError( e.toString()), false);
      return null;
    }
  }

  private static void close( FolderState state, boolean expunge)
  {
    try
    {
      // The default folder that createDraft hands out is never opened, so only its store gets
      // closed.
      if( state.folder.isOpen())
        state.folder.close( expunge);
      state.store.close();
    }
    catch( MessagingException e)
    {
      UVCLogger.logException( e, null, false);
    }
  }

  private static Message find( FolderState state, long uid) throws MessagingException
  {
    if( state.folder instanceof UIDFolder)
      return ((UIDFolder) state.folder).getMessageByUID( uid);
    // POP3 has no UIDs: the id is the message number
    return uid >= 1 && uid <= state.folder.getMessageCount() ? state.folder.getMessage( (int) uid) : null;
  }

  private static long uidOf( FolderState state, Message message) throws MessagingException
  {
    if( state.folder instanceof UIDFolder)
      return ((UIDFolder) state.folder).getUID( message);
    // Message numbers are positions in the folder and shift when messages are expunged.
    return message.getMessageNumber();
  }

  private static long[] uidsOf( FolderState state, Message[] messages) throws MessagingException
  {
    long[] uids = new long[messages.length];
    for( int i = 0; i < messages.length; i++)
      uids[i] = uidOf( state, messages[i]);
    return uids;
  }

  // ------------------------------------------------------------------ MIME <-> MessageItem

  private static MessageRecipientData[] toRecipients( Address[] addresses, int type)
  {
    // Null address lists become empty arrays so concat can add their lengths.
    if( addresses == null)
      return new MessageRecipientData[0];
    MessageRecipientData[] result = new MessageRecipientData[addresses.length];
    for( int i = 0; i < addresses.length; i++)
    {
      if( addresses[i] instanceof InternetAddress)
      {
        InternetAddress a = (InternetAddress) addresses[i];
        result[i] = a.getPersonal() != null ? new MessageRecipientData( type, 0, 0, a.getPersonal(), a.getAddress()) : new MessageRecipientData( type, 0, 0, a.getAddress());
      }
      else
        result[i] = new MessageRecipientData( type, 0, 0, addresses[i].toString());
    }
    return result;
  }

  private static MessageRecipientData[] concat( MessageRecipientData[] a, MessageRecipientData[] b, MessageRecipientData[] c)
  {
    MessageRecipientData[] all = new MessageRecipientData[a.length + b.length + c.length];
    System.arraycopy( a, 0, all, 0, a.length);
    System.arraycopy( b, 0, all, a.length, b.length);
    System.arraycopy( c, 0, all, a.length + b.length, c.length);
    return all;
  }

  /** Collects the text, the HTML text and the attachments (saved into dir) of a part. */
  private static void readParts( Part part, String[] texts, ArrayList attachments, File dir) throws MessagingException, IOException
  {
    String disposition = part.getDisposition();
    if( part.isMimeType( "multipart/*"))
    {
      Multipart multipart = (Multipart) part.getContent();
      for( int i = 0; i < multipart.getCount(); i++)
        readParts( multipart.getBodyPart( i), texts, attachments, dir);
    }
    else if( part.getFileName() == null && !Part.ATTACHMENT.equalsIgnoreCase( disposition) && part.isMimeType( "text/plain") && texts[0] == null)
    {
      texts[0] = String.valueOf( part.getContent());
    }
    else if( part.getFileName() == null && !Part.ATTACHMENT.equalsIgnoreCase( disposition) && part.isMimeType( "text/html") && texts[1] == null)
    {
      texts[1] = String.valueOf( part.getContent());
    }
    else
    {
      // getName drops any directory in the sender's file name, so the file lands in dir. Unnamed
      // parts become "attachment1", "attachment2", ... by the count so far.
      String name = part.getFileName() != null ? new File( part.getFileName()).getName() : "attachment" + (attachments.size() + 1);
      dir.mkdirs();
      File file = new File( dir, name);
      // Existing files are never overwritten: if "a.pdf" exists, "1_a.pdf" is tried, then
      // "2_a.pdf".
      for( int n = 1; file.exists(); n++)
        file = new File( dir, n + "_" + name);
      InputStream in = part.getInputStream();
      OutputStream out = new FileOutputStream( file);
      try
      {
        byte[] buffer = new byte[8192];
        for( int read; (read = in.read( buffer)) > 0; )
          out.write( buffer, 0, read);
      }
      finally
      {
        out.close();
        in.close();
      }
      Attachment attachment = new Attachment( null, null, 0);
      // The attachment keeps the plain name, while its local path may carry the number prefix.
      attachment.setFileName( name);
      attachment.setLocalPath( file.getAbsolutePath());
      attachment.setFileSize( (int) file.length());
      attachments.add( attachment);
    }
  }

  /** Reads a MIME message into a MessageItem; attachments are saved into attachmentDir. */
  private static MessageItem toMessageItem( MimeMessage message, String attachmentDir, MailSessionFactory factory) throws MessagingException, IOException
  {
    String[] texts = new String[2];
    ArrayList attachments = new ArrayList();
    // Without a directory, attachments go to the temporary folder.
    File dir = new File( attachmentDir != null ? attachmentDir : System.getProperty( "java.io.tmpdir"));
    readParts( message, texts, attachments, dir);

    int flags = 0;
    // Plain text wins as the body, and the item is marked HTML only when there is no plain part.
    if( texts[0] == null && texts[1] != null)
      flags |= MessageItem.FLAG_HTML;
    if( message.isSet( Flags.Flag.DRAFT))
      flags |= MessageItem.FLAG_DRAFT;
    if( message.isSet( Flags.Flag.ANSWERED))
      flags |= MessageItem.FLAG_ANSWERED;
    if( message.isSet( Flags.Flag.FLAGGED))
      flags |= MessageItem.FLAG_FLAGGED;
    int priority = 0;
    String[] xPriority = message.getHeader( "X-Priority");
    if( xPriority != null && xPriority.length > 0)
    {
      String value = xPriority[0].trim();
      // X-Priority 1 or 2 is high, 4 or 5 is low, and anything else or no header is 0; startsWith
      // also accepts forms like "1 (Highest)".
      if( value.startsWith( "1") || value.startsWith( "2"))
        priority = MessageItem.PRIORITY_HIGH;
      else if( value.startsWith( "4") || value.startsWith( "5"))
        priority = MessageItem.PRIORITY_LOW;
    }

    // The whole message is kept as source, decoded as ISO-8859-1 so each byte becomes one char;
    // getBytes("ISO-8859-1") in toMimeMessage restores the same bytes.
    ByteArrayOutputStream source = new ByteArrayOutputStream();
    message.writeTo( source);

    Attachment[] files = (Attachment[]) attachments.toArray( new Attachment[attachments.size()]);
    MessageRecipientData[] to = toRecipients( message.getRecipients( Message.RecipientType.TO), MessageRecipientData.RECIPIENTTYPEEMAILTO);
    MessageRecipientData[] cc = toRecipients( message.getRecipients( Message.RecipientType.CC), MessageRecipientData.RECIPIENTTYPEEMAILCC);
    MessageRecipientData[] bcc = toRecipients( message.getRecipients( Message.RecipientType.BCC), MessageRecipientData.RECIPIENTTYPEEMAILBCC);
    Address[] ccAddresses = message.getRecipients( Message.RecipientType.CC);
    Address[] bccAddresses = message.getRecipients( Message.RecipientType.BCC);
    // From and Reply-To addresses are tagged with the TO recipient type.
    MessageItem item = factory.createMessage( message.getSubject() == null ? "" : message.getSubject(), flags, priority,
      source.toString( "ISO-8859-1"), texts[0] == null && texts[1] != null ? 1 : 0,
      ccAddresses == null ? "" : InternetAddress.toString( ccAddresses), bccAddresses == null ? "" : InternetAddress.toString( bccAddresses),
      message.getReceivedDate(), message.getSentDate(), texts[0] != null ? texts[0] : (texts[1] != null ? texts[1] : ""),
      toRecipients( message.getFrom(), MessageRecipientData.RECIPIENTTYPEEMAILTO), toRecipients( message.getReplyTo(), MessageRecipientData.RECIPIENTTYPEEMAILTO),
      concat( to, cc, bcc), files);
    // The HTML text is kept even when plain text is the body.
    if( texts[1] != null)
      item.setHtmlText( texts[1], false);
    item.attachmentCount = files.length;
    return item;
  }

  /** Builds the MIME form of a message: text or HTML body and the attachments' files. */
  private static MimeMessage toMimeMessage( Session session, EmailAccount account, MessageRecipientData[] recipients, String subject, String body,
    boolean html, Attachment[] attachments, int priority, String[] headers, boolean receipt) throws MessagingException, IOException
  {
    MimeMessage message = new MimeMessage( session);
    if( account != null)
    {
      message.setFrom( new InternetAddress( account.emailAddress, account.personalName != null && account.personalName.length() > 0 ? account.personalName : null, "UTF-8"));
      if( account.replyAddress != null && account.replyAddress.length() > 0)
        message.setReplyTo( InternetAddress.parse( account.replyAddress));
    }
    if( recipients != null)
    {
      for( int i = 0; i < recipients.length; i++)
      {
        // Recipients for which isUVCRecipient is true are left out of the MIME message.
        if( recipients[i].isUVCRecipient())
          continue;
        int type = recipients[i].getMailRecipientType();
        // Any type other than CC and BCC is sent as TO.
        Message.RecipientType recipientType = type == MessageRecipientData.RECIPIENTTYPEEMAILCC ? Message.RecipientType.CC
          : type == MessageRecipientData.RECIPIENTTYPEEMAILBCC ? Message.RecipientType.BCC : Message.RecipientType.TO;
        message.addRecipient( recipientType, new InternetAddress( recipients[i].getEmailAddress(), recipients[i].isNameSet() ? recipients[i].getName() : null, "UTF-8"));
      }
    }
    message.setSubject( subject, "UTF-8");
    message.setSentDate( new Date());
    // Priority is tested as bits, and when both are set, high wins.
    if( (priority & MessageItem.PRIORITY_HIGH) != 0)
      message.setHeader( "X-Priority", "1");
    else if( (priority & MessageItem.PRIORITY_LOW) != 0)
      message.setHeader( "X-Priority", "5");
    if( receipt && account != null)
      message.setHeader( "Disposition-Notification-To", account.emailAddress);
    if( headers != null)
    {
      for( int i = 0; i < headers.length; i++)
      {
        // Lines without a colon, or starting with one, are skipped; "X-Tag: a" adds header "X-Tag"
        // with value "a".
        int colon = headers[i] == null ? -1 : headers[i].indexOf( ':');
        if( colon > 0)
          message.addHeader( headers[i].substring( 0, colon).trim(), headers[i].substring( colon + 1).trim());
      }
    }
    String type = html ? "html" : "plain";
    // Without attachments the body is a single part; with them it is a multipart with the text
    // first and one part per file.
    if( attachments == null || attachments.length == 0)
    {
      message.setText( body == null ? "" : body, "UTF-8", type);
    }
    else
    {
      MimeMultipart multipart = new MimeMultipart();
      MimeBodyPart text = new MimeBodyPart();
      text.setText( body == null ? "" : body, "UTF-8", type);
      multipart.addBodyPart( text);
      for( int i = 0; i < attachments.length; i++)
      {
        MimeBodyPart file = new MimeBodyPart();
        file.attachFile( new File( attachments[i].getLocalPath()));
        file.setFileName( attachments[i].getFileName() != null ? attachments[i].getFileName() : new File( attachments[i].getLocalPath()).getName());
        multipart.addBodyPart( file);
      }
      message.setContent( multipart);
    }
    // saveChanges fills in the MIME and Message-ID headers before the message is sent or written.
    message.saveChanges();
    return message;
  }

  private static MimeMessage toMimeMessage( Session session, MessageItem item) throws MessagingException, IOException
  {
    // A stored MIME source is used as it is, and the item's other fields are then not read.
    if( item.getMimeString() != null && item.getMimeString().length() > 0)
      return new MimeMessage( session, new ByteArrayInputStream( item.getMimeString().getBytes( "ISO-8859-1")));
    ArrayList recipients = new ArrayList();
    if( item.getRecipients() != null)
      for( int i = 0; i < item.getRecipients().length; i++)
        recipients.add( item.getRecipients()[i]);
    MimeMessage message = toMimeMessage( session, null, (MessageRecipientData[]) recipients.toArray( new MessageRecipientData[recipients.size()]),
      item.getSubject(), (item.getMessageFlags() & MessageItem.FLAG_HTML) != 0 && item.getHtmlText() != null ? item.getHtmlText() : item.getMessageString( 0),
      (item.getMessageFlags() & MessageItem.FLAG_HTML) != 0, item.getFileAttachments(), item.getPriority(), null, false);
    // With a null account no From was set above, so From and the sent date are set here and
    // saveChanges runs again to update the headers.
    if( item.getFrom() != null && item.getFrom().length > 0)
      message.setFrom( new InternetAddress( item.getFrom()[0].getEmailAddress(), item.getFrom()[0].isNameSet() ? item.getFrom()[0].getName() : null, "UTF-8"));
    if( item.getSentDate() != null)
      message.setSentDate( item.getSentDate());
    message.saveChanges();
    return message;
  }

  // ------------------------------------------------------------------ MessageStore

  public boolean hasMessage( MessageStats stats, long messageId)
  {
    try
    {
      return find( (FolderState) stats, messageId) != null;
    }
    catch( MessagingException e)
    {
      return false;
    }
  }

  /** True when the open folder is the given group folder (by its path). */
  public boolean isInFolder( MessageStats stats, GroupFolderData folder)
  {
    return folder != null && ((FolderState) stats).folder.getFullName().equals( folder.getDescription());
  }

  /** Renames the group folder's mail folder to the given name. */
  public boolean matchesFolder( MessageStats stats, GroupFolderData folder, String text)
  {
    try
    {
      FolderState state = (FolderState) stats;
      Folder source = state.store.getFolder( folder.getDescription());
      return source.renameTo( state.store.getFolder( text));
    }
    catch( MessagingException e)
    {
      UVCLogger.logException( e, null, false);
      return false;
    }
  }

  /** Messages can be moved into a group folder whose mail folder holds messages. */
  public boolean canMove( MessageStats stats, GroupFolderData folder)
  {
    try
    {
      Folder target = ((FolderState) stats).store.getFolder( folder.getDescription());
      // A folder that holds only folders cannot take messages.
      return target.exists() && (target.getType() & Folder.HOLDS_MESSAGES) != 0;
    }
    catch( MessagingException e)
    {
      return false;
    }
  }

  /**
   * Tests the account's incoming (incoming true) or outgoing server; text names the server, the
   * account's own one when empty.
   */
  public boolean checkPermission( String text, boolean incoming, EmailAccount account)
  {
    try
    {
      EmailAccount test = new EmailAccount( account);
      if( incoming)
      {
        if( text != null && text.length() > 0)
          test.serverHost = text;
        // Only the connect is tested, and the connection is closed right away.
        connectStore( test).close();
      }
      else
      {
        if( text != null && text.length() > 0)
          test.outgoingHost = text;
        connectTransport( test, createSession( test)).close();
      }
      return true;
    }
    catch( MessagingException e)
    {
      // lastStatus records failures; a success leaves it unchanged.
      lastStatus = incoming ? account.formatReceiveError( e.toString()) : account.formatSendError( e.toString());
      return false;
    }
  }

  /** Subscribes the open folder to the group folder: its messages are then listed there. */
  public void assignGroup( MessageStats stats, GroupFolderData folder)
  {
    try
    {
      ((FolderState) stats).folder.setSubscribed( true);
    }
    catch( MessagingException e)
    {
      UVCLogger.logException( e, null, false);
    }
  }

  public boolean canDelete( EmailAccount account, GroupFolderData folder)
  {
    // This applies only to server accounts of type 2, which use IMAP, and never to INBOX in any
    // case of letters.
    return account.isServerType() && account.accountType == 2 && !"INBOX".equalsIgnoreCase( folder.getDescription());
  }

  public void deleteFolder( EmailAccount account, GroupFolderData folder)
  {
    try
    {
      Store store = connectStore( account);
      try
      {
        // delete(true) also removes the folder's subfolders.
        store.getFolder( folder.getDescription()).delete( true);
      }
      finally
      {
        store.close();
      }
    }
    catch( MessagingException e)
    {
      UVCLogger.logException( e, account.formatReceiveError( e.toString()), false);
    }
  }

  /** Keeps and logs the last status the module reported. */
  public void notifyChange( int type, int code, String text, String otherText)
  {
    lastStatus = (text == null ? "" : text) + (otherText == null ? "" : ": " + otherText);
    UVCLogger.log( UVCLogger.INFO_LEVEL, "mail status " + type + "/" + code + " " + lastStatus);
  }

  /** The first message of the open folder received on or after the date. */
  public ItemRequest exportMessage( MessageStats stats, Date date, MailSessionFactory sessionFactory)
  {
    try
    {
      FolderState state = (FolderState) stats;
      Message[] messages = state.folder.getMessages();
      for( int i = 0; i < messages.length; i++)
      {
        // The received date is used, else the sent date, and a message with neither never matches.
        // !before means on or after the date.
        Date received = messages[i].getReceivedDate() != null ? messages[i].getReceivedDate() : messages[i].getSentDate();
        if( received != null && !received.before( date))
          return new ItemRequest( toMessageItem( (MimeMessage) messages[i], null, sessionFactory), messages[i].getSubject(), true);
      }
    }
    catch( Exception e)
    {
      UVCLogger.logException( e, null, false);
    }
    return null;
  }

  /** Appends the messages to the open folder and returns their ids there. */
  public long[] getIdsOf( MessageStats stats, MessageItem[] messages)
  {
    try
    {
      FolderState state = (FolderState) stats;
      Session session = createSession( state.account);
      Message[] mime = new Message[messages.length];
      for( int i = 0; i < messages.length; i++)
        mime[i] = toMimeMessage( session, messages[i]);
      // Only IMAP reports the new ids, and a null entry where the server gave none becomes -1.
      // Other folders get an empty array, so the result has either one id per message or none.
      if( state.folder instanceof com.sun.mail.imap.IMAPFolder)
      {
        com.sun.mail.imap.AppendUID[] appended = ((com.sun.mail.imap.IMAPFolder) state.folder).appendUIDMessages( mime);
        long[] ids = new long[appended.length];
        for( int i = 0; i < appended.length; i++)
          ids[i] = appended[i] == null ? -1 : appended[i].uid;
        return ids;
      }
      state.folder.appendMessages( mime);
      return new long[0];
    }
    catch( Exception e)
    {
      UVCLogger.logException( e, null, false);
      return new long[0];
    }
  }

  /** Reads a .eml file; its attachments go into the directory named by text. */
  public ItemRequest importFile( File file, int folderType, String text, MailSessionFactory sessionFactory) throws IOException
  {
    InputStream in = new FileInputStream( file);
    try
    {
      return read( in, text, sessionFactory, file.getName());
    }
    finally
    {
      in.close();
    }
  }

  public ItemRequest importStream( InputStream in, int folderType, String text, MailSessionFactory sessionFactory)
  {
    try
    {
      // The caller keeps and closes the stream.
      return read( in, text, sessionFactory, "");
    }
    catch( IOException e)
    {
      UVCLogger.logException( e, null, false);
      return null;
    }
  }

  private ItemRequest read( InputStream in, String attachmentDir, MailSessionFactory sessionFactory, String label) throws IOException
  {
    try
    {
      // A session with no properties only parses and never connects.
      MimeMessage message = new MimeMessage( Session.getInstance( new Properties()), in);
      return new ItemRequest( toMessageItem( message, attachmentDir, sessionFactory), label, true);
    }
    catch( MessagingException e)
    {
      // Parse errors reach the caller as IOException with the MessagingException as cause.
      throw new IOException( e.toString(), e);
    }
  }

  /** Loads one message of the open folder by its id; attachments go to the temporary folder. */
  public MessageItem loadMessage( MessageStats stats, long messageId, MailSessionFactory sessionFactory)
  {
    try
    {
      Message message = find( (FolderState) stats, messageId);
      if( message == null)
        return null;
      // Each message id gets its own folder under the temporary folder; loading the same message
      // again adds numbered copies.
      return toMessageItem( (MimeMessage) message, new File( System.getProperty( "java.io.tmpdir"), "mail-" + messageId).getPath(), sessionFactory);
    }
    catch( Exception e)
    {
      UVCLogger.logException( e, null, false);
      return null;
    }
  }

  /** Opens the folder named text, creating it when create is set. */
  public MessageStats createMessage( String text, EmailAccount account, GroupFolderData folder, boolean create, String otherText)
  {
    // The folder name is text, else the group folder's description, else otherText.
    return openFolder( text != null ? text : (folder != null ? folder.getDescription() : otherText), account, create, false);
  }

  /** Opens the folder named text; readOnly opens it read-only. */
  public MessageStats createMessageShort( String text, EmailAccount account, boolean readOnly)
  {
    return openFolder( text, account, false, readOnly);
  }

  /** Closes the open folder, removing its deleted messages. */
  public void deleteMessage( MessageStats stats)
  {
    FolderState state = (FolderState) stats;
    synchronized( openStates)
    {
      openStates.remove( state);
    }
    // Expunging removes the messages that moveMessages (with move) and isOlderThan flagged as
    // deleted.
    close( state, true);
  }

  /**
   * Sends a message through the account's SMTP server. html sends HTML; flags carries the
   * priority; receipt asks for a read receipt; keepCopy keeps a copy in the open folder
   * (stats) when one is given; headers are extra header lines "Name: value".
   */
  public void saveMessage( MessageStats stats, MessageRecipientData[] recipients, String subject, String body, boolean html, Attachment[] attachments,
    int flags, String text, byte priority, boolean receipt, boolean keepCopy, String[] headers, ArrayList items, EmailAccount account)
  {
    try
    {
      Session session = createSession( account);
      MimeMessage message = toMimeMessage( session, account, recipients, subject, body, html, attachments, flags, headers, receipt);
      Transport transport = connectTransport( account, session);
      try
      {
        transport.sendMessage( message, message.getAllRecipients());
      }
      finally
      {
        transport.close();
      }
      // The copy is kept only after a successful send and is marked seen.
      if( keepCopy && stats != null)
      {
        message.setFlag( Flags.Flag.SEEN, true);
        ((FolderState) stats).folder.appendMessages( new Message[] { message});
      }
    }
    catch( Exception e)
    {
      lastStatus = account.formatSendError( e.toString());
      UVCLogger.logException( e, lastStatus, false);
      // Unlike the other methods, a send failure is rethrown after logging, with lastStatus as its
      // message.
      throw new IllegalStateException( lastStatus, e);
    }
  }

  /** Opens the account's root folder. */
  public MessageStats createDraft( EmailAccount account, GroupFolderData folder)
  {
    try
    {
      Store store = connectStore( account);
      // The default folder is not opened.
      FolderState state = new FolderState( account, store, store.getDefaultFolder());
      synchronized( openStates)
      {
        openStates.add( state);
      }
      return state;
    }
    catch( MessagingException e)
    {
      UVCLogger.logException( e, account.formatReceiveError( e.toString()), false);
      return null;
    }
  }

  /** Writes the message as a .eml file. */
  public void exportToFile( File file, MessageItem message)
  {
    try
    {
      OutputStream out = new FileOutputStream( file);
      try
      {
        writeMessage( out, message);
      }
      finally
      {
        out.close();
      }
    }
    catch( IOException e)
    {
      UVCLogger.logException( e, null, false);
    }
  }

  /** Follows the message count of an account's folder: a change invalidates the folder's uid list. */
  static class FolderCounter implements UidListener
  {
    final MessageUidList uids;
    int newMessages;

    FolderCounter( MessageUidList uids)
    {
      this.uids = uids;
    }

    public boolean isActive()
    {
      return true;
    }

    public void setState( int state)
    {
      newMessages = state;
      uids.invalidate();
    }

    public void onUpdate( long count, boolean shouldFetch, boolean needsRedraw, boolean refreshOnly)
    {
      // The count is cut to int, and the uid list is dropped only when a fetch is asked for.
      newMessages = (int) count;
      if( shouldFetch)
        uids.invalidate();
    }

    public void reset()
    {
      newMessages = 0;
      uids.invalidate();
    }
  }

  /** A listener on the uid list the account keeps for the folder. */
  public UidListener getFolderInfo( EmailAccount account, GroupFolderData folder)
  {
    return new FolderCounter( account.getFolder( folder));
  }

  /** Tells the listener how many messages the open folder holds beyond the given count. */
  public void moveMessage( MessageStats stats, UidListener listener, int value)
  {
    try
    {
      int count = ((FolderState) stats).folder.getMessageCount();
      // Equal counts call neither.
      if( count > value)
        listener.setState( count - value);
      else if( count < value)
        listener.reset();
    }
    catch( MessagingException e)
    {
      UVCLogger.logException( e, null, false);
    }
  }

  /** The sub folders of the open folder as group folders. */
  public GroupFolderData[] getGroupFolders( MessageStats stats)
  {
    try
    {
      FolderState state = (FolderState) stats;
      Folder[] folders = state.folder.list();
      GroupFolderData[] result = new GroupFolderData[folders.length];
      for( int i = 0; i < folders.length; i++)
        result[i] = new GroupFolderData( 0, state.account.ownerId, 0, folders[i].getFullName(), 0, GroupFolderData.RecordType.DEFAULT);
      return result;
    }
    catch( MessagingException e)
    {
      UVCLogger.logException( e, null, false);
      return new GroupFolderData[0];
    }
  }

  /** Sets or clears the seen flag of messages of the group folder's mail folder. */
  public void markMessages( GroupFolderData folder, long[] messageIds, boolean seen)
  {
    synchronized( openStates)
    {
      for( int s = 0; s < openStates.size(); s++)
      {
        FolderState state = (FolderState) openStates.get( s);
        // A null folder marks messages in every open folder, and an error in one folder does not
        // stop the others.
        if( folder == null || state.folder.getFullName().equals( folder.getDescription()))
        {
          try
          {
            for( int i = 0; i < messageIds.length; i++)
            {
              Message message = find( state, messageIds[i]);
              if( message != null)
                message.setFlag( Flags.Flag.SEEN, seen);
            }
          }
          catch( MessagingException e)
          {
            UVCLogger.logException( e, null, false);
          }
        }
      }
    }
  }

  /** The ids whose messages are read, flagged, deleted and answered as asked. */
  public long[] filterIds( MessageStats stats, long[] messageIds, boolean seen, boolean flagged, boolean deleted, boolean answered)
  {
    ArrayList passed = new ArrayList();
    try
    {
      FolderState state = (FolderState) stats;
      for( int i = 0; i < messageIds.length; i++)
      {
        Message message = find( state, messageIds[i]);
        // All four flags must match exactly: seen true with the rest false passes only read
        // messages that are not flagged, deleted or answered.
        if( message != null && message.isSet( Flags.Flag.SEEN) == seen && message.isSet( Flags.Flag.FLAGGED) == flagged
          && message.isSet( Flags.Flag.DELETED) == deleted && message.isSet( Flags.Flag.ANSWERED) == answered)
          passed.add( Long.valueOf( messageIds[i]));
      }
    }
    catch( MessagingException e)
    {
      // On an error, the ids matched so far are returned.
      UVCLogger.logException( e, null, false);
    }
    long[] result = new long[passed.size()];
    for( int i = 0; i < result.length; i++)
      result[i] = ((Long) passed.get( i)).longValue();
    return result;
  }

  /** The ids of the open folder's messages, all of them when messageIds is null; items get their subjects. */
  public long[] selectIds( MessageStats stats, long[] messageIds, ArrayList items)
  {
    try
    {
      FolderState state = (FolderState) stats;
      Message[] messages = state.folder.getMessages();
      FetchProfile profile = new FetchProfile();
      profile.add( FetchProfile.Item.ENVELOPE);
      profile.add( UIDFolder.FetchProfileItem.UID);
      // Envelopes and uids are fetched in one go before the per-message reads below; the whole
      // folder is fetched even when messageIds is given.
      state.folder.fetch( messages, profile);
      long[] ids = messageIds != null ? messageIds : uidsOf( state, messages);
      if( items != null)
        for( int i = 0; i < ids.length; i++)
        {
          Message message = find( state, ids[i]);
          // A null subject keeps items aligned with ids.
          items.add( message == null ? null : message.getSubject());
        }
      return ids;
    }
    catch( MessagingException e)
    {
      UVCLogger.logException( e, null, false);
      return new long[0];
    }
  }

  /** The folder separator of the open folder. */
  public char getStatusCode( MessageStats stats)
  {
    try
    {
      return ((FolderState) stats).folder.getSeparator();
    }
    catch( MessagingException e)
    {
      // Returns '/' when the separator can't be read.
      return '/';
    }
  }

  /** Subscribes (subscribed) or unsubscribes the open folder. */
  public void setStatus( MessageStats stats, int status, boolean subscribed)
  {
    try
    {
      ((FolderState) stats).folder.setSubscribed( subscribed);
    }
    catch( MessagingException e)
    {
      UVCLogger.logException( e, null, false);
    }
  }

  /** Closes every folder this module opened. */
  public void flush()
  {
    synchronized( openStates)
    {
      // Folders are closed without expunge, so flagged deletions stay on the server.
      for( int i = 0; i < openStates.size(); i++)
        close( (FolderState) openStates.get( i), false);
      openStates.clear();
    }
  }

  /** Writes the message in MIME form. */
  public void writeMessage( OutputStream out, MessageItem message)
  {
    try
    {
      // The empty session only builds the MIME form, and nothing is sent.
      toMimeMessage( Session.getInstance( new Properties()), message).writeTo( out);
    }
    catch( Exception e)
    {
      UVCLogger.logException( e, null, false);
    }
  }

  /**
   * Copies (move false) or moves the messages into the group folder's mail folder and returns the
   * ids they have there when the server tells them.
   */
  public long[] moveMessages( MessageStats stats, long[] messageIds, GroupFolderData folder, boolean move)
  {
    try
    {
      FolderState state = (FolderState) stats;
      ArrayList messages = new ArrayList();
      for( int i = 0; i < messageIds.length; i++)
      {
        Message message = find( state, messageIds[i]);
        if( message != null)
          messages.add( message);
      }
      Message[] selected = (Message[]) messages.toArray( new Message[messages.size()]);
      Folder target = state.store.getFolder( folder.getDescription());
      long[] ids = new long[0];
      if( state.folder instanceof com.sun.mail.imap.IMAPFolder)
      {
        com.sun.mail.imap.AppendUID[] copied = ((com.sun.mail.imap.IMAPFolder) state.folder).copyUIDMessages( selected, target);
        // A null result gives no ids, and folders other than IMAP always give none.
        ids = new long[copied == null ? 0 : copied.length];
        for( int i = 0; i < ids.length; i++)
          ids[i] = copied[i] == null ? -1 : copied[i].uid;
      }
      else
        state.folder.copyMessages( selected, target);
      // A move only flags the originals deleted; they go when the folder is closed with expunge.
      if( move)
        for( int i = 0; i < selected.length; i++)
          selected[i].setFlag( Flags.Flag.DELETED, true);
      return ids;
    }
    catch( MessagingException e)
    {
      UVCLogger.logException( e, null, false);
      return new long[0];
    }
  }

  /** Deletes the open folder's messages received more than value days before the date. */
  public boolean isOlderThan( MessageStats stats, int value, Date date)
  {
    try
    {
      FolderState state = (FolderState) stats;
      // The day count becomes milliseconds as a long: 30 days is 2,592,000,000 ms, past the int
      // maximum 2,147,483,647, which int arithmetic would exceed from 25 days on.
      long limit = date.getTime() - value * 86400000L;
      boolean deleted = false;
      Message[] messages = state.folder.getMessages();
      for( int i = 0; i < messages.length; i++)
      {
        Date received = messages[i].getReceivedDate() != null ? messages[i].getReceivedDate() : messages[i].getSentDate();
        // Messages are only flagged, and they leave the server when the folder is closed with
        // expunge, as deleteMessage does. Messages with neither a received nor a sent date are
        // kept.
        if( received != null && received.getTime() < limit)
        {
          messages[i].setFlag( Flags.Flag.DELETED, true);
          deleted = true;
        }
      }
      return deleted;
    }
    catch( MessagingException e)
    {
      UVCLogger.logException( e, null, false);
      return false;
    }
  }

  /** The MIME source of the open folder's first message. */
  public InputStream openContentStream( MessageStats stats)
  {
    try
    {
      FolderState state = (FolderState) stats;
      // Message numbers start at 1.
      if( state.folder.getMessageCount() == 0)
        return null;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // The whole message is held in memory.
      state.folder.getMessage( 1).writeTo( out);
      return new ByteArrayInputStream( out.toByteArray());
    }
    catch( Exception e)
    {
      UVCLogger.logException( e, null, false);
      return null;
    }
  }

  /** The ids of the open folder's messages whose subject holds the text. */
  public long[] searchIds( MessageStats stats, String text)
  {
    try
    {
      FolderState state = (FolderState) stats;
      // SubjectTerm matches a substring regardless of case.
      return uidsOf( state, state.folder.search( new SubjectTerm( text)));
    }
    catch( MessagingException e)
    {
      UVCLogger.logException( e, null, false);
      return new long[0];
    }
  }

  /** Closes the open folder without removing deleted messages. */
  public void markRead( MessageStats stats)
  {
    FolderState state = (FolderState) stats;
    synchronized( openStates)
    {
      openStates.remove( state);
    }
    // Set flags stay, and deleted messages are not removed.
    close( state, false);
  }

  /** The server this module last connected to. */
  public String getStoragePath()
  {
    return lastServer;
  }

  /** Open folders and the last status, for the status report. */
  public String getDebugInfo()
  {
    StringBuilder info = new StringBuilder( "EmailModule: ");
    synchronized( openStates)
    {
      info.append( openStates.size()).append( " open folder(s)");
      for( int i = 0; i < openStates.size(); i++)
      {
        FolderState state = (FolderState) openStates.get( i);
        info.append( "\n  ").append( state.account.getEmailAddress()).append( ' ').append( state.folder.getFullName());
      }
    }
    return info.append( "\nlast status: ").append( lastStatus).append( '\n').toString();
  }
}
