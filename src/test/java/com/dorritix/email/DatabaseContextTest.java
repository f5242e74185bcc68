package com.dorritix.email;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.contacts.FilterData;
import app.contacts.FilterRule;

import com.dorritix.email.client.EmailModule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Mail filters (DatabaseContext.matchesFilter) on a message read through the e-mail module's store,
 * as the inbox filters incoming mail: all rules or (hidden flag) any rule, on subject, sender,
 * body, attachment count, priority and To/CC recipients.
 */
public class DatabaseContextTest {

    @ClassRule
    public static final TemporaryFolder dir = new TemporaryFolder();

    private static MessageItem message;

    @BeforeClass
    public static void readMessage() throws Exception {
        MimeMessage mime = new MimeMessage(Session.getInstance(new Properties()));
        mime.setFrom(new InternetAddress("ann@example.org", "Ann Lee"));
        mime.setRecipient(Message.RecipientType.TO, new InternetAddress("bob@example.org"));
        mime.setRecipient(Message.RecipientType.CC, new InternetAddress("carol@example.org"));
        mime.setSubject("Quarterly report");
        mime.setHeader("X-Priority", "1");
        MimeMultipart parts = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setText("The figures are attached.");
        parts.addBodyPart(text);
        MimeBodyPart file = new MimeBodyPart();
        file.setText("Q3 figures");
        file.setFileName("report.txt");
        parts.addBodyPart(file);
        mime.setContent(parts);
        mime.saveChanges();
        ByteArrayOutputStream eml = new ByteArrayOutputStream();
        mime.writeTo(eml);

        MailSessionFactory factory = new MailSessionFactory(EmailModule.class);
        message = (MessageItem) factory.createProvider().importStream(new ByteArrayInputStream(eml.toByteArray()), -1, dir.getRoot().getPath(), factory).folder;
    }

    private static FilterRule rule(int field, int operator, String value) {
        return new FilterRule(1, 1, field, null, operator, value);
    }

    private static boolean matches(int flags, FilterRule... rules) {
        FilterData filter = new FilterData(1, "filter", null, "", 0, flags, true);
        for (FilterRule r : rules)
            filter.conditions.add(r);
        return DatabaseContext.matchesFilter(filter, message, null);
    }

    @Test
    public void fieldRulesReadTheMessage() {
        assertTrue(matches(0, rule(0, 4, "quarterly")));                  // subject starts with
        assertTrue(matches(0, rule(1, 0, "ann@example.org")));            // sender contains
        assertTrue(matches(0, rule(2, 0, "figures are attached")));       // body contains
        assertTrue(matches(0, rule(3, 0, "1")));                          // one attachment
        assertFalse(matches(0, rule(3, 0, "0")));
        assertTrue(matches(0, rule(5, 0, Integer.toString(MessageItem.PRIORITY_HIGH))));
        assertTrue(matches(0, rule(6, 0, "bob@example.org")));            // To
        assertFalse(matches(0, rule(6, 0, "carol")));
        assertTrue(matches(0, rule(7, 0, "carol@example.org")));          // CC
        assertFalse(matches(0, rule(7, 0, "bob")));
    }

    @Test
    public void plainFilterNeedsAllRulesHiddenFilterAnyRule() {
        FilterRule subject = rule(0, 0, "report");
        FilterRule otherSender = rule(1, 0, "dave@example.org");
        assertTrue(matches(0, subject, rule(3, 0, "1")));
        assertFalse(matches(0, subject, otherSender));
        assertFalse(matches(0, otherSender, subject));
        assertTrue(matches(FilterData.FLAG_HIDDEN, otherSender, subject));
        assertFalse(matches(FilterData.FLAG_HIDDEN, otherSender, rule(0, 0, "invoice")));
        assertFalse(matches(0));
    }

    /** Extra flag 8 marks a message whose body is not searched: a body rule never matches it. */
    @Test
    public void bodyRuleSkipsMessagesMarkedNotToSearch() throws Exception {
        MessageItem unsearched = (MessageItem) message.clone();
        unsearched.extraFlags |= 8;
        FilterData filter = new FilterData(1, "filter", null, "", 0, 0, true);
        filter.conditions.add(rule(2, 0, "figures"));
        assertFalse(DatabaseContext.matchesFilter(filter, unsearched, null));
    }
}
