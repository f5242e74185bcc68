/*
 * Declares the operations a mail back end offers: connection status and testing, importing and
 * exporting messages, folder management, message search, copy, store and fetch, and sending.
 * Folder-level calls take a PagedListState, which openFolder, createFolder and getRootFolder hand
 * out, so a caller obtains one of those before working in a folder, and closeFolder takes it back.
 * Methods that produce messages receive a MailServiceFactory through which MailMessage objects can
 * be built. MailServiceFactory instantiates implementations by reflection, so an implementing
 * class needs an accessible no-argument constructor.
 */
package com.dorritix.mail;

import app.attachments.FileAttachment;

import com.dorritix.data.GroupFolderData;
import com.dorritix.data.MessageRecipientData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public interface MailService {
    void setStatus(int code, String title, String message);

    void disconnect();

    String getServerName();

    boolean testConnection(String server, boolean incoming, EmailAccount account);

    /**
     * The only method here declaring IOException; the InputStream overload declares no checked
     * exception.
     */
    MailMessage importMessage(File file, int code, String name, MailServiceFactory factory) throws IOException;

    MailMessage importMessage(InputStream in, int code, String name, MailServiceFactory factory);

    PagedListState createFolder(String name, EmailAccount account, GroupFolderData folder, boolean create, String path);

    PagedListState getRootFolder(EmailAccount account);

    void updateFolder(PagedListState state, StatusListener listener);

    GroupFolderData[] getFolderGroups(PagedListState state);

    boolean isAssignedTo(PagedListState state, GroupFolderData folder);

    void setFolderSubscribed(PagedListState state, boolean subscribed);

    void expungeFolder(PagedListState state);

    MailMessage fetchMessageSince(PagedListState state, Date since, MailServiceFactory factory);

    InputStream openFolderStream(PagedListState state);

    char getFolderSeparator(PagedListState state);

    boolean canAccessFolder(PagedListState state, GroupFolderData folder);

    boolean moveFolder(PagedListState state, GroupFolderData folder, String newName);

    boolean isFolderShared(PagedListState state, GroupFolderData folder);

    long[] searchMessages(PagedListState state, long[] ids, boolean read, boolean flagged, boolean deleted, boolean answered);

    long[] storeMessages(PagedListState state, MailMessage[] messages);

    long[] copyMessages(PagedListState state, long[] ids, GroupFolderData target, boolean move);

    long[] getMessageIds(PagedListState state, long[] ids);

    long[] findMessageIds(PagedListState state, String query);

    boolean purgeOlderThan(PagedListState state, int days, Date date);

    MailMessage fetchMessage(PagedListState state, long id, MailServiceFactory factory);

    PagedListState openFolder(String name, EmailAccount account, boolean readOnly);

    void closeFolder(PagedListState state);

    /**
     * Recipients arrive as MessageRecipientData, the same type EmailAccount.toRecipients builds,
     * and the sending EmailAccount is passed explicitly.
     */
    void sendMessage(PagedListState state, MessageRecipientData[] recipients, String subject, String body, boolean html, FileAttachment[] attachments, int priority, String contentType, byte options, boolean receipt, boolean saveCopy, String[] headers, EmailAccount account);

    void exportMessage(File file, MailMessage message);

    void writeMessage(OutputStream out, MailMessage message);
}
