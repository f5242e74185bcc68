/*
 * Holds the shared state of a mail message: recipients, attachments, reply-to and sender lists,
 * subject, sent date, flags, command and database code. Subclasses set these protected fields and
 * supply the blob, the message text and the category links. The sender and recipient helpers read
 * the MessageRecipientData arrays directly and treat the first sender as the message's author.
 */
package com.dorritix.data;

import app.attachments.FileAttachment;

import java.util.Date;

public abstract class MessageBaseData {

    public static final int TEXTYPEAUTO     = 0;
    public static final int TEXTYPEPLAIN   = 1;
    public static final int TEXTYPEEMBED    = 2;

    protected MessageRecipientData[] recipients;
    protected FileAttachment[] attachments;
    protected MessageRecipientData[] replyTo;
    protected MessageRecipientData[] from;

    protected String mimeString;
    protected String subject;
    protected int srcUserIDCode;
    protected Date sentDate;

    protected int messageFlags;

    protected int cmd;
    protected int DBCode;

    /**
     * A new message has priority 1 until a subclass changes it.
     */
    protected byte priority = 1;


    public abstract byte[] getMessageBlob();

    public MessageRecipientData [] getRecipients() { return recipients; }
    public final MessageRecipientData [] getFrom() { return from; }
    public final boolean isFromUserInfoSet() { return (from != null && from.length > 0); }

    public final MessageRecipientData[] getReplyTo() { return replyTo; }

    public final FileAttachment[] getFileAttachments() { return  attachments; }

    public final String getMimeString()
    {
        return  mimeString;
    }


    public final  int getSrcUserIDCode() { return srcUserIDCode; }

    /**
     * Returns the user code of the first type 0 recipient that passes isValidRecipient, which for
     * that type needs a nonzero user code. Returns -1 when recipients is null or empty, or when no
     * recipient qualifies.
     */
    public int getDestUserIDCode() {
    	if(recipients == null)
    		return -1;

    	for (int i = 0; i < recipients.length; i++) {
     		if(recipients[i].getRecipientType() ==  0 && recipients[i].isValidRecipient()) {
				return recipients[i].getUserCode();
			}
		}

    	return -1;
    }


    /**
     * Never returns null, so callers can use the subject without checking.
     */
    public final  String getSubject() { return subject == null ? "" : subject; }

    /**
     * Uses only the first sender. A sender with a nonzero user code gives just the name. Otherwise
     * toString(true) gives the name with the address. Returns an empty string when no sender is
     * set.
     */
    public final String getHandle() {
        if(!isFromUserInfoSet()) {
            return "";
        }
    	else if(getFrom()[0].getUserCode() != 0) {
    	    return getFrom()[0].toString();
    	}
        else {
    	    return getFrom()[0].toString(true);
    	}
    }


    public final  int	getDBCode() { return DBCode; }

    public final int	getPriority() { return priority; }

    public final int	getCmd() { return cmd; }


    public final  int	getMessageFlags() { return messageFlags; }


    public final Date getSentDate() { return sentDate; }


    public abstract String getMessageString(int detailLevel);

    public abstract String getCategoryLinks();


}
