package app.attachments2;

import app.attachments.FileAttachmentQuery;
import app.contacts.UserPreferences;
import app.message.Message;
import app.transfer.MessengerFileSender;
import app.transfer.TransferHeader;
import app.transfer.TransferInfo;
import app.transfer.TransferListener;

import com.dorritix.core.AbstractApplication;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.services.MessengerInterface;
import com.dorritix.services.MessengerMessageInterface;
import com.dorritix.services.MessengerModuleInterface;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Random;

import javax.swing.Timer;

/**
 * Coordinates uploads: a static list of transfers shared by all instances (the upload history),
 * plus per-instance state (currentTask, pendingMessage) for the one request this saver is serving.
 */
public class AttachmentSaver implements TransferListener, MessengerInterface
{
    /**
     * Every walk over this list holds the list's own monitor, so readers and writers share one
     * lock.
     */
    final static ArrayList transfers    = new ArrayList();
    /**
     * Watermark moved only when an entry is added or removed, not on state changes;
     * getTransfersSince compares callers against it.
     */
    static       Calendar  lastTransfer = Calendar.getInstance();
    /**
     * File name of the most recently failed transfer; the status bar shows it once and then sets
     * it back to null.
     */
    static       String    failedEntry  = null;
    /**
     * Start token in 0..9999 for the next request; UploadRequestHandler takes it and draws a new
     * one under the list lock.
     */
    static       int       requestId    = new Random().nextInt(10000);
    UserPreferences userPreferences;
    String localPeer;
    private static Timer pollTimer;

    AbstractApplication application;
    /**
     * onFinished and onError use this task without a null check, so it must be set before the
     * transfer reports back.
     */
    TransferItem currentTask;
    /**
     * Body sent by sendControlMessage; it is encrypted first when encrypted is set.
     */
    String pendingMessage;
    boolean encrypted;
    /**
     * True while this saver is registered as a messenger listener for an upload; onFinished clears
     * it when detaching.
     */
    boolean listening            = false;
    /**
     * Allows one resend of the info header per saver, after a failed server upload that sent no
     * bytes.
     */
    private boolean canSendRequest = true;

    // Messenger listener info
    private ArrayList incomingMessages;

    public AttachmentSaver(AbstractApplication application, UserPreferences userPreferences, String localPeer)
    {
        this.application = application;
        this.userPreferences = userPreferences;
        this.localPeer = localPeer;
    }

    /**
     * Polls once per second, first tick after 10 s; Swing Timer runs UploadStatusTicker on the
     * event dispatch thread.
     */
    public static void initialize(AbstractApplication application)
    {
        pollTimer = new Timer(1000, new UploadStatusTicker(application));
        pollTimer.setInitialDelay(10*1000);
        pollTimer.start();
    }

    /**
     * Returns a snapshot only if the watermark is older than lastTransfer, advancing the caller's
     * watermark; null means no add or remove since then.
     */
    public static TransferItem[] getTransfersSince(Calendar watermark)
    {
        // lastTransfer is read here without the lock, but the copy and the watermark update happen
        // together under it, so the watermark matches the snapshot returned.
        if (watermark.before(lastTransfer)) {
            synchronized (transfers) {
                watermark.setTime(lastTransfer.getTime());
                // toArray fills this exactly sized array and returns it.
                TransferItem[] items = new TransferItem[transfers.size()];
                return (TransferItem[]) transfers.toArray(items);
            }
        }
        return null;
    }

    public static int countPending()
    {
        // Queued entries count as pending, as well as active ones.
        int count = 0;
        synchronized(transfers) {
            for (Iterator iterator = transfers.iterator(); iterator.hasNext();) {
                TransferItem item = (TransferItem) iterator.next();
                if (item.getState() == TransferItem.STATE_QUEUED || item.isActive()) {
                    count++;
                }
            }
        }
        return count;
    }

    public static void writeDebugInfo(StringWriter out)
    {
        // countPending is called twice and takes the lock each time, so entries can change between
        // the count and the listing.
        if (countPending() > 0) {
            // Lines end with CR LF.
            out.write("Active transfers: " + countPending() + "\r\n");
            synchronized(transfers) {
                for (Iterator iterator = transfers.iterator(); iterator.hasNext();)
                {
                    TransferItem item = (TransferItem) iterator.next();
                    if (item.getState() == TransferItem.STATE_QUEUED || item.isActive()){
                        out.write("FileName: " + item.attachment.getFileName() + "\r\n");
                    }
                }
            }
        }
    }

    public static boolean isUploadActive(Attachment attachment, int sessionKey)
    {
        // findTransfer takes the lock itself, but the state read below happens after the lock is
        // released.
        TransferItem transfer = findTransfer(attachment, sessionKey);
        if (transfer != null) {
            return transfer.getState() == TransferItem.STATE_QUEUED || transfer.isActive();
        }
        return false;
    }

    /**
     * Reuses a matching entry or adds a new one; either way it ends queued. The watermark moves
     * only when an entry is added.
     */
    public static void registerTransfer(Attachment attachment, int sessionKey) {
        synchronized(transfers) {
            // findTransfer locks the same monitor again; Java monitors are reentrant, so this does
            // not deadlock.
            TransferItem transfer = findTransfer(attachment, sessionKey);
            if (transfer == null) {
                transfer = new TransferItem(attachment, sessionKey);
                // A new Calendar replaces the old one instead of being modified, so an unlocked
                // reader sees either the old time or the new one.
                lastTransfer = Calendar.getInstance();

                transfers.add(transfer);
            }
            transfer.start();
        }
    }

    /**
     * && binds tighter than ||, so the same attachment object matches whatever the key; otherwise
     * both attachment code and direction must match.
     */
    public static TransferItem findTransfer(Attachment attachment, int sessionKey)
    {
        synchronized(transfers) {
            for (Iterator iterator = transfers.iterator(); iterator.hasNext();)
            {
                TransferItem item = (TransferItem) iterator.next();
                // The second test matches by int code, e.g. code 17 with direction equal to the
                // server id matches only the server transfer of attachment 17.
                if (item.attachment == attachment || item.attachment.getCode() == attachment.getCode() && item.direction == sessionKey) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * Iterator.remove is used so removing during the walk does not throw
     * ConcurrentModificationException; each removal moves the watermark.
     */
    public static void removeIdleTransfers()
    {
        synchronized(transfers) {
            for (Iterator iterator = transfers.iterator(); iterator.hasNext();)
            {
                TransferItem item = (TransferItem) iterator.next();
                // Completed and failed entries are removed alike; queued entries stay.
                if (!item.isActive() && item.getState() != TransferItem.STATE_QUEUED)
                {
                    iterator.remove();
                    lastTransfer = Calendar.getInstance();
                }
            }
        }
    }

    /**
     * Asks the realtime server about the file's stored link and waits for its reply. Returns true
     * only when the reply's fourth field is 0 and the attachment was saved.
     */
    public boolean save(Attachment attachment)
    {
        boolean success = false;
        boolean changed = false;
        GlobalPoolInterface master = application.getGlobalPool();
        // A new queue is created before the listener is added, so cmd 252 replies are queued from
        // the first message.
        incomingMessages = new ArrayList();

        application.addMessengerListener(this);
        try {
            FileAttachmentQuery query = new FileAttachmentQuery(master.getUserIDCode(), application, true);
            query.setLocalFileFilter(1, 0, Integer.toString(attachment.getCode()));

            ResultSetInterface result = query.getOfflineResult();
            if (result != null) {
                if (result.moveNext()) {
                    try {
                        int fileStoreID = result.getLong(1);
                        // Dashes in the stored link become tabs, e.g. "a-b-c" becomes "a\tb\tc".
                        String encodedLink = StringUtils.replaceAll(result.getString(4), "-", "\t");
                        int tries = 0;

                        // Payload: "V3", CR, link, CR, then record code, user code and attachment
                        // code separated by tabs.
                        StringBuilder sb = new StringBuilder("V3\r");
                        sb.append(encodedLink).append('\r');
                        sb.append(attachment.getTableRefCode()).append('\t').append(attachment.getUserCode()).append('\t').append(attachment.getCode());
                        // The request is encrypted with the local user id, the same key newMessage
                        // uses to decrypt cmd 252 replies.
                        String tmpData = Message.encryptText(sb.toString(), master.getUserIDCode(), 0, 4);
                        // Cmd 251 request; the answer is expected as a cmd 252 message, which
                        // newMessage queues.
                        application.getMessengerModule().sendMessageCmd(309375, 251, MessengerModuleInterface.MessageFlags.ENCRYPTEDREALTIMESERVER, MessengerModuleInterface.MessageStatus.DEFAULT, "", tmpData, null, 0, true);
                        // Polls every 500 ms for up to 60 tries (about 30 s), stopping early on
                        // disconnect.
                        while (!master.isDisconnected()) {
                            if (tries >= 60) {
                                UVCLogger.logAtLevel(UVCLogger.LEVEL_SEVERE, "sendFileServerCopyAttachment timed out...");
                                break;
                            }
                            // The sleep comes before the first check, so the earliest reply is
                            // seen after 500 ms.
                            Thread.sleep(500L);
                            tries++;

                            synchronized (incomingMessages) {
                                for (Iterator iter = incomingMessages.iterator(); iter.hasNext();) {
                                    ResponseRecord rm = (ResponseRecord) iter.next();
                                    // Reply fields are read from the second line; a non-numeric
                                    // field parses as 0 and so never matches a real store id.
                                    String[] atts = StringUtils.split(rm.lines[1], '\t');
                                    // A reply line with fewer than four tab fields throws here;
                                    // the Throwable handler below logs it and ends the wait.
                                    int curValue = NumberUtils.parseIntOrDefault(atts[2], 0);
                                    if (curValue != fileStoreID) {
                                        continue;
                                    }

                                    // Only the matching reply is taken from the queue; others stay
                                    // for later passes.
                                    iter.remove();
                                    curValue = NumberUtils.parseIntOrDefault(atts[3], 0);
                                    if (curValue == 0) {
                                        attachment.setServerStamp(attachment.getVersionDate());

                                        userPreferences.updateUpload(attachment, false, false);

                                        userPreferences.fireFileAttachmentEvent(attachment, true, true);
                                        changed = true;
                                    }
                                    // Any matching reply ends the wait, but the method's result
                                    // (changed) is true only for status 0.
                                    success = true;
                                    break;
                                }
                                if (success) {
                                    break;
                                }
                            }
                        }
                    }
                    catch(Throwable e) {
                        UVCLogger.logException(e, "updateLocalFileLinkFromDb: " + e, false);
                    }
                }
                // Closed whether or not a row was found.
                result.close();
            }
        }
        finally {
            // Always detached, even if the query throws, so this saver does not keep receiving
            // messages.
            application.removeMessengerListener(this);
        }
        return changed;
    }

    /**
     * Sends pendingMessage as cmd 95; the realtime server gets the REALTIMESERVER message types
     * instead of the CONTROLMESSAGE ones.
     */
    void sendControlMessage(int uid) {
        MessengerModuleInterface.MessageFlags msg_type = encrypted ? MessengerModuleInterface.MessageFlags.ENCRYPTEDCONTROLMESSAGE : MessengerModuleInterface.MessageFlags.CONTROLMESSAGE;
        // Relayed requests use the server user id, so they are sent as realtime-server messages.
        if (uid == userPreferences.serverUserIDCode) {
            msg_type = encrypted ? MessengerModuleInterface.MessageFlags.ENCRYPTEDREALTIMESERVER : MessengerModuleInterface.MessageFlags.REALTIMESERVER;
        }
        String data = pendingMessage;
        if (encrypted) {
            data = Message.encryptText(data, application.getGlobalPool().getUserIDCode(), 0, 4);
        }
        application.getMessengerModule().sendMessageCmd(uid, 95, msg_type, MessengerModuleInterface.MessageStatus.DEFAULT, "", data, null, 0, true);
    }

    public void dispatchRequest(MessengerMessageInterface message, String text)
    {
        // Runs on a pool thread so the messenger thread is not blocked by database and file work.
        application.getThreadPool().invokeInBackground(new UploadRequestHandler(this, message, text));
    }

    final Attachment fetchAttachment(int fileID, int AID, int uid) {
        // Requests relayed by the realtime server are looked up under the local user's own id.
        if (uid == userPreferences.serverUserIDCode) {
            uid = application.getGlobalPool().getUserIDCode();
        }
        // Six parameters, set by index 0 to 5 below.
        RemoteProcedureInterface stmt = application.getGlobalPool().getRemoteProcedure("GV_SelectFileAttachments_550", 6, null);
        Attachment attachment = null;

        stmt.setParamValue(0, (short) 5);
        stmt.setParamValue(1, uid);
        stmt.setParamValue(2, fileID);
        stmt.setParamValue(3, AID);
        stmt.setParamValue(4, (short) 0);
        stmt.setParamValue(5, 0);

        stmt.executeQuery(true);
        if (stmt.moveNext()) {
            attachment = FileAttachmentUtils.parseAttachmentRow(stmt, 5);
        }
        stmt.close();
        return attachment;
    }

    private void routeServerMessage(MessengerMessageInterface message, String text) {
        String[] fields = StringUtils.split(text, '\r');
        // Only acks whose first CR-separated field names the current session's peer are forwarded;
        // the cast expects a relayed sender.
        if (currentTask.getHandle() != null && fields[0].equals(currentTask.getHandle().getFileName())) {
            MessengerFileSender status = (MessengerFileSender) currentTask.getHandle().getTransfer();
            status.onAck(message, text);
        }
    }

    /**
     * Detaches the listener, then marks success, retries once, or records failure.
     */
    public void onFinished(TransferInfo request) {
        // Detached first, so no more acks are routed into this task while the result is handled.
        if (listening) {
            application.removeMessengerListener(this);
            listening = false;
        }
        if (currentTask.getState() != TransferItem.STATE_FAILED) {
            currentTask.finish(TransferItem.STATE_COMPLETED);
            // Only uploads to the server wait for the server stamp; for other directions,
            // completion is final here.
            if (currentTask.direction == userPreferences.serverUserIDCode) {
                // The server stamp can lag the transfer: check after 3 s, then once more after
                // another 15 s.
                SystemUtils.sleepQuietly(3000);
                FileAttachmentUtils.refreshAttachmentFromDb(currentTask.attachment, application, true);
                if (currentTask.attachment.needsResume()) {
                    UVCLogger.logAtLevel(UVCLogger.LEVEL_WARNING, "ServerFileStamp taking too long to update for: " + currentTask.attachment.getFileName());
                    SystemUtils.sleepQuietly(15000L);

                    FileAttachmentUtils.refreshAttachmentFromDb(currentTask.attachment, application, true);
                }
                if (currentTask.attachment.needsResume()) {
                    UVCLogger.logAtLevel(UVCLogger.LEVEL_SEVERE, "Update ServerFileStamp failed for: " + currentTask.attachment.getFileName());
                } else {
                    userPreferences.updateUpload(currentTask.attachment, false, false);
                    userPreferences.fireFileAttachmentEvent(currentTask.attachment, true, true);

                    // Flag 0x40: delete the temporary upload copy of the file
                    if ((currentTask.attachment.getFlags() & 0x40) > 0) {
                        // Temp copy name, e.g. user 2 and attachment 17 give "uvcupload-2-17".
                        File tmpFile = new File(FileUtils.getTempDir(), "uvcupload-" + currentTask.attachment.getOwnerCode() + "-" + currentTask.attachment.getId());
                        // delete returns false when the file is already gone; that result is not
                        // used.
                        tmpFile.delete();
                    }
                }
            }
        } else if (canSendRequest && currentTask.getHandle().getTransfer().getBytesTransferred() == 0L && currentTask.direction == userPreferences.serverUserIDCode && !(currentTask.getHandle().getTransfer() instanceof MessengerFileSender)) {
            // Cleared first, so a second failure on this saver takes the final branch and is
            // marked failed.
            canSendRequest = false;
            // The task keeps its failed state and failedEntry is not set; only the final branch
            // records the file name.
            String encodedString = Message.encryptText(TransferHeader.buildInfoHeader(application.isP2PModuleActive(), true, false, currentTask.attachment), application.getGlobalPool().getUserIDCode(), 0, 4);
            application.getMessengerModule().sendMessageCmd(userPreferences.serverUserIDCode, 93, MessengerModuleInterface.MessageFlags.ENCRYPTEDREALTIMESERVER, MessengerModuleInterface.MessageStatus.DEFAULT, "", encodedString, null, 0, true);
        } else {
            currentTask.finish(TransferItem.STATE_FAILED);
            failedEntry = currentTask.attachment.getFileName();
        }
    }

    public void onError(TransferInfo request, Throwable error)
    {
        // For server uploads, pendingMessage is sent before the state becomes failed; onFinished
        // then sees STATE_FAILED.
        if (currentTask.direction == userPreferences.serverUserIDCode) {
            sendControlMessage(currentTask.direction);
        }
        currentTask.setState(TransferItem.STATE_FAILED);
    }

    public void onStarted(TransferInfo request) {
    }

    public void onProgress(TransferInfo request, int percentage) {
    }

    public void onTransferEnded(TransferInfo request, boolean cancelled) {
    }

    /**
     * Flag bit 0x200 marks an encrypted body. Cmd 254 is decrypted with the sender's id and routed
     * to the session; cmd 252 is decrypted with the local id and queued.
     */
    public void newMessage(MessengerMessageInterface message, String text, byte[] data)
    {
        // This local hides the field of the same name; the field used by sendControlMessage is not
        // changed.
        boolean encrypted = (message.getMessageFlags() & 0x200) > 0;
        if (message.getCmd() == 254) {
            if (encrypted) {
                text = Message.decryptText(text, message.getSrcUserIDCode(), 0, 4);
            }
            routeServerMessage(message, text);
        } else if (message.getCmd() == 252) {
            if (encrypted) {
                text = Message.decryptText(text, application.getGlobalPool().getUserIDCode(), 0, 4);
            }
            // With no sync in progress there is no queue, and the reply is dropped.
            if (incomingMessages == null) {
                return;
            }
            synchronized (incomingMessages) {
                // Added under the list's own monitor, the same one save holds while scanning the
                // queue.
                incomingMessages.add(new ResponseRecord(message.getCmd(), text));
            }
        }
    }

    public void newChatlineMessage(MessengerMessageInterface message, String text) {
    }

    public void newIMPresenceMessage(MessengerMessageInterface message, String text) {
    }

    public void reconnectNotify() {
    }

    public void onWorkingOfflineOnline(boolean state) {
    }
}
