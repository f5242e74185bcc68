/*
 * Declares the operations a message storage backend offers, most of them keyed by a MessageStats:
 * folder membership and permission checks, moving, marking and deleting messages, importing and
 * exporting through files and streams, and loading, creating, saving and drafting messages. The
 * id-based queries take and return long arrays of message ids, so results from one call can be
 * passed to another. getFolderInfo returns the UidListener type that moveMessage accepts.
 */
package com.dorritix.email;

import app.attachments2.Attachment;
import com.dorritix.data.GroupFolderData;
import com.dorritix.data.MessageRecipientData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

public interface MessageStore
{
    public boolean hasMessage(MessageStats stats, long messageId);
    
    public boolean isInFolder(MessageStats stats, GroupFolderData folder);
    
    public boolean matchesFolder(MessageStats stats, GroupFolderData folder, String text);

    public boolean canMove(MessageStats stats, GroupFolderData folder);

    public boolean checkPermission(String text, boolean flag, EmailAccount account);

    public void assignGroup(MessageStats stats, GroupFolderData folder);

    public boolean canDelete(EmailAccount account, GroupFolderData folder);
    
    public void deleteFolder(EmailAccount account, GroupFolderData folder);

    public void notifyChange(int type, int code, String text, String otherText);

    public ItemRequest exportMessage(MessageStats stats, Date date, MailSessionFactory sessionFactory);

    /**
     * Maps MessageItem objects to the long ids that the other id-based methods take.
     */
    public long[] getIdsOf(MessageStats stats, MessageItem[] messages);
    
    /**
     * This is the only method here that declares a checked exception, so callers must handle
     * IOException.
     */
    public ItemRequest importFile(File file, int folderType, String text, MailSessionFactory sessionFactory)
    throws IOException;
    
    public ItemRequest importStream(InputStream in, int folderType, String text, MailSessionFactory sessionFactory);

    public MessageItem loadMessage(MessageStats stats, long messageId, MailSessionFactory sessionFactory);

    public MessageStats createMessage(String text, EmailAccount account, GroupFolderData folder, boolean flag, String otherText);
    
    public MessageStats createMessageShort(String text, EmailAccount account, boolean flag);
    
    public void deleteMessage(MessageStats stats);
    
    /**
     * priority is passed as a byte, matching the byte cast that MessageItem's constructors apply
     * to priority.
     */
    public void saveMessage(MessageStats stats, MessageRecipientData[] recipients, String subject, String body, boolean flag, Attachment[] attachments, int flags, String text, byte priority, boolean firstOption, boolean secondOption, String[] values, ArrayList items, EmailAccount account);

    public MessageStats createDraft(EmailAccount account, GroupFolderData folder);

    public void exportToFile(File file, MessageItem message);

    public UidListener getFolderInfo(EmailAccount account, GroupFolderData folder);

    public void moveMessage(MessageStats stats, UidListener listener, int value);

    public GroupFolderData[] getGroupFolders(MessageStats stats);
    
    public void markMessages(GroupFolderData folder, long[] messageIds, boolean flag);
    
    /**
     * The result has the same long[] form as the input, so it can be passed to markMessages or
     * moveMessages.
     */
    public long[] filterIds(MessageStats stats, long[] messageIds, boolean firstOption, boolean secondOption, boolean thirdOption, boolean fourthOption);

    public long[] selectIds(MessageStats stats, long[] messageIds, ArrayList items);
    
    public char getStatusCode(MessageStats stats);

    public void setStatus(MessageStats stats, int status, boolean flag);

    public void flush();
    
    public void writeMessage(OutputStream out, MessageItem message);

    /**
     * Returns the ids as a long array, in the same form that selectIds, filterIds and searchIds
     * produce.
     */
    public long[] moveMessages(MessageStats stats, long[] messageIds, GroupFolderData folder, boolean flag);
    
    public boolean isOlderThan(MessageStats stats, int value, Date date);

    public InputStream openContentStream(MessageStats stats);
    
    public long[] searchIds(MessageStats stats, String text);

    public void markRead(MessageStats stats);

    public String getStoragePath();

    /**
     * Text about the store's state for the status report.
     */
    public String getDebugInfo();

}
