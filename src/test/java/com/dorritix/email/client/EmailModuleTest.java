package com.dorritix.email.client;

import static org.junit.Assert.assertEquals;

import app.attachments2.Attachment;

import com.dorritix.data.MessageRecipientData;
import com.dorritix.email.EmailAccount;
import com.dorritix.email.ItemRequest;
import com.dorritix.email.MailSessionFactory;
import com.dorritix.email.MessageItem;
import com.dorritix.email.MessageStats;
import com.dorritix.email.MessageStore;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Mail through the e-mail module's store (MailSessionFactory -> EmailModule) against a mail server
 * on loopback (GreenMail: SMTP and IMAP on 127.0.0.1, free ports).
 */
public class EmailModuleTest {

    @Rule
    public final GreenMailRule server = new GreenMailRule(new ServerSetup[] {
        new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort(),
        new ServerSetup(3143, "127.0.0.1", ServerSetup.PROTOCOL_IMAP).dynamicPort() });

    @Rule
    public final TemporaryFolder dir = new TemporaryFolder();

    private final MailSessionFactory factory = new MailSessionFactory(EmailModule.class);

    /** An IMAP account (type 2) of this machine's server, without TLS. */
    private EmailAccount account(String address, String password) {
        server.setUser(address, address, password);
        EmailAccount account = new EmailAccount(1, 7, address, 2, 0);
        account.serverHost = "127.0.0.1";
        account.incomingPort = server.getImap().getPort();
        account.outgoingHost = "127.0.0.1";
        account.outgoingPort = server.getSmtp().getPort();
        account.logonName = address;
        account.password = password;
        account.useTls = false;
        return account;
    }

    private MessageItem sendAndReadBack() throws Exception {
        EmailAccount ann = account("ann@example.org", "secret-a");
        EmailAccount bob = account("bob@example.org", "secret-b");
        File report = dir.newFile("report.txt");
        Files.write(report.toPath(), "Q3 figures".getBytes(StandardCharsets.UTF_8));
        Attachment file = new Attachment(null, null, 0);
        file.setFileName("report.txt");
        file.setLocalPath(report.getPath());

        MessageStore store = factory.createProvider();
        store.saveMessage(null, new MessageRecipientData[] { new MessageRecipientData(MessageRecipientData.RECIPIENTTYPEEMAILTO, 0, 0, "Bob <bob@example.org>") },
            "Quarterly report", "The figures are attached.", false, new Attachment[] { file }, MessageItem.PRIORITY_HIGH, null, (byte) 0,
            false, false, null, null, ann);

        MessageStats inbox = store.createMessageShort("INBOX", bob, true);
        try {
            long[] ids = store.searchIds(inbox, "Quarterly");
            assertEquals(1, ids.length);
            return store.loadMessage(inbox, ids[0], factory);
        } finally {
            store.markRead(inbox);
        }
    }

    private static void assertMessage(MessageItem message) throws Exception {
        assertEquals("Quarterly report", message.getSubject());
        assertEquals("The figures are attached.", message.getMessageString(0).trim());
        assertEquals("ann@example.org", message.getFrom()[0].getEmailAddress());
        assertEquals("bob@example.org", message.getRecipients()[0].getEmailAddress());
        assertEquals(MessageItem.PRIORITY_HIGH, message.getPriority() & 0xff);
        assertEquals(1, message.getFileAttachments().length);
        assertEquals("report.txt", message.getFileAttachments()[0].getFileName());
        assertEquals("Q3 figures", new String(Files.readAllBytes(new File(message.getFileAttachments()[0].getLocalPath()).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void messageSentToTheServerIsReadBackWithSubjectBodyAndAttachment() throws Exception {
        assertMessage(sendAndReadBack());
    }

    /** A read message written out as .eml and opened again (File > open .eml) gives the same message. */
    @Test
    public void messageWrittenAsEmlIsReadAgain() throws Exception {
        MessageStore store = factory.createProvider();
        ByteArrayOutputStream eml = new ByteArrayOutputStream();
        store.writeMessage(eml, sendAndReadBack());

        ItemRequest opened = store.importStream(new ByteArrayInputStream(eml.toByteArray()), -1, dir.newFolder("open").getPath(), factory);
        assertMessage(opened.folder);
    }

    @Test
    public void attachmentReadBackHasItsFileSize() throws Exception {
        assertEquals(10L, sendAndReadBack().getFileAttachments()[0].getFileSize());
    }
}
