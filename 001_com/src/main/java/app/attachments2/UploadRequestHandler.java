package app.attachments2;

import com.dorritix.core.ApplicationInterface;
import com.dorritix.services.MessengerMessageInterface;
import com.dorritix.utils.UVCLogger;

import app.transfer.TransferHeader;
import app.transfer.TransferInfo;

import java.io.File;
import java.util.Calendar;
import java.util.Random;

/**
 * Serves one upload request: parse header, load attachment, check the file, pick the transport,
 * register the transfer and start it.
 */
class UploadRequestHandler implements Runnable {
    final MessengerMessageInterface message;
    final String body;
    final AttachmentSaver owner;

    UploadRequestHandler(AttachmentSaver owner, MessengerMessageInterface message, String body) {
        this.owner = owner;
        this.message = message;
        this.body = body;
    }

    public void run() {
        // This uid is used only for parsing; later calls use the raw source id so replies go back
        // to the sender.
        int uid = message.getSrcUserIDCode();
        if (uid == owner.userPreferences.serverUserIDCode) {
            uid = owner.application.getGlobalPool().getUserIDCode();
        }
        TransferHeader header = new TransferHeader();
        String data = header.parseTransferMessage(message, body, uid);
        // Set before any check so the failure paths below reply with this parsed message.
        owner.pendingMessage = data;
        // With no attachment code nothing is looked up and no reply is sent.
        if (header.attachmentCode == 0) {
            return;
        }
        // The first transfer parameter is the file id, the third the attachment code.
        Attachment attachment = owner.fetchAttachment(header.chunkCount, header.attachmentCode, message.getSrcUserIDCode());
        if (attachment == null) {
            UVCLogger.logAtLevel(UVCLogger.LEVEL_SEVERE, "Log: File not found in FileAttachmentUploadRequestHandler: " + header.attachmentCode);
            owner.sendControlMessage(message.getSrcUserIDCode());
            return;
        }
        if (FileAttachmentUtils.refreshFileStatus(attachment, owner.userPreferences.getUserLocalMachineCode(), owner.userPreferences.localFilesPath, owner.application, true, true)) {
            FileAttachmentUtils.updateFileVersionStamp(attachment, owner.application);
        }
        File file = (attachment.getLocalPath() != null) ? new File(attachment.getLocalPath()) : null;
        if (file == null || !file.canRead()) {
            UVCLogger.logAtLevel(UVCLogger.LEVEL_SEVERE, "Log: File not available or no permissions to read: " + attachment.getLocalPath());
            owner.sendControlMessage(message.getSrcUserIDCode());
            return;
        }
        // Direct, non-resumable files smaller than the tunnel proxy limit go through the proxy
        // instead. The port is the server user unless a bandwidth field was sent.
        if (header.usesDefaultPort) {
            if (owner.userPreferences.getTunnelProxySizeLimit() > file.length() && !header.resumable) {
                header.socketType = ApplicationInterface.SocketType.TUNNELPROXY;
                header.usesDefaultPort = false;
                header.port = owner.userPreferences.serverUserIDCode;
                if (header.bandwidthLimit != 0) {
                    header.port = header.bandwidthLimit;
                }
            }
        }
        String startTimestamp;
        // Lookup and insert share the lock so concurrent handlers cannot add two entries for one
        // key; each request also takes exactly one start token.
        synchronized (AttachmentSaver.transfers) {
            owner.currentTask = AttachmentSaver.findTransfer(attachment, message.getSrcUserIDCode());
            if (owner.currentTask == null) {
                owner.currentTask = new TransferItem(attachment, message.getSrcUserIDCode());
                AttachmentSaver.lastTransfer = Calendar.getInstance();
                AttachmentSaver.transfers.add(owner.currentTask);
            } else if (owner.currentTask.attachment.getSequence() == 0) {
                owner.currentTask.attachment.setTransferDetails(attachment.getExtraInfo(), attachment.getSequence(), attachment.getAttempts(), attachment.getChecksum());
            }
            startTimestamp = Integer.toString(AttachmentSaver.requestId);
            AttachmentSaver.requestId = (new Random()).nextInt(10000);
        }
        byte[] tunnellingHeader = null;
        if (header.socketType == ApplicationInterface.SocketType.FILESTORE) {
            int index = header.host.lastIndexOf(58);
            if (index >= "uvcPeer://".length()) {
                startTimestamp = header.host.substring(index + 1);
                tunnellingHeader = (startTimestamp + "\r\n").getBytes();
                header.host = header.host.substring("uvcPeer://".length(), index);
            }
        }
        final TransferInfo request = new TransferInfo(owner.currentTask.attachment.getCode(), message.getSrcUserIDCode(), startTimestamp, owner.currentTask.attachment.getLocalPath(), 0L);
        // Must be attached before TransferStarter is built, since its constructor reads
        // currentTask.getHandle().
        owner.currentTask.attach(request);
        String peerID = header.host;
        if (header.usesDefaultPort) {
            peerID = owner.application.getMyPeerAddress(header.host);
        }
        // The constructor starts the transfer; the instance lives on as the completion callback.
        new TransferStarter(owner, header.socketType, message.getSrcUserIDCode(), file, peerID, header.port, header.usesDefaultPort, header.proxied, header.transferMode, header.resumeOffset, tunnellingHeader, owner.encrypted);
    }
}
