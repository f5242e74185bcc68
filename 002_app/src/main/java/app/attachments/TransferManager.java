/*
 * Queues attachment downloads, negotiates each one with the sending peer or the file store through
 * messenger commands, and starts the receiver the reply selects. queueFileTransfer puts a Transfer
 * into this manager's pending list and the static activeTransfers list, sends the request and
 * starts a one-second retry timer. newMessage handles replies, data blocks and failure notices,
 * and the transfer classes report back through the TransferCallback methods, chiefly
 * onStateChanged, which ends in finishTransfer or a background TransferCompletionTask. Every scan
 * locks the list it reads, and when no active pending transfer remains the manager shuts down and
 * stops listening for messages.
 */
package app.attachments;

import app.prefs.UserSettings;
import app.transfer.FileStoreRequestFactory;
import app.transfer.MessengerFileReceiver;
import app.transfer.SocketFileDownloader;
import app.transfer.SocketFileTransfer;
import app.transfer.TransferCallback;

import com.dorritix.core.AbstractApplication;
import com.dorritix.core.ApplicationInterface.SocketType;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.services.MessengerInterface;
import com.dorritix.services.MessengerMessageInterface;
import com.dorritix.services.MessengerModuleInterface.MessageStatus;
import com.dorritix.services.MessengerModuleInterface.MessageType;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import javax.swing.Timer;

import app.crypto.MessageEncoder;

public class TransferManager implements app.transfer.TransferManager, MessengerInterface
{
    /**
     * Transfers this manager has requested. Entries stay until finishTransfer removes them or
     * shutdown clears the list, so inactive ones can remain and the counting methods skip them.
     * Locked for every read and write.
     */
    final ArrayList pendingTransfers;
    /**
     * Progress panel, or null when the manager runs without one from downloadAttachments. Null
     * suppresses dialogs and lets the timeout checker drive completion.
     */
    AttachmentProgressPanel listener;
    AbstractApplication application;
    UserSettings userPrefs;

    /**
     * Shared by all managers and read by the status bar updater and getTransfersSince. It keeps
     * finished entries until removeFinishedTransfers or the size cap in queueFileTransfer drops
     * them.
     */
    final static ArrayList activeTransfers = new ArrayList();
    /**
     * Time of the last add or removal in activeTransfers, compared against callers' calendars in
     * getTransfersSince.
     */
    private static Calendar lastChangeTime = Calendar.getInstance();
    private static Timer cleanupTimer;
    private Timer retryTimer;
    /**
     * Recomputed for each reply in newMessage. It is set when a P2P socket was chosen but the P2P
     * engine is not initialized, so a later failure can show the matching message.
     */
    private boolean p2pNotReady;
    /**
     * Keeps this manager from being added to the messenger listeners more than once; shutdown
     * resets it.
     */
    private boolean listenerRegistered;


    public TransferManager(AttachmentProgressPanel listener, AbstractApplication app)
    {
        this.pendingTransfers = new ArrayList();
        this.retryTimer = null;
        this.p2pNotReady = false;
        this.listenerRegistered = false;
        this.listener = listener;
        this.application = app;
        this.userPrefs = (UserSettings)app.getUserPreferenceData();
    }

    /**
     * Stops the retry timer, forgets every pending transfer and unregisters from the messenger.
     * finishTransfer calls it when nothing active is left; a later queueFileTransfer registers
     * again and restarts the timer.
     */
    public void shutdown()
    {
        if (this.retryTimer != null && this.retryTimer.isRunning())
        {
            this.retryTimer.stop();
        }

        this.pendingTransfers.clear();
        if (this.listenerRegistered)
        {
            this.application.removeMessengerListener(this);
            this.listenerRegistered = false;
        }

    }

    public static void clearActiveTransfers()
    {
        activeTransfers.clear();
    }

    /**
     * Drops every inactive transfer from the shared list and moves lastChangeTime forward on each
     * removal, so callers of getTransfersSince see the change.
     */
    public static void removeFinishedTransfers()
    {
        synchronized(activeTransfers)
        {
            Iterator iterator = activeTransfers.iterator();

            while(true)
            {
                while(true)
                {
                    if (!iterator.hasNext())
                    {
                        return;
                    }

                    Transfer transfer = (Transfer)iterator.next();
                    if (!transfer.isActive())
                    {
                        iterator.remove();
                        lastChangeTime = Calendar.getInstance();
                    }
                }
            }
        }
    }

    /**
     * The status bar updater first runs after ten seconds and then every second; each call
     * replaces the static timer reference.
     */
    public static void startCleanupTimer(AbstractApplication app)
    {
        cleanupTimer = new Timer(1000, new StatusBarUpdater(app));
        cleanupTimer.setInitialDelay(10000);
        cleanupTimer.start();
    }

    public static int countActiveTransfers()
    {
        int count = 0;
        synchronized(activeTransfers)
        {
            Iterator iterator = activeTransfers.iterator();

            while(true)
            {
                Transfer transfer;
                do
                {
                    if (!iterator.hasNext())
                    {
                        return count;
                    }

                    transfer = (Transfer)iterator.next();
                } while(!transfer.isActive());

                ++count;
            }
        }
    }

    /**
     * Returns null when nothing changed since the caller's time. Otherwise it copies
     * lastChangeTime into the caller's Calendar and returns a snapshot of every listed transfer,
     * finished ones included. Passing the same Calendar object again therefore returns null until
     * the next change.
     */
    public static Transfer[] getTransfersSince(Calendar since)
    {
        if (!since.before(lastChangeTime))
        {
            return null;
        }
        else
        {
            synchronized(activeTransfers)
            {
                since.setTime(lastChangeTime.getTime());
                Transfer[] result = new Transfer[activeTransfers.size()];
                return (Transfer[])((Transfer[])activeTransfers.toArray(result));
            }
        }
    }

    /**
     * Downloads attachments without a progress panel, using one manager for the whole batch.
     * Returns false on a null array, disconnection, a failed sleep or a timeout. Returns true once
     * the pending count reaches zero or the final wait of timeoutSeconds runs out.
     */
    public static boolean downloadAttachments(AbstractApplication app, FileAttachment[] attachments, String directory, int timeoutSeconds)
    {
        if (attachments == null)
        {
            return false;
        }
        else
        {
            long startTime = System.currentTimeMillis();
            TransferManager manager = new TransferManager(null, app);
            int queued = 0;

            for(int index = 0; index < attachments.length; ++index)
            {
                if (app.getGlobalPool().isDisconnected())
                {
                    return false;
                }

                // Only attachments that are both finished and expired are requested; the others
                // are skipped.
                if (attachments[index].isFinished() && attachments[index].isExpired())
                {
                    ++queued;
                    Transfer transfer = new Transfer(attachments[index], 0);
                    attachments[index].setSpeed(16);
                    // Always goes through the file store, into a unique file under the target
                    // directory named after the owner.
                    manager.queueFileTransfer(transfer, true, false, FileUtils.createUniqueFile(directory, attachments[index].getOwner(), true).getAbsolutePath());

                    try
                    {
                        Thread.sleep(250L);
                        // Throttles the queue. The batch fails only when no slot opened within
                        // timeoutSeconds and the whole run has exceeded three times that; for
                        // example, timeoutSeconds 10 gives a 30000 ms limit.
                        if (!manager.waitForSlots(timeoutSeconds) && System.currentTimeMillis() - startTime > (long)(timeoutSeconds * 3 * 1000))
                        {
                            UVCLogger.logAtLevel(UVCLogger.LEVEL_WARNING, "downloadFileAttachments taking too long. Timing out...");
                            return false;
                        }
                    }
                    catch (Throwable e)
                    {
                        return false;
                    }
                }
            }

            // Final wait of one second per pass for at most timeoutSeconds passes; running out
            // still returns true.
            for(int waited = 0; manager.countPendingTransfers() > 0 && waited < timeoutSeconds; ++waited)
            {
                if (!SystemUtils.sleepQuietly(1000L))
                {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Ignores a transfer that is already pending, or one whose owner code matches a pending entry,
     * so one owner code is not requested twice while pending.
     */
    public void queueFileTransfer(Transfer transfer, boolean viaFileStore, boolean relay, String fileName)
    {
        synchronized(this.pendingTransfers)
        {
            if (this.pendingTransfers.contains(transfer) || this.findTransferByCode(transfer.entry.getOwnerCode()) != null)
            {
                return;
            }

            this.pendingTransfers.add(transfer);
        }

        synchronized(activeTransfers)
        {
            lastChangeTime = Calendar.getInstance();
            // Caps the shared list. Above 50 entries the oldest is dropped before adding, so the
            // list holds at most 51: 51 entries become 50 and then 51 again.
            if (activeTransfers.size() > 50)
            {
                activeTransfers.remove(0);
            }

            if (!activeTransfers.contains(transfer))
            {
                activeTransfers.add(transfer);
            }
        }

        // kind is the messenger destination of the request: the file store's user code, or the
        // entry's transfer mode for a direct transfer. newMessage later accepts a reply only from
        // this same code.
        transfer.kind = viaFileStore ? this.userPrefs.fileServerUserCode : transfer.entry.getTransferMode();
        // The session carries the owner code, file size and destination file name; its peer name
        // stays empty until the reply in newMessage sets it.
        transfer.attachSession(new TransferCallback(transfer.entry.getOwnerCode(), transfer.kind, "", fileName, transfer.entry.getSize()));
        if (!this.listenerRegistered)
        {
            this.application.addMessengerListener(this);
            this.listenerRegistered = true;
        }

        // Each queued request restarts the one-second timeout check.
        this.restartRetryTimer();
        SocketType socketType = SocketType.FILESTORE;
        if (!viaFileStore)
        {
            socketType = this.application.isP2PModuleActive() ? SocketType.P2P : SocketType.REGULAR;
            // When the owner's availability status equals the value checked here, the user sees
            // the owner-offline warning, but the request is still sent.
            if (this.application.getMessengerModule().getUserAvailability(transfer.entry.getTransferMode(), 0, null).getOnlineStatus() == 51)
            {
                DialogUtils.showMessage(this.listener, LocaleUtils.getString("Resources/LocaleInfo", "Owner_of_file_is_currently_offline"), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), 2, false);
            }
        }
        else if (transfer.entry.getSize() < 200000L)
        {
            // files under 200000 bytes from the file store always set the relay flag
            relay = true;
        }

        // The header's relay flag comes from the caller, the small-file rule above or the user
        // preference; the secure flag and encryption level come from preferences.
        String header = FileStoreRequestFactory.buildV3Header(this.application.getMyPeerAddress(null), 0, socketType, false, relay || this.userPrefs.relayTransfers, this.userPrefs.useSecureTransfer, this.userPrefs.encryptionLevel, transfer.entry, 0, this.userPrefs.fileStoreSettings);
        MessageType messageType = viaFileStore ? MessageType.ENCRYPTEDREALTIMESERVER : MessageType.CONTROLMESSAGE;
        // File store requests are encrypted with the user's own ID code. applyDecryption uses that
        // same code for replies from the file store.
        if (viaFileStore)
        {
            header = MessageEncoder.encryptMessage(header, this.application.getGlobalPool().getUserIDCode(), 0, 4);
        }

        this.application.getMessengerModule().sendMessageCmd(transfer.kind, 98, messageType, MessageStatus.DEFAULT, "", header, null, 0, true);
    }

    /**
     * Works on a snapshot so cancelling does not happen under the lock. Transfers with a running
     * status are cancelled through it; those still waiting for a reply are finished directly. The
     * loop stops once finishTransfer reports the manager has shut down.
     */
    void cancelAllTransfers()
    {
        Transfer[] transfers;
        synchronized(this.pendingTransfers)
        {
            transfers = (Transfer[])this.pendingTransfers.toArray(new Transfer[this.pendingTransfers.size()]);
        }

        for (int index = 0; index < transfers.length; ++index)
        {
            if (transfers[index].isActive())
            {
                if (transfers[index].getSession().getStatus() != null)
                {
                    transfers[index].getSession().getStatus().cancel();
                }
                else if (this.finishTransfer(transfers[index], Transfer.CANCELLED))
                {
                    return;
                }
            }
        }
    }

    // returns true when no transfer is left and the manager has shut down
    boolean finishTransfer(Transfer transfer, int state)
    {
        // A null transfer, as from an unmatched code in newMessage or onStateChanged, skips the
        // cleanup here but still reaches the count check below.
        if (transfer != null)
        {
            // Deletes the received temporary file; TransferCompletionTask calls this only after
            // copying the file out.
            if (transfer.getSession() != null && transfer.getSession().getStatus() != null)
            {
                transfer.getSession().getStatus().getFile().delete();
            }

            transfer.setState(state);
        }

        synchronized(this.pendingTransfers)
        {
            // With no active transfer left, the panel is told and shutdown clears the whole list,
            // so the transfer needs no separate removal. Otherwise only this transfer leaves the
            // list.
            if (this.countPendingTransfers() == 0)
            {
                if (this.listener != null)
                {
                    this.listener.transfersFinished();
                }

                this.shutdown();
                return true;
            }

            this.pendingTransfers.remove(transfer);
            return false;
        }
    }

    /**
     * Creates the timer on first use. restart resets its delay, so each new request pushes the
     * next check a full second away.
     */
    private void restartRetryTimer()
    {
        if (this.retryTimer == null)
        {
            this.retryTimer = new Timer(1000, new TransferTimeoutChecker(this));
        }

        this.retryTimer.restart();
    }

    /**
     * Returns true once at most two transfers are active, or at most five with under 5000 KB left;
     * for example, four with 3000 KB remaining pass while four with 6000 KB wait. Polls once a
     * second up to maxSeconds and returns false on timeout or when sleepQuietly returns false. One
     * check always runs, even when maxSeconds is zero.
     */
    public boolean waitForSlots(int maxSeconds)
    {
        int waited = 0;

        int pending;
        do
        {
            pending = this.countPendingTransfers();
            if (pending <= 2 || pending <= 5 && this.pendingSizeKb() < 5000)
            {
                return true;
            }

            if (!SystemUtils.sleepQuietly(1000L))
            {
                return false;
            }

            ++waited;
        } while(waited < maxSeconds);

        return false;
    }

    /**
     * Sums the kilobytes still to arrive over active transfers: the remaining bytes when a status
     * exists, otherwise the full size. Each value is divided by 1024 and truncated; for example,
     * 3000000 bytes with 1000000 received adds 1953.
     */
    public int pendingSizeKb()
    {
        int sizeKb = 0;
        synchronized(this.pendingTransfers)
        {
            Iterator iterator = this.pendingTransfers.iterator();

            while(true)
            {
                while(true)
                {
                    Transfer transfer;
                    do
                    {
                        if (!iterator.hasNext())
                        {
                            return sizeKb;
                        }

                        transfer = (Transfer)iterator.next();
                    } while(!transfer.isActive());

                    if (transfer.getSession().getStatus() != null)
                    {
                        sizeKb = (int)((long)sizeKb + (transfer.getSession().getSize() - transfer.getSession().getStatus().getBytesTransferred()) / 1024L);
                    }
                    else
                    {
                        sizeKb = (int)((long)sizeKb + transfer.getSession().getSize() / 1024L);
                    }
                }
            }
        }
    }

    /**
     * Counts only active entries; finished transfers still in the list are ignored.
     */
    public int countPendingTransfers()
    {
        int count = 0;
        synchronized(this.pendingTransfers)
        {
            Iterator iterator = this.pendingTransfers.iterator();

            while(true)
            {
                while(true)
                {
                    Transfer transfer;
                    do
                    {
                        if (!iterator.hasNext())
                        {
                            return count;
                        }

                        transfer = (Transfer)iterator.next();
                    } while(!transfer.isActive());

                    ++count;
                }
            }
        }
    }

    /**
     * Returns the first pending transfer with this owner code, whether active or not, or null.
     */
    private Transfer findTransferByCode(int code)
    {
        synchronized(this.pendingTransfers)
        {
            Iterator iterator = this.pendingTransfers.iterator();

            Transfer transfer;
            do
            {
                if (!iterator.hasNext())
                {
                    return null;
                }

                transfer = (Transfer)iterator.next();
            } while(transfer.entry.getOwnerCode() != code);

            return transfer;
        }
    }

    /**
     * Matches the peer name that newMessage sets from a reply; transfers without a session are
     * skipped.
     */
    private Transfer findTransferByToken(String token)
    {
        synchronized(this.pendingTransfers)
        {
            Iterator iterator = this.pendingTransfers.iterator();

            Transfer transfer;
            do
            {
                if (!iterator.hasNext())
                {
                    return null;
                }

                transfer = (Transfer)iterator.next();
            } while(transfer.getSession() == null || !transfer.getSession().getPeerName().equals(token));

            return transfer;
        }
    }

    /**
     * Decrypts only when the flag bit tested here is set. Messages from the file store use this
     * user's own ID code as the key and others use the sender's code, mirroring how the request
     * was encrypted.
     */
    private String applyDecryption(MessengerMessageInterface message, String body)
    {
        if ((message.getMessageFlags() & 512) > 0)
        {
            if (message.getSrcUserIDCode() == this.userPrefs.fileServerUserCode)
            {
                body = MessageEncoder.decryptMessage(body, this.application.getGlobalPool().getUserIDCode(), 0, 4);
            }
            else
            {
                body = MessageEncoder.decryptMessage(body, message.getSrcUserIDCode(), 0, 4);
            }
        }

        return body;
    }

    /**
     * Accepts data blocks only from the file store. The first carriage-return separated field must
     * match a pending session's peer name, and at least four fields are required. A mismatch
     * between the fourth field and the owner code is only logged; the block is still passed on,
     * and only to a MessengerFileReceiver.
     */
    private void handleFileBlob(MessengerMessageInterface message, String body, byte[] data)
    {
        if (message.getSrcUserIDCode() == this.userPrefs.fileServerUserCode)
        {
            String[] fields = StringUtils.split(body, '\r');
            Transfer transfer = this.findTransferByToken(fields[0]);
            if (transfer == null)
            {
                UVCLogger.logAtLevel(UVCLogger.LEVEL_SEVERE, "MSGCMDFILEBLOB invalid for: " + body);
            }
            else if (fields.length < 4)
            {
                UVCLogger.logAtLevel(UVCLogger.LEVEL_SEVERE, "MSGCMDFILEBLOB invalid entries for: " + body);
            }
            else
            {
                if (transfer.entry.getOwnerCode() != NumberUtils.parseIntOrDefault(fields[3], 0))
                {
                    UVCLogger.logAtLevel(UVCLogger.LEVEL_SEVERE, "MSGCMDFILEBLOB loginName != code: " + body);
                }

                if (transfer.getSession().getStatus() instanceof MessengerFileReceiver)
                {
                    ((MessengerFileReceiver)transfer.getSession().getStatus()).onMessage(message, fields, data);
                }
            }
        }

    }

    public void newChatlineMessage(MessengerMessageInterface message, String body)
    {
    }

    public void newIMPresenceMessage(MessengerMessageInterface message, String body)
    {
    }

    /**
     * Dispatches on the command code; any other command is ignored.
     */
    public void newMessage(MessengerMessageInterface message, String body, byte[] data)
    {
        if (message.getCmd() == 253)
        {
            // file data block
            body = this.applyDecryption(message, body);
            this.handleFileBlob(message, body, data);
        }
        else if (message.getCmd() == 96)
        {
            // answer to a transfer request
            int srcUserIDCode = message.getSrcUserIDCode();
            // Replies from the file store are parsed with the user's own ID code in place of the
            // sender's, matching how the request was encrypted.
            if (message.getSrcUserIDCode() == this.userPrefs.fileServerUserCode)
            {
                srcUserIDCode = this.application.getGlobalPool().getUserIDCode();
            }

            FileStoreRequestFactory request = new FileStoreRequestFactory();
            request.parseDecodedBody(message, body, srcUserIDCode, this.userPrefs.fileServerUserCode);
            // A zero value from the parsed reply is dropped. Any other value is looked up below as
            // the owner code of a pending transfer.
            if (request.windowSize == 0)
            {
                return;
            }

            Transfer transfer = this.findTransferByCode(request.windowSize);
            // The reply must come from the same code the request was sent to, and the transfer
            // must have a session.
            if (transfer == null || transfer.getSession() == null || message.getSrcUserIDCode() != transfer.kind)
            {
                return;
            }

            // Data lands in a unique temporary file named after the owner; TransferCompletionTask
            // later copies it to the requested name.
            File file = FileUtils.createUniqueFile(FileUtils.getTempDirPath(), transfer.entry.getOwner(), false);
            transfer.getSession().setPeerName(request.remoteName);
            transfer.getSession().setSize(request.length);
            // A P2P reply falls back to a regular socket when the P2P module is inactive.
            if (request.socketType == SocketType.P2P && !this.application.isP2PModuleActive())
            {
                request.socketType = SocketType.REGULAR;
            }

            this.p2pNotReady = false;
            if (request.socketType == SocketType.P2P && !this.application.getP2PSocketFactory(SocketType.P2P).isP2PEngineInitialized())
            {
                this.p2pNotReady = true;
            }

            // Picks the receiver: relayed replies use the messenger, non-secure ones a
            // SocketFileTransfer and secure ones a SocketFileDownloader. In each path a positive
            // priority asks for a cipher, and if none is obtained the transfer fails before
            // anything starts.
            if (request.relayed)
            {
                MessengerFileReceiver receiver = new MessengerFileReceiver(this, transfer.getSession(), file, Integer.toString(transfer.entry.getOwnerCode()), this.userPrefs.fileServerUserCode, this.application.getMessengerModule());
                if (request.priority > 0)
                {
                    receiver.initCipher(transfer.entry.getUserCode(), request.priority);
                    if (!receiver.isEncrypted())
                    {
                        UVCLogger.logException(null, "Unable to set security encryption!", false);
                        this.finishTransfer(transfer, Transfer.FAILED);
                        return;
                    }
                }

                receiver.start();
            }
            else if (!request.secure)
            {
                SocketFileTransfer socketTransfer = new SocketFileTransfer(this, transfer.getSession(), this.application.getP2PSocketFactory(request.socketType), file, Integer.toString(this.application.getGlobalPool().getUserIDCode()), request.host, request.port, false);
                socketTransfer.setHeader(request.header);
                if (request.priority > 0)
                {
                    socketTransfer.initCipher(transfer.entry.getUserCode(), request.priority);
                    if (!socketTransfer.isEncrypted())
                    {
                        UVCLogger.logException(null, "Unable to set security encryption!", false);
                        this.finishTransfer(transfer, Transfer.FAILED);
                        return;
                    }
                }

                socketTransfer.start();
            }
            else
            {
                SocketFileDownloader downloader = new SocketFileDownloader(this, transfer.getSession(), this.application.getP2PSocketFactory(request.socketType), file, Integer.toString(this.application.getGlobalPool().getUserIDCode()), request.host, request.port);
                downloader.setRequestBody(request.header);
                if (request.priority > 0)
                {
                    downloader.initCipher(transfer.entry.getUserCode(), request.priority);
                    if (!downloader.isEncrypted())
                    {
                        UVCLogger.logException(null, "Unable to set security encryption!", false);
                        this.finishTransfer(transfer, Transfer.FAILED);
                        return;
                    }
                }

                downloader.start();
            }

            if (this.listener != null)
            {
                this.listener.showTransferRow(transfer);
            }
        }
        else if (message.getCmd() == 95)
        {
            // the other side reports a failed transfer
            body = this.applyDecryption(message, body);
            // Expects at least four carriage-return separated lines, and in the fourth at least
            // three tab-separated fields whose third is the owner code; an unparsable code becomes
            // 0.
            String[] lines = StringUtils.split(body, '\r');
            if (lines == null || lines.length < 4)
            {
                UVCLogger.logAtLevel(UVCLogger.LEVEL_SEVERE, "File transfer failure message has invalid entries: " + body);
                return;
            }

            String[] fields = StringUtils.split(lines[3], '\t');
            if (fields == null || fields.length < 3)
            {
                UVCLogger.logAtLevel(UVCLogger.LEVEL_SEVERE, "File transfer failure message has invalid entries: " + body);
                return;
            }

            int code = NumberUtils.parseIntOrDefault(fields[2], 0);
            Transfer transfer = this.findTransferByCode(code);
            // A running transfer is cancelled through its status. Otherwise it is finished as
            // cancelled, even when no transfer matched.
            if (transfer != null && transfer.isActive() && transfer.getSession().getStatus() != null)
            {
                transfer.getSession().getStatus().cancel();
            }
            else
            {
                this.finishTransfer(transfer, Transfer.CANCELLED);
            }

            if (this.listener != null)
            {
                body = LocaleUtils.getString("Resources/LocaleInfo", "File_transfer_failed2");
                if (transfer != null && transfer.kind == this.userPrefs.fileServerUserCode)
                {
                    body = LocaleUtils.getString("Resources/LocaleInfo", "File_transfer_failed_Server2");
                }

                DialogUtils.showMessage(this.listener, body, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0, false);
            }
        }

    }

    public void reconnectNotify()
    {
    }

    public void onWorkingOfflineOnline(boolean offline)
    {
    }

    public void onStarted(TransferCallback session)
    {
    }

    public void onCompleted(TransferCallback session)
    {
    }

    /**
     * Any error cancels the running status.
     */
    public void onError(TransferCallback session, Throwable error)
    {
        session.getStatus().cancel();
    }

    public void onProgress(TransferCallback session, int progress)
    {
    }

    /**
     * Looks up the transfer for the session, then handles four cases in order: cancelled, no
     * status (never connected), stopped below 100 percent, and complete. transfer may be null
     * here, which finishTransfer accepts.
     */
    public void onStateChanged(TransferCallback session, boolean cancelled)
    {
        Transfer transfer = this.findTransferByCode(session.getSequence());
        if (cancelled)
        {
            this.finishTransfer(transfer, Transfer.CANCELLED);
        }
        else if (session.getStatus() == null)
        {
            this.finishTransfer(transfer, Transfer.FAILED);
            if (this.listener != null)
            {
                String text = LocaleUtils.getString("Resources/LocaleInfo", "File_transfer_failed1");
                if (transfer != null && transfer.kind == this.userPrefs.fileServerUserCode)
                {
                    text = LocaleUtils.getString("Resources/LocaleInfo", "File_transfer_failed_Server1");
                }

                DialogUtils.showMessage(this.listener, text, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0, false);
            }
        }
        else if (session.getStatus().getProgress() < 100)
        {
            // Retries only file store transfers that received zero bytes through a socket
            // receiver, so an attempt already using the messenger receiver is not retried.
            if (transfer != null && session.getStatus().getBytesTransferred() == 0L && transfer.kind == this.userPrefs.fileServerUserCode && !(session.getStatus() instanceof MessengerFileReceiver))
            {
                // nothing arrived from the file server: request the file again with the relay flag
                this.finishTransfer(transfer, Transfer.FAILED);
                if (this.listener != null)
                {
                    this.listener.startTransfer(transfer, true, true, session.getFileName());
                }
                else
                {
                    // finishTransfer has already dropped the entry, either alone or by clearing
                    // the list on shutdown, so the duplicate check in queueFileTransfer does not
                    // block this request.
                    this.queueFileTransfer(transfer, true, true, session.getFileName());
                }

                return;
            }

            this.finishTransfer(transfer, Transfer.FAILED);
            if (this.listener != null)
            {
                // Message priority: the read-only save error first, then the file store message,
                // then the P2P-not-ready message, otherwise the generic failure.
                String text = LocaleUtils.getString("Resources/LocaleInfo", "File_transfer_failed3");
                if (session.getStatus().getErrorCode() == 1)
                {
                    text = LocaleUtils.getString("Resources/LocaleInfo", "UnableToSaveFileReadOnlyWarning");
                }
                else if (transfer != null && transfer.kind == this.userPrefs.fileServerUserCode)
                {
                    text = LocaleUtils.getString("Resources/LocaleInfo", "File_transfer_failed_Server1");
                }
                else if (this.p2pNotReady)
                {
                    text = LocaleUtils.getString("Resources/LocaleInfo", "File_transfer_failed4");
                }

                DialogUtils.showMessage(this.listener, text, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0, false);
            }
        }
        else if (transfer != null)
        {
            if (this.listener == null)
            {
                transfer.reset();
            }

            // Copying and server updates run on the thread pool; the task then calls
            // finishTransfer with the result.
            TransferCompletionTask task = new TransferCompletionTask(this, session, transfer);
            this.application.getThreadPool().invokeInBackground(task);
        }

    }
}
