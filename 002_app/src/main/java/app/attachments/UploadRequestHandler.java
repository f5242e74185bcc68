/*
 * Handles one incoming upload request message. It parses the message header, finds the requested
 * attachment and makes sure a readable local copy exists. It then chooses the transport, records
 * or reuses a Transfer in the shared list, and hands off to TransferStarter. After the attachment
 * lookup, each failure sends a control message back to the sender and returns; a window size of 0
 * returns with no reply. The static transfers list, lastTransfer and requestId are changed only
 * inside a block synchronized on transfers.
 */
package app.attachments;

import com.dorritix.core.ApplicationInterface;
import com.dorritix.services.MessengerMessageInterface;
import com.dorritix.utils.UVCLogger;

import app.transfer.FileStoreRequestFactory;
import app.transfer.TransferCallback;

import java.io.File;
import java.util.Calendar;
import java.util.Random;

class UploadRequestHandler implements Runnable {
    final MessengerMessageInterface message;
    final String body;
    final AttachmentUploader owner;

    UploadRequestHandler(AttachmentUploader owner, MessengerMessageInterface message, String body) {
        this.owner = owner;
        this.message = message;
        this.body = body;
    }

    public void run() {
        int uid = message.getSrcUserIDCode();
        // A message relayed by the realtime server is parsed as if from the local user; later
        // lookups still use the original sender id.
        if (uid == owner.attachmentStore.realtimeServerId) {
            uid = owner.application.getGlobalPool().getUserIDCode();
        }

        FileStoreRequestFactory metadata = new FileStoreRequestFactory();
        String data = metadata.parseMessageHeader(message, body, uid);
        // Stored before any check, so it is set even when the request is dropped below.
        owner.pendingMessage = data;

        if (metadata.windowSize == 0) {
            return;
        }

        FileAttachment entry        = owner.fetchFileAttachment(metadata.retryCount, metadata.windowSize, message.getSrcUserIDCode());

        if (entry == null) {
            UVCLogger.logAtLevel(UVCLogger.LEVEL_SEVERE, "Log: File not found in FileAttachmentUploadRequestHandler: " + metadata.windowSize);
            owner.sendControlMessage(message.getSrcUserIDCode());
            return;
        }

        if (AttachmentUtils.ensureLocalFile(entry, owner.attachmentStore.getUserLocalMachineCode(), owner.attachmentStore.localStorage, owner.application, true, true)) {
            AttachmentUtils.stampFileVersion(entry, owner.application);
        }

        File file = (entry.getPath() != null) ? new File(entry.getPath()) : null;

        if (file == null || !file.canRead()) {
            UVCLogger.logAtLevel(UVCLogger.LEVEL_SEVERE, "Log: File not available or no permissions to read: " + entry.getPath());
            owner.sendControlMessage(message.getSrcUserIDCode());
            return;
        }

        FileStoreRequestFactory transport = metadata;

        if (transport.direct) {
            // Small non-resumable direct transfers go through the tunnel proxy. Example: limit
            // 1000, file 500 bytes gives TUNNELPROXY on port realtimeServerId, or on timeout if
            // nonzero; a 1000 byte file stays direct, as the test is strict.
            if (owner.attachmentStore.getTunnelProxySizeLimit() > file.length() && !transport.resumable) {
                transport.socketType = ApplicationInterface.SocketType.TUNNELPROXY;
                transport.direct = false;
                transport.port = owner.attachmentStore.realtimeServerId;
                if (transport.timeout != 0) {
                    transport.port = transport.timeout;
                }
            }
        }
        String startTimestamp;

        synchronized (AttachmentUploader.transfers) {
            owner.currentTask = AttachmentUploader.findTransfer(entry, message.getSrcUserIDCode());

            if (owner.currentTask == null) {
                owner.currentTask = new Transfer(entry, message.getSrcUserIDCode());
                AttachmentUploader.lastTransfer = Calendar.getInstance();
                AttachmentUploader.transfers.add(owner.currentTask);
            } else if (owner.currentTask.entry.getRetryCount() == 0) {
                owner.currentTask.entry.setNoteAndCounts(entry.getNote(), entry.getRetryCount(), entry.getPacketSize(), entry.getWindowSize());
            }
            // The request gets the previous requestId, and a new random value from 0 to 9999 is
            // stored for the next request.
            startTimestamp = Integer.toString(AttachmentUploader.requestId);
            AttachmentUploader.requestId = (new Random()).nextInt(10000);
        }

        byte[] tunnellingHeader = null;
        if (transport.socketType == ApplicationInterface.SocketType.FILESTORE) {
            int index = transport.host.lastIndexOf(58);
            if (index >= "uvcPeer://".length()) {
                startTimestamp = transport.host.substring(index + 1);
                tunnellingHeader = (startTimestamp + "\r\n").getBytes();
                transport.host = transport.host.substring("uvcPeer://".length(), index);
            }
        }

        // The callback carries the owner code, sender id, startTimestamp, path and a zero count,
        // and is attached to the task before the session starts.
        final TransferCallback request = new TransferCallback(owner.currentTask.entry.getOwnerCode(), message.getSrcUserIDCode(), startTimestamp, owner.currentTask.entry.getPath(),0L);
        owner.currentTask.attachSession(request);

        String peerID = transport.host;
        if (transport.direct) {
            peerID = owner.application.getMyPeerAddress(transport.host);
        }

        // The constructor starts the transfer itself; the object is not kept here and run() is not
        // called here.
        new TransferStarter(owner, transport.socketType, message.getSrcUserIDCode(), file, peerID, transport.port, transport.direct, transport.relayed, transport.priority, transport.offset, tunnellingHeader, owner.encrypted);
    }
}
