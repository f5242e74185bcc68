/*
 * Holds one message's fields on top of MessageBaseData and writes the message to the database
 * through remote procedure calls. The constructors fill the base fields, the body texts and the
 * dates. The message and HTML texts are held either as plain strings or behind a SoftReference, so
 * readers go through getMessageString and getHtmlText, which return null once a reference has been
 * cleared. storeMessage binds the message as positional parameters and runs an insert or an
 * update. Only when that succeeds does it write the recipient batches that appendNonUvcRecipients
 * could not fit into the first call, plus any reply-to list built by buildRecipientList.
 */
package com.dorritix.email;

import app.attachments2.Attachment;
import app.message.MessengerMessage;
import com.dorritix.data.GroupFolderData;
import com.dorritix.data.MessageBaseData;
import com.dorritix.data.MessageRecipientData;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.DateUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.lang.ref.SoftReference;
import java.util.Calendar;
import java.util.Date;

public class MessageItem extends MessageBaseData
  implements Cloneable
{
  /**
   * These are separate powers of two and can be OR-ed together, e.g. FLAG_DRAFT | FLAG_HTML = 513.
   */
  public static final int FLAG_DRAFT = 1;
  public static final int FLAG_SENT = 2;
  public static final int FLAG_DELETED = 4;
  public static final int FLAG_FLAGGED = 8;
  public static final int FLAG_ANSWERED = 16;
  public static final int FLAG_FORWARDED = 32;
  public static final int FLAG_SECURE = 64;
  public static final int FLAG_HTML = 512;
  public static final int FLAG_READ_RECEIPT = 1024;
  public static final int FLAG_DELIVERY_RECEIPT = 2048;
  public static final int FLAG_SIGNED = 4096;
  public static final int FLAG_ENCRYPTED = 8192;
  public static final int FLAG_CALENDAR = 16384;
  public static final int FLAG_SPAM = 32768;
  public static final int TYPE_INBOX = 1;
  public static final int TYPE_OUTBOX = 2;
  public static final int PRIORITY_HIGH = 16;
  public static final int PRIORITY_LOW = 32;
  /**
   * This holds either a String or a SoftReference to one, depending on setMessageText, so read it
   * through getMessageString rather than casting it.
   */
  protected Object messageText;
  /**
   * Like messageText, this may be a String or a SoftReference, chosen by setHtmlText or set
   * directly by the second constructor; read it through getHtmlText.
   */
  protected Object htmlText;
  public int bodyType;
  public int bodyLength;
  public String ccList;
  public String bccList;
  public int extraFlags;
  public int sendStatus;
  public int readStatus;
  public int retryCount;
  public int attachmentCount;
  /**
   * Zero means unset: getAlternateDate then falls back to the sent date, and storeMessage passes
   * null in its place.
   */
  public long alternateDateMillis;
  protected int localFlags;
  public String categoryLinks;
  /** The group folder the message is shown in. */
  protected GroupFolderData folder;

  public MessageItem()
  {
  }

  /**
   * messageText must be non-null, because its length is read before any check.
   */
  public MessageItem(String subject, int flags, int priority, String mimeString, int type, String ccList, String bccList, Date alternateDate, Date sentDate, String messageText, MessageRecipientData[] from, MessageRecipientData[] replyTo, MessageRecipientData[] recipients, Attachment[] attachments)
  {
    // A value of -1 means no source user: isSelfAddressed then returns true, and storeMessage
    // stores sentByUserCode as the destination.
    this.srcUserIDCode = -1;

    setMimeString(mimeString);

    this.bodyType = type;
    this.bodyLength = messageText.length();
    this.ccList = ccList;
    this.bccList = bccList;

    this.subject = subject;
    this.messageFlags = flags;
    this.priority = (byte)priority;
    this.from = from;
    this.replyTo = replyTo;
    this.recipients = recipients;
    this.attachments = attachments;

    // Passing false keeps the text as a strong String, whatever its length.
    setMessageText(messageText, false);

    // The sent date is kept only when DateUtils.isReasonableDate accepts it; if sentDateMillis is
    // still zero afterwards, the next step uses the current time.
    if (sentDate != null)
    {
      Calendar c = Calendar.getInstance();
      c.setTime(sentDate);
      if (DateUtils.isReasonableDate(c))
        this.sentDateMillis = sentDate.getTime();
    }

    if (this.sentDateMillis == 0L) {
      this.sentDateMillis = System.currentTimeMillis();
    }
    // Because sentDateMillis is non-zero by this point, alternateDateMillis ends up non-zero
    // whether or not an alternate date was given.
    if (alternateDate != null)
      this.alternateDateMillis = alternateDate.getTime();
    else
      this.alternateDateMillis = this.sentDateMillis;
  }

  /**
   * Unlike the other constructor, this one stores both texts directly with no soft-reference
   * choice, leaves sentDateMillis unchanged when sentDate is null, and leaves alternateDateMillis
   * at zero, so getAlternateDate returns getSentDate.
   */
  public MessageItem(String subject, int flags, int priority, int cmd, int dbCode, Date sentDate, int userIdCode, String message, String htmlMessage, MessageRecipientData[] recipients)
  {
    this.messageText = message;
    this.htmlText = htmlMessage;
    this.subject = subject;
    this.messageFlags = flags;
    this.priority = (byte)priority;
    this.cmd = cmd;
    this.dbCode = dbCode;
    this.srcUserIDCode = userIdCode;
    this.recipients = recipients;
    if (sentDate != null)
      this.sentDateMillis = sentDate.getTime(); 
  }

  // Long texts of stored messages are only softly referenced so they can be reloaded later
  public final void setHtmlText(String htmlText, boolean enableSoftRef)
  {
    // All four conditions must fail for a soft reference to be used. For example, a 1001-character
    // text with DB code 5 and enableSoftRef true is held softly, while the same text with DB code
    // 0 stays a strong String.
    if ((!enableSoftRef) || (getDBCode() == 0) || (htmlText == null) || (htmlText.length() <= 1000))
      this.htmlText = htmlText; 
    else
      this.htmlText = new SoftReference(htmlText);
  }

  public final void setMessageText(String messageText, boolean enableSoftRef)
  {
    if ((!enableSoftRef) || (getDBCode() == 0) || (messageText == null) || (messageText.length() <= 1000))
      this.messageText = messageText;
    else
      this.messageText = new SoftReference(messageText);
  }

  public final void setMimeString(String mimeString)
  {
    this.mimeString = mimeString;
  }

  public void setMessageFlags(int flags)
  {
    this.messageFlags = flags;
  }

  /**
   * Returns true when the plain text is null or its soft reference was cleared. When level is 1 or
   * deleteRedundantHtml is set, and attachmentCount is non-zero, a null or cleared HTML text also
   * counts as unloaded.
   */
  public boolean isBodyUnloaded(int level, boolean deleteRedundantHtml)
  {
    return (this.messageText == null) || (((this.messageText instanceof SoftReference)) && (((SoftReference)this.messageText).get() == null)) || ((
      ((level == 1) || (deleteRedundantHtml)) && (hasAttachments()) && ((this.htmlText == null) || (((this.htmlText instanceof SoftReference)) && (((SoftReference)this.htmlText).get() == null)))));
  }

  public void setLoadState(int version, boolean message, boolean detail) {
  }

  /**
   * Only a null array counts; an empty array returns false.
   */
  public boolean isRecipientsEmpty() {
    return this.recipients == null;
  }

  public void clearCache()
  {
  }

  public boolean hasAttachments() {
    return this.attachmentCount != 0;
  }

  /**
   * With a source user (not -1), the message is visible when bit 0x100 of messageFlags is clear;
   * without one, bit 0x80 decides instead.
   */
  public boolean isVisibleToUser() {
    if (getSrcUserIDCode() != -1)
      return (getMessageFlags() & 0x100) == 0;
    return (getMessageFlags() & 0x80) == 0;
  }

  public boolean isEncrypted() {
    // This tests extraFlags, not messageFlags, for the bit equal to FLAG_ENCRYPTED (0x2000 =
    // 8192). That bit is positive in an int, so > 0 acts as a non-zero test.
    return (this.extraFlags & 0x2000) > 0;
  }

  public int getLocalFlags() {
    return this.localFlags;
  }

  public void setLocalFlags(int localFlags) {
    this.localFlags = localFlags;
  }

  public String getExtraHeaders() {
    return null;
  }

  @Override
  public String getCategoryLinks() {
    return this.categoryLinks;
  }

  /**
   * Returns null when the text was never set or when the garbage collector has cleared its
   * SoftReference.
   */
  @Override
  public String getMessageString(int index) {
    // The index is ignored.
    if (this.messageText instanceof SoftReference)
      return (String)((SoftReference)this.messageText).get();
    return (String)this.messageText;
  }

  /**
   * Returns null if no HTML text was set or its soft reference was cleared.
   */
  public String getHtmlText() {
    if (this.htmlText instanceof SoftReference)
      return (String)((SoftReference)this.htmlText).get();
    return (String)this.htmlText;
  }

  @Override
  public byte[] getMessageBlob() {
    return null;
  }

  public boolean isSelfAddressed() {
    // A source of -1, as set by the first constructor, counts as self-addressed, and so does a
    // source equal to the destination.
    return (getSrcUserIDCode() == -1) || (getSrcUserIDCode() == getDestUserIDCode());
  }

  public Date getAlternateDate()
  {
    return this.alternateDateMillis == 0L ? getSentDate() : new Date(this.alternateDateMillis);
  }

  public void setFolder(GroupFolderData folder) {
    this.folder = folder;
  }

  public final void setFrom(MessageRecipientData[] value) {
    this.from = value;
  }

  public final void setReplyTo(MessageRecipientData[] value) {
    this.replyTo = value;
  }

  public final void setDbCode(int value) {
    this.dbCode = value;
  }

  public final void setSubject(String value) {
    this.subject = value;
  }

  public final void setRecipients(MessageRecipientData[] value) {
    this.recipients = value;
  }

  public final void setAttachments(Attachment[] value) {
    this.attachments = value;
  }

  public final boolean requiresReceipt() {
    // storeMessage uses the same MessengerMessage.isRequestCmd check to decide whether to write
    // request details.
    return MessengerMessage.isRequestCmd(this.cmd);
  }

  // Returns the index to continue from when maxLength is reached, or 0 when all recipients were appended
  public static int appendNonUvcRecipients(MessageRecipientData[] recipients, StringBuilder recipientTypes, StringBuilder userCodes, StringBuilder contactCodes, StringBuilder addresses, int startIndex, int maxLength)
  {
    // Recipients for which isUVCRecipient is true are skipped. The length check reserves 2
    // characters beyond the address: with maxLength 8000 and 7990 characters already present, a
    // 9-character address gives 8001 and stops the loop at its index. A maxLength of 0 disables
    // the limit.
    for (int i = startIndex; i < recipients.length; i++) {
      MessageRecipientData recipient = recipients[i];
      if (!recipient.isUVCRecipient()) {
        String address = recipient.toString(true);
        if ((maxLength != 0) && (addresses.length() + address.length() + 2 > maxLength)) {
          return i;
        }
        // Separators go in only after the first appended entry, which keeps the four builders
        // aligned entry for entry: commas in the type and code lists, semicolons between
        // addresses.
        if (addresses.length() > 0) {
          recipientTypes.append(',');
          userCodes.append(',');
          contactCodes.append(',');
          addresses.append(';');
        }
        userCodes.append(recipient.getUserCode());
        recipientTypes.append(recipient.getRecipientType());
        contactCodes.append(recipient.getContactCode());
        addresses.append(address);
      }
    }

    return 0;
  }

  /**
   * Returns null for a null array or when nothing matches. The first recipient of type 0 is always
   * skipped, while later ones of type 0 can match. A recipient is taken when its type equals
   * recipientType and either recipientType is 5 or more or its user code is non-zero. With
   * stripUvcPrefix, user codes are joined by commas (codes 12 and 34 give "12,34"); otherwise
   * toString(true) values are joined by semicolons.
   */
  public static String buildRecipientList(MessageRecipientData[] recipients, int recipientType, boolean stripUvcPrefix)
  {
    if (recipients == null) {
      return null;
    }
    char sep = stripUvcPrefix ? ',' : ';';
    StringBuilder sb = new StringBuilder();
    boolean addSelf = true;
    for (MessageRecipientData recipient : recipients) {
      if ((addSelf) && (recipient.getRecipientType() == 0)) {
        addSelf = false;
      }
      else if ((recipient.getRecipientType() == recipientType) && ((recipientType >= 5) || (recipient.getUserCode() != 0)))
      {
        if (sb.length() > 0) {
          sb.append(sep);
        }
        sb.append(stripUvcPrefix ? Integer.valueOf(recipient.getUserCode()) : recipient.toString(true));
      }
    }
    if(sb.length() == 0){
        return null;
    }
    return sb.toString();
  }

  /**
   * Returns true when an insert yields a non-zero DB code, or when an update's executeSql(2)
   * returns 0. Parameters are bound by position, so inserting or moving one shifts every later
   * index. On insert, the new key is written back into the message through setDbCode.
   */
  public static boolean storeMessage(GlobalPoolInterface globalPool, MessageItem message, String messageId, String mailHost, String mail, int folderType, boolean insert, int sendStatus, int readStatus, int retryCount, int sentByUserCode, boolean encrypted, boolean showProcessingMessage)
  {
    boolean success = false;
    RemoteProcedureInterface storeProc = globalPool.getRemoteProcedure("GV_UserMessage_Trx_740", 37, null);
    if (!showProcessingMessage)
      storeProc.setShowWarningMessage(false);
    int dest = message.getDestUserIDCode();
    // With no source user (-1), sentByUserCode is stored as the destination instead of the
    // message's own.
    if (message.getSrcUserIDCode() == -1)
      dest = sentByUserCode;
    int p = 0;
    // The first parameter selects the operation: 0 for insert, 1 for update.
    if (insert)
      storeProc.setParamValue(p++, (short)0);
    else
      storeProc.setParamValue(p++, (short)1);
    storeProc.setParamValue(p++, message.getDBCode());
    storeProc.setParamValue(p++, message.getSrcUserIDCode());
    storeProc.setParamValue(p++, dest);
    storeProc.setParamValue(p++, message.getCmd());
    // The boolean passed with the sent date is true when bit 0x2000 of folderType is set; the
    // alternate date below always passes true.
    storeProc.setParamValue(p++, message.getSentDate(), (folderType & 0x2000) > 0);
    storeProc.setParamValue(p++, mailHost);
    storeProc.setParamValue(p++, message.getHandle());
    storeProc.setParamValue(p++, mail);
    storeProc.setParamValue(p++, (short)folderType);
    storeProc.setParamValue(p++, (byte)message.getPriority());

    storeProc.setParamValue(p++, message.bodyLength);
    storeProc.setParamValue(p++, message.bodyType);
    storeProc.setParamValue(p++, message.getCategoryLinks());
    storeProc.setParamValue(p++, message.getExtraHeaders());
    storeProc.setParamValue(p++, sendStatus);
    storeProc.setParamValue(p++, (short)readStatus);
    storeProc.setParamValue(p++, retryCount);
    storeProc.setParamValue(p++, "");
    storeProc.setParamValue(p++, message.alternateDateMillis == 0L ? null : new Date(message.alternateDateMillis), true);
    storeProc.setParamValue(p++, (short)message.extraFlags);

    storeProc.setParamValue(p++, (String)null);
    storeProc.setParamValue(p++, (String)null);
    storeProc.setParamValue(p++, messageId);
    storeProc.setParamValue(p++, message.bccList);
    storeProc.setParamValue(p++, message.attachmentCount);
    storeProc.setParamValue(p++, message.getMimeString());
    storeProc.setParamValue(p++, message.ccList);
    storeProc.setParamValue(p++, message.getHtmlText());

    MessageRecipientData[] recipients = message.getRecipients();
    storeProc.setParamValue(p++, buildRecipientList(recipients, 0, true));
    storeProc.setParamValue(p++, buildRecipientList(recipients, 1, true));
    storeProc.setParamValue(p++, buildRecipientList(recipients, 2, true));
    // After the first batch, remaining holds the index where appendNonUvcRecipients stopped; a
    // non-zero value drives the batch loop after a successful store.
    int remaining = 0;
    // When hasRecipientType returns false, the four recipient parameters are sent as null and
    // remaining stays 0, so no batch calls follow.
    boolean available = MessageRecipientData.hasRecipientType(recipients, true);
    if (available) {
      StringBuilder recipientTypes = new StringBuilder();
      StringBuilder userCodes = new StringBuilder();
      StringBuilder contactCodes = new StringBuilder();
      StringBuilder addresses = new StringBuilder();
      remaining = appendNonUvcRecipients(recipients, recipientTypes, userCodes, contactCodes, addresses, remaining, 8000);
      storeProc.setParamValue(p++, recipientTypes.toString());
      storeProc.setParamValue(p++, userCodes.toString());
      storeProc.setParamValue(p++, contactCodes.toString());
      storeProc.setParamValue(p++, addresses.toString());
    } else {
      storeProc.setParamValue(p++, (String)null);
      storeProc.setParamValue(p++, (String)null);
      storeProc.setParamValue(p++, (String)null);
      storeProc.setParamValue(p++, (String)null);
    }
    storeProc.setParamValue(p++, encrypted);
    if (insert) {
      // The key returned by executeSqlWithPKey becomes the message's DB code, and zero is treated
      // as failure.
      message.setDbCode(storeProc.executeSqlWithPKey());
      success = message.getDBCode() != 0;
      if ((success) && (MessengerMessage.isRequestCmd(message.getCmd()))) {
        // For request commands, the second line of the message text is read as comma-separated
        // user codes, and one request-details call runs per code. This happens only when the text
        // has at least two lines.
        String[] mimeHeaders = StringUtils.split(message.getMessageString(0), '\n');
        if (mimeHeaders.length > 1) {
          String[] recipientUserCodes = StringUtils.split(mimeHeaders[1], ',');

          // The same procedure object is reset for a different call. Parameters 0 (0 for cmd 100,
          // 1 otherwise) and 1 are set once before the loop, and only parameter 2 is set for each
          // code.
          storeProc.resetRemoteProcedure("GV_UserMessageRequestDetails_380", 3, null);
          if (message.getCmd() == 100)
            storeProc.setParamValue(0, (short)0);
          else
            storeProc.setParamValue(0, (short)1);
          storeProc.setParamValue(1, message.getDBCode());

          for (String Code : recipientUserCodes) {
            storeProc.setParamValue(2, Integer.parseInt(Code));
            storeProc.executeSql(2);
          }
        }
      }
    }
    else if (storeProc.executeSql(2) == 0) {
      success = true;
    }

    // Recipients that did not fit into the first call are stored in further chunks
    if (success) {
      storeProc.resetRemoteProcedure("GV_UserMessageEmailRecipients_710", 7, null);
      // Each pass resumes where the previous one stopped and takes at most 8000 address
      // characters. A 0 in the first parameter marks a recipient row, unlike the reply-to call
      // below, which passes 1. A failed batch is logged but does not change the returned result.
      while (remaining > 0) {
        StringBuilder recipientTypes = new StringBuilder();
        StringBuilder userCodes = new StringBuilder();
        StringBuilder contactCodes = new StringBuilder();
        StringBuilder addresses = new StringBuilder();
        remaining = appendNonUvcRecipients(recipients, recipientTypes, userCodes, contactCodes, addresses, remaining, 8000);
        if (addresses.length() > 0) {
          p = 0;
          storeProc.setParamValue(p++, (short)0);
          storeProc.setParamValue(p++, message.getDBCode());
          storeProc.setParamValue(p++, recipientTypes.toString());
          storeProc.setParamValue(p++, userCodes.toString());
          storeProc.setParamValue(p++, contactCodes.toString());
          storeProc.setParamValue(p++, addresses.toString());
          storeProc.setParamValue(p++, sentByUserCode);
          if (storeProc.executeSql(2) != 0)
            UVCLogger.log(UVCLogger.ERROR, "Failed to store message email recipients for: " + message.getDBCode() + " - " + addresses);
        }
      }
      // Reply-to entries of type 5 are joined by semicolons and sent with "15" in the
      // recipient-type position and "0" for both code lists.
      String replyTo = message.getReplyTo() == null ? null : buildRecipientList(message.getReplyTo(), 5, false);
      if (replyTo != null) {
        p = 0;
        storeProc.setParamValue(p++, (short)1);
        storeProc.setParamValue(p++, message.getDBCode());
        storeProc.setParamValue(p++, "15");
        storeProc.setParamValue(p++, "0");
        storeProc.setParamValue(p++, "0");
        storeProc.setParamValue(p++, replyTo);
        storeProc.setParamValue(p++, sentByUserCode);
        if (storeProc.executeSql(2) != 0) {
          UVCLogger.log(UVCLogger.ERROR, "Failed to store message email ReplyTo for: " + message.getDBCode() + " - " + replyTo);
        }
      }
    }

    // close comes only after every call, because the request, batch and reply-to calls all reuse
    // this one procedure object.
    storeProc.close();

    return success;
  }

  @Override
public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
