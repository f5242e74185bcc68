/*
 * Holds the recipients, senders, reply-to addresses, attachments, MIME text, subject, flags and
 * codes of a message, and leaves the body text, raw bytes and category links to subclasses.
 * Messages are identified by their database code: equals and hashCode use only dbCode, and a code
 * of 0 marks a message that is equal only to itself.
 */
package com.dorritix.data;

import app.attachments2.Attachment;

import java.util.Date;

public abstract class MessageBaseData {

    public static final int TEXTYPEAUTO = 0;
    public static final int TEXTYPEPLAIN = 1;
    public static final int TEXTYPEEMBED = 2;

    protected MessageRecipientData[] recipients;
    protected Attachment[] attachments;
    protected MessageRecipientData[] replyTo;
    protected MessageRecipientData[] from;
    protected String mimeString; // Actual mime string
    protected String subject;
    protected int srcUserIDCode;
    protected long sentDateMillis;
    protected int messageFlags;
    protected int cmd;
    protected int dbCode;
    /**
     * Starts at 1 unless a subclass assigns another value.
     */
    protected byte priority = 1;

    public MessageRecipientData[] getRecipients() {
        return recipients;
    }

    public final MessageRecipientData[] getFrom() {
        return from;
    }

    public final boolean isFromUserInfoSet() {
        return (from != null && from.length > 0);
    }

    public final MessageRecipientData[] getReplyTo() {
        return replyTo;
    }

    public final Attachment[] getFileAttachments() {
        return attachments;
    }

    public final String getMimeString() {
        return mimeString;
    }

    public final int getSrcUserIDCode() {
        return srcUserIDCode;
    }

    /**
     * Returns the user code of the first recipient of type 0 that isValidRecipient accepts, which
     * requires a nonzero user code. Returns -1 when there are no recipients or none qualifies.
     */
    public int getDestUserIDCode() {
        if (recipients == null) return -1;
        for (MessageRecipientData recipient : recipients) {
            if (recipient.getRecipientType() == 0 && recipient.isValidRecipient()) {
                return recipient.getUserCode();
            }
        }
        return -1;
    }

    public final String getSubject() {
        if (subject == null) {
            return "";
        }
        return subject;
    }

    /**
     * Get the handle
     * If this came from a uv user return their handle otherwise return the uv address
     */
    public final String getHandle() {
        if (!isFromUserInfoSet()) return "";
        // A sender with a user code gives its name alone; otherwise the full name-and-address form
        // is used.
        if (getFrom()[0].getUserCode() != 0) return getFrom()[0].toString();
        return getFrom()[0].toString(true);
    }

    public final int getDBCode() {
        return dbCode;
    }

    public final int getPriority() {
        return priority;
    }

    public final int getCmd() {
        return cmd;
    }

    public final int getMessageFlags() {
        return messageFlags;
    }

    public final Date getSentDate() {
        // Zero millis means no sent date and yields null; each call returns a new Date.
        if (sentDateMillis == 0) {
            return null;
        }
        return new Date(sentDateMillis);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MessageBaseData)) return false;
        // An unsaved message with code 0 equals only itself. hashCode gives all such messages the
        // same value, which keeps hashing consistent with equals.
        if (getDBCode() == 0) return o == this;
        return ((MessageBaseData) o).getDBCode() == getDBCode();

    }

    @Override
    public int hashCode() {
        int iHash = 5;
        iHash = 67 * iHash + this.dbCode;
        return iHash;
    }

    abstract public String getMessageString(int iType);

    abstract public byte[] getMessageBlob();

    abstract public String getCategoryLinks();
}
