/*
 * Creates MailService instances of the one class given at construction, by reflection, and builds
 * MailMessage objects for services to return. createService sets three JavaMail system properties
 * before instantiating: base64 errors ignored, non-strict decoding of encoded text, and UTF-8 as
 * default charset. These are JVM-wide, so they affect every later mail parse in the process. A
 * null class gives null, and so does any instantiation failure, after logging it.
 */
package com.dorritix.mail;

import app.attachments.FileAttachment;

import com.dorritix.data.MessageRecipientData;
import com.dorritix.utils.UVCLogger;

import java.util.Date;

public class MailServiceFactory {
    private Class serviceClass;

    public MailServiceFactory(Class serviceClass) {
        this.serviceClass = serviceClass;
    }

    public MailService createService() {
        if(this.serviceClass == null) {
            return null;
        } else {
            try {
                // Set on every call, before the instance exists, so they hold even if other code
                // changed them since the last service was created.
                System.setProperty("mail.mime.base64.ignoreerrors", "true");
                System.setProperty("mail.mime.decodetext.strict", "false");
                System.setProperty("mail.mime.charset", "UTF-8");
                return (MailService)this.serviceClass.newInstance();
            } catch(Throwable t) {
                UVCLogger.logException(t, null, true);
                return null;
            }
        }
    }

    public MailMessage createMessage(String id, int type, int access, String sender, String replyTo, int priority, String subject, String body, String contentType, Date sentDate, Date receivedDate, String uid, MessageRecipientData[] to, MessageRecipientData[] cc, MessageRecipientData[] bcc, FileAttachment[] attachments) {
        return new MailMessage(id, type, access, sender, replyTo, priority, subject, body, contentType, sentDate, receivedDate, uid, to, cc, bcc, attachments);
    }
}
