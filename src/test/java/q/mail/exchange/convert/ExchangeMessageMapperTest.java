package q.mail.exchange.convert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;

import mail.exchange.ExchangeFolder;
import mail.exchange.ExchangeMimeMessage;
import mail.exchange.ExchangeStore;
import microsoft.exchange.webservices.data.EmailAddress;
import microsoft.exchange.webservices.data.EmailMessage;
import microsoft.exchange.webservices.data.ExchangeService;

import org.junit.Test;

/**
 * An Exchange item, as it comes loaded from the server, maps to a MIME message with its fields.
 * No server is used: sender and recipients are set on the item locally; the fields only a server
 * fills (subject as loaded, draft flag, dates) are given by the item as a loaded item gives them.
 */
public class ExchangeMessageMapperTest {

    private static final Date SENT = new Date(1700000000000L);
    /**
     * One minute after SENT: 1700000060000 − 1700000000000 = 60000 ms.
     */
    private static final Date RECEIVED = new Date(1700000060000L);

    private final ExchangeFolder inbox = new ExchangeFolder(new ExchangeStore(Session.getInstance(new Properties()), null), "INBOX");

    private static EmailMessage loadedItem(final String subject, final boolean draft) throws Exception {
        EmailMessage item = new EmailMessage(new ExchangeService()) {
            public String getSubject() { return subject; }
            public boolean getIsDraft() { return draft; }
            public Date getDateTimeSent() { return SENT; }
            public Date getDateTimeReceived() { return RECEIVED; }
        };
        item.setFrom(new EmailAddress("Ann Sender", "ann@example.org"));
        item.getToRecipients().add(new EmailAddress("Bob", "bob@example.org"));
        item.getToRecipients().add(new EmailAddress("Carol", "carol@example.org"));
        item.getBccRecipients().add(new EmailAddress("Dan", "dan@example.org"));
        return item;
    }

    @Test
    public void mapsSenderRecipientsDatesSubjectAndDraftFlag() throws Exception {
        // 7 is the message number the MIME message gets, checked below.
        ExchangeMimeMessage mime = new ExchangeMessageMapper(inbox, loadedItem("Quarterly report", true), 7).build();

        // InternetAddress equality compares the address only, ignoring case, so these asserts do
        // not check the display names.
        assertEquals(new InternetAddress("ann@example.org", "Ann Sender"), mime.getFrom()[0]);
        assertArrayEquals(new Address[] { new InternetAddress("bob@example.org", "Bob"), new InternetAddress("carol@example.org", "Carol") },
                mime.getRecipients(Message.RecipientType.TO));
        assertEquals(new InternetAddress("dan@example.org", "Dan"), mime.getRecipients(Message.RecipientType.BCC)[0]);
        // Compared in whole seconds, so a sent date kept at second precision still matches; the
        // received date must match exactly.
        assertEquals(SENT.getTime() / 1000, mime.getSentDate().getTime() / 1000);
        assertEquals(RECEIVED, mime.getReceivedDate());
        assertEquals("Quarterly report", mime.getSubject());
        assertTrue(mime.isSet(Flags.Flag.DRAFT));
        assertEquals(7, mime.getMessageNumber());
        assertEquals(inbox, mime.getFolder());
    }

    @Test
    public void missingSubjectBecomesEmptyAndNoCcGivesNoCcHeader() throws Exception {
        ExchangeMimeMessage mime = new ExchangeMessageMapper(inbox, loadedItem(null, false), 1).build();

        assertEquals("", mime.getSubject());
        // loadedItem adds no CC recipient, so there is no CC header and getRecipients gives null.
        assertEquals(null, mime.getRecipients(Message.RecipientType.CC));
        assertTrue(!mime.isSet(Flags.Flag.DRAFT));
    }
}
