/*
 * Creates mail message stores by instantiating a provider class given at construction, and wraps a
 * message's fields in a MessageItem. createProvider sets process-wide JavaMail MIME properties
 * before each instantiation, so they apply to every mail session in the JVM.
 */
package com.dorritix.email;

import app.attachments2.Attachment;

import com.dorritix.data.MessageRecipientData;
import com.dorritix.utils.UVCLogger;

import java.util.Date;

public class MailSessionFactory {
    /**
     * May be null, in which case createProvider returns null.
     */
    private final Class providerClass;

    public MailSessionFactory(Class providerClass) {
        this.providerClass = providerClass;
    }

    /**
     * Get JAVA MAIL MessageStore provider
     */
    public MessageStore createProvider() {
        if (providerClass == null) return null;
        MessageStore tr = null;
        try {
            // Relaxes base64 and encoded-text decoding and makes UTF-8 the default MIME charset
            // for the whole process.
            java.lang.System.setProperty("mail.mime.base64.ignoreerrors","true");
            java.lang.System.setProperty("mail.mime.decodetext.strict","false");
            java.lang.System.setProperty("mail.mime.charset","UTF-8");
            // Needs an accessible no-argument constructor and a MessageStore type; any failure,
            // including a failed cast, is logged and null is returned.
            tr = (MessageStore) providerClass.newInstance();
        } catch (Throwable e) {
            UVCLogger.logException(e, null, true);
        }
        return tr;
    }

    public MessageItem createMessage(String subject, int flags, int priority, String mimeString, int type, String ccList, String bccList, Date alternateDate, Date sentDate, String messageText, MessageRecipientData[] from, MessageRecipientData[] replyTo, MessageRecipientData[] recipients, Attachment[] attachments) {
        // Passes every argument to the MessageItem constructor in the same order.
        return new MessageItem(subject, flags, priority, mimeString, type, ccList, bccList, alternateDate, sentDate, messageText, from, replyTo, recipients, attachments);
    }
}
