package app.attachments;

import app.prefs.UserSettings;

import app.fileattachments.BaseDb;
import app.crypto.MessageEncoder;
import app.transfer.FileStoreRequestFactory;
import app.transfer.MessengerFileSender;
import app.transfer.TransferCallback;
import app.transfer.TransferManager;

import com.dorritix.core.AbstractApplication;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.services.MessengerInterface;
import com.dorritix.services.MessengerMessageInterface;
import com.dorritix.services.MessengerModuleInterface$MessageStatus;
import com.dorritix.services.MessengerModuleInterface$MessageType;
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
 * Coordinates uploads: a static list of transfers shared by all instances, plus per-instance state
 * (currentTask, pendingMessage) for the one request this uploader is serving.
 */
public class AttachmentUploader implements TransferManager, MessengerInterface
{
    /**
     * Every walk over this list holds the list's own monitor, so readers and writers share one
     * lock.
     */
    final static ArrayList transfers    = new ArrayList();
    /**
     * Watermark moved only when an entry is added or removed, not on state changes;
     * getTransfersChangedSince compares callers against it.
     */
    static       Calendar  lastTransfer = Calendar.getInstance();
    /**
     * Owner name of the most recently failed transfer; the status bar shows it once and then sets
     * it back to null.
     */
    static       String    failedEntry  = null;
    /**
     * Start token in 0..9999 for the next request; UploadRequestHandler takes it and draws a new
     * one under the list lock.
     */
    static       int       requestId    = new Random().nextInt(10000);
    UserSettings attachmentStore;
    String localPeer;
    private static Timer pollTimer;

    AbstractApplication application;
    Transfer currentTask;
    String pendingMessage;
    boolean encrypted;
    boolean listening            = false;
    private boolean canSendRequest = true;

    // Messenger listener info
    private ArrayList incomingMessages;

    public AttachmentUploader(AbstractApplication application, UserSettings attachmentStore, String localPeer)
    {
        this.application = application;
        this.attachmentStore = attachmentStore;
        this.localPeer = localPeer;
    }

    /**
     * Polls once per second, first tick after 10 s; Swing Timer runs StatusBarUpdater2 on the
     * event dispatch thread.
     */
    public static void startStatusPolling(AbstractApplication application)
    {
        pollTimer = new Timer(1000, new StatusBarUpdater2(application));
        pollTimer.setInitialDelay(10*1000);
        pollTimer.start();
    }

    /**
     * Returns a snapshot only if the watermark is older than lastTransfer, advancing the caller's
     * watermark; null means no add or remove since then.
     */
    public static Transfer[] getTransfersChangedSince(Calendar watermark)
    {
        if (watermark.before(lastTransfer)) {
            synchronized (transfers) {
                watermark.setTime(lastTransfer.getTime());
                Transfer[] messages = new Transfer[transfers.size()];
                return (Transfer[]) transfers.toArray(messages);
            }
        }
        return null;
    }

    public static int countActiveTransfers()
    {
        int count = 0;
        synchronized(transfers) {
            for (Iterator iterator = transfers.iterator(); iterator.hasNext();) {
                Transfer item = (Transfer) iterator.next();
                if (item.getState() == Transfer.RUNNING || item.isActive()) {
                    count++;
                }
            }
        }
        return count;
    }

    public static void writeActiveTransfers(StringWriter out)
    {
        if (countActiveTransfers() > 0) {
            out.write("Active transfers: " + countActiveTransfers() + "\r\n");
            synchronized(transfers) {
                for (Iterator iterator = transfers.iterator(); iterator.hasNext();)
                {
                    Transfer item = (Transfer) iterator.next();
                    if (item.getState() == Transfer.RUNNING || item.isActive()){
                        out.write("FileName: " + item.entry.getOwner() + "\r\n");
                    }
                }
            }
        }
    }

    public static boolean isUploadActive(FileAttachment entry, int sessionKey)
    {
        Transfer transfer = findTransfer(entry, sessionKey);
        if (transfer != null) {
            return transfer.getState() == Transfer.RUNNING || transfer.isActive();
        }
        return false;
    }

    /**
     * Reuses a matching entry or adds a new one; either way it ends RUNNING. The watermark moves
     * only when an entry is added.
     */
    public static void registerTransfer(FileAttachment entry, int sessionKey) {
        synchronized(transfers) {
            Transfer transfer = findTransfer(entry, sessionKey);
            if (transfer == null) {
                transfer = new Transfer(entry, sessionKey);
                lastTransfer = Calendar.getInstance();

                transfers.add(transfer);
            }
            transfer.markRunning();
        }
    }

    /**
     * && binds tighter than ||, so the same entry object matches whatever the key; otherwise both
     * owner code and kind must match.
     */
    public static Transfer findTransfer(FileAttachment entry, int sessionKey)
    {
        synchronized(transfers) {
            for (Iterator iterator = transfers.iterator(); iterator.hasNext();)
            {
                Transfer transfer_item = (Transfer) iterator.next();
                if (transfer_item.entry == entry || transfer_item.entry.getOwnerCode() == entry.getOwnerCode() && transfer_item.kind == sessionKey) {
                    return transfer_item;
                }
            }
            return null;
        }
    }

    /**
     * RUNNING entries started 60000 ms or more ago become FAILED; if several fail in one pass,
     * failedEntry keeps only the last.
     */
    public static void failStalledTransfers()
    {
        synchronized(transfers) {
            for (Iterator iterator = transfers.iterator(); iterator.hasNext();)
            {
                Transfer transfer = (Transfer) iterator.next();
                if (transfer.getState() == Transfer.RUNNING && Calendar.getInstance().getTimeInMillis() - transfer.getStartedAt().getTimeInMillis() >= 60000L) {
                    transfer.setStateNow(Transfer.FAILED);
                    failedEntry = transfer.entry.getOwner();
                }
            }
        }
    }

    /**
     * Iterator.remove is used so removing during the walk does not throw
     * ConcurrentModificationException; each removal moves the watermark.
     */
    public static void removeFinishedTransfers()
    {
        synchronized(transfers) {
            for (Iterator iterator = transfers.iterator(); iterator.hasNext();)
            {
                Transfer transfer = (Transfer) iterator.next();
                if (!transfer.isActive() && transfer.getState() != Transfer.RUNNING)
                {
                    iterator.remove();
                    lastTransfer = Calendar.getInstance();
                }
            }
        }
    }

    public static void clearTransfers()
    {
        transfers.clear();
    }

    /**
     * Asks the realtime server about the file's stored link and waits for its reply. Returns true
     * only when the reply's fourth field is 0 and the entry was saved.
     */
    public boolean syncLocalFileLink(FileAttachment entry)
    {
        boolean success = false;
        boolean changed = false;
        GlobalPoolInterface master = application.getGlobalPool();
        // A new queue is created before the listener is added, so cmd 252 replies are queued from
        // the first message.
        incomingMessages = new ArrayList();

        application.addMessengerListener(this);
        try {
            BaseDb sql_base = new BaseDb(master.getUserIDCode(), application, true);
            sql_base.setLinkedFileQuery(1, 0, Integer.toString(entry.getOwnerCode()));

            ResultSetInterface result = sql_base.getServerResultSet();
            if (result != null) {
                if (result.moveNext()) {
                    try {
                        int fileStoreID = (int) result.getLong(1);
                        // Dashes in the stored link become tabs, e.g. "a-b-c" becomes "a\tb\tc".
                        String encodedLink = StringUtils.replaceAll(result.getString(4), "-", "\t");
                        int tries = 0;

                        // Payload: "V3", CR, link, CR, then user code, transfer mode and owner
                        // code separated by tabs.
                        StringBuilder sb = new StringBuilder("V3\r");
                        sb.append(encodedLink).append('\r');
                        sb.append(entry.getUserCode()).append('\t').append(entry.getTransferMode()).append('\t').append(entry.getOwnerCode());
                        String tmpData = MessageEncoder.encryptMessage(sb.toString(), master.getUserIDCode(), 0, 4);
                        application.getMessengerModule().sendMessageCmd(309375, 251, MessengerModuleInterface$MessageType.ENCRYPTEDREALTIMESERVER, MessengerModuleInterface$MessageStatus.DEFAULT, "", tmpData, null, 0, true);
                        // Polls every 500 ms for up to 60 tries (about 30 s), stopping early on
                        // disconnect.
                        while (!master.isDisconnected()) {
                            if (tries >= 60) {
                                UVCLogger.logAtLevel(UVCLogger.LEVEL_SEVERE, "sendFileServerCopyAttachment timed out...");
                                break;
                            }
                            Thread.sleep(500L);
                            tries++;

                            synchronized (incomingMessages) {
                                for (Iterator iter = incomingMessages.iterator(); iter.hasNext();) {
                                    FileHeader rm = (FileHeader) iter.next();
                                    // Reply fields are read from the second line; a non-numeric
                                    // field parses as 0 and so never matches a real store id.
                                    String[] atts = StringUtils.split(rm.lines[1], '\t');
                                    int curValue = NumberUtils.parseIntOrDefault(atts[2], 0);
                                    if (curValue != fileStoreID) {
                                        continue;
                                    }

                                    // Only the matching reply is taken from the queue; others stay
                                    // for later passes.
                                    iter.remove();
                                    curValue = NumberUtils.parseIntOrDefault(atts[3], 0);
                                    if (curValue == 0) {
                                        entry.setDoneTime(entry.getStartTime());

                                        attachmentStore.saveAttachment(entry, false, false);

                                        attachmentStore.notifyAttachmentChanged(entry, true, true);
                                        changed = true;
                                    }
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
                result.close();
            }
        }
        finally {
            // Always detached, even if the query throws, so this uploader does not keep receiving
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
        MessengerModuleInterface$MessageType msg_type = encrypted ? MessengerModuleInterface$MessageType.ENCRYPTEDCONTROLMESSAGE : MessengerModuleInterface$MessageType.CONTROLMESSAGE;
        if (uid == attachmentStore.realtimeServerId) {
            msg_type = encrypted ? MessengerModuleInterface$MessageType.ENCRYPTEDREALTIMESERVER : MessengerModuleInterface$MessageType.REALTIMESERVER;
        }
        String data = pendingMessage;
        if (encrypted) {
            data = MessageEncoder.encryptMessage(data, application.getGlobalPool().getUserIDCode(), 0, 4);
        }
        application.getMessengerModule().sendMessageCmd(uid, 95, msg_type, MessengerModuleInterface$MessageStatus.DEFAULT, "", data, null, 0, true);
    }

    public void dispatchRequest(MessengerMessageInterface message, String text)
    {
        // Runs on a pool thread so the messenger thread is not blocked by database and file work.
        application.getThreadPool().invokeInBackground(new UploadRequestHandler(this, message, text));
    }

    final FileAttachment fetchFileAttachment(int fileID, int AID, int uid) {
        // Requests relayed by the realtime server are looked up under the local user's own id.
        if (uid == attachmentStore.realtimeServerId) {
            uid = application.getGlobalPool().getUserIDCode();
        }
        RemoteProcedureInterface stmt = application.getGlobalPool().getRemoteProcedure("GV_SelectFileAttachments_550", 6, null);
        FileAttachment entry = null;

        stmt.setParamValue(0, (short) 5);
        stmt.setParamValue(1, uid);
        stmt.setParamValue(2, fileID);
        stmt.setParamValue(3, AID);
        stmt.setParamValue(4, (short) 0);
        stmt.setParamValue(5, 0);

        stmt.executeQuery(true);
        if (stmt.moveNext()) {
            entry = AttachmentUtils.parseFileAttachment(stmt, 5);
        }
        stmt.close();
        return entry;
    }

    private void routeServerMessage(MessengerMessageInterface message, String text) {
        String[] fields = StringUtils.split(text, '\r');
        // Only acks whose first CR-separated field names the current session's peer are forwarded;
        // the cast expects a relayed sender.
        if (currentTask.getSession() != null && fields[0].equals(currentTask.getSession().getPeerName())) {
            MessengerFileSender status = (MessengerFileSender) currentTask.getSession().getStatus();
            status.onAck(message, text);
        }
    }

    /**
     * Detaches the listener, then marks success, retries once, or records failure.
     */
    public void onCompleted(TransferCallback request) {
        if (listening) {
            application.removeMessengerListener(this);
            listening = false;
        }
        if (currentTask.getState() != Transfer.FAILED) {
            currentTask.setStateNow(Transfer.COMPLETED);
            if (currentTask.kind == attachmentStore.realtimeServerId) {
                // The server stamp can lag the transfer: check after 3 s, then once more after
                // another 15 s.
                SystemUtils.sleepQuietly(3000);
                AttachmentUtils.refreshFileFromDb(currentTask.entry, application, true);
                if (currentTask.entry.isPending()) {
                    UVCLogger.logAtLevel(UVCLogger.LEVEL_WARNING, "ServerFileStamp taking too long to update for: " + currentTask.entry.getOwner());
                    SystemUtils.sleepQuietly(15000L);

                    AttachmentUtils.refreshFileFromDb(currentTask.entry, application, true);
                }
                if (currentTask.entry.isPending()) {
                    UVCLogger.logAtLevel(UVCLogger.LEVEL_SEVERE, "Update ServerFileStamp failed for: " + currentTask.entry.getOwner());
                } else {
                    attachmentStore.saveAttachment(currentTask.entry, false, false);
                    attachmentStore.notifyAttachmentChanged(currentTask.entry, true, true);

                    // Option 0x40: delete the temporary upload copy of the file
                    if ((currentTask.entry.getOptions() & 0x40) > 0) {
                        // Temp copy name, e.g. mode 2 and owner code 17 give "uvcupload-2-17".
                        File tmpFile = new File(FileUtils.getTempDirPath(), "uvcupload-" + currentTask.entry.getTransferMode() + "-" + currentTask.entry.getOwnerCode());
                        tmpFile.delete();
                    }
                }
            }
        } else if (canSendRequest && currentTask.getSession().getStatus().getBytesTransferred() == 0L && currentTask.kind == attachmentStore.realtimeServerId && !(currentTask.getSession().getStatus() instanceof MessengerFileSender)) {
            // Cleared first, so a second failure on this uploader takes the final branch and is
            // marked FAILED.
            canSendRequest = false;
            String encodedString = MessageEncoder.encryptMessage(FileStoreRequestFactory.buildInfoHeader(application.isP2PModuleActive(), true, false, currentTask.entry), application.getGlobalPool().getUserIDCode(), 0, 4);
            application.getMessengerModule().sendMessageCmd(attachmentStore.realtimeServerId, 93, MessengerModuleInterface$MessageType.ENCRYPTEDREALTIMESERVER, MessengerModuleInterface$MessageStatus.DEFAULT, "", encodedString, null, 0, true);
        } else {
            currentTask.setStateNow(Transfer.FAILED);
            failedEntry = currentTask.entry.getOwner();
        }
    }

    public void onError(TransferCallback request, Throwable error)
    {
        if (currentTask.kind == attachmentStore.realtimeServerId) {
            sendControlMessage(currentTask.kind);
        }
        currentTask.setState(Transfer.FAILED);
    }

    public void onStarted(TransferCallback request) {
    }

    public void onProgress(TransferCallback request, int percentage) {
    }

    public void onStateChanged(TransferCallback request, boolean paused) {
    }

    /**
     * Flag bit 0x200 marks an encrypted body. Cmd 254 is decrypted with the sender's id and routed
     * to the session; cmd 252 is decrypted with the local id and queued.
     */
    public void newMessage(MessengerMessageInterface message, String text, byte[] data)
    {
        boolean encrypted = (message.getMessageFlags() & 0x200) > 0;
        if (message.getCmd() == 254) {
            if (encrypted) {
                text = MessageEncoder.decryptMessage(text, message.getSrcUserIDCode(), 0, 4);
            }
            routeServerMessage(message, text);
        } else if (message.getCmd() == 252) {
            if (encrypted) {
                text = MessageEncoder.decryptMessage(text, application.getGlobalPool().getUserIDCode(), 0, 4);
            }
            // With no sync in progress there is no queue, and the reply is dropped.
            if (incomingMessages == null) {
                return;
            }
            synchronized (incomingMessages) {
                incomingMessages.add(new FileHeader(message.getCmd(), text));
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
