package app.attachments;

import com.dorritix.core.ApplicationInterface;
import com.dorritix.services.MessengerModuleInterface$MessageStatus;
import com.dorritix.services.MessengerModuleInterface$MessageType;
import com.dorritix.utils.UVCLogger;

import app.crypto.MessageEncoder;
import app.transfer.FileStoreRequestFactory;
import app.transfer.MessengerFileSender;
import app.transfer.TransferCallback;
import app.transfer.TransferSession;

import java.io.File;

/**
 * Opens a relayed or socket session and starts it; run() then sends the file header as cmd 96 and
 * starts listening for acks.
 */
class TransferStarter implements Runnable {
    TransferCallback request;
    ApplicationInterface.SocketType socketType;
    String peerAddress;
    File localFile;
    int port;
    int commandId;
    boolean encrypted;
    boolean useServerRelay;
    boolean useEncryption;
    final AttachmentUploader owner;

    /**
     * offset is the requester's id (kept as commandId), session is the byte count to resume from,
     * uid is the preamble.
     */
    TransferStarter(AttachmentUploader owner, ApplicationInterface.SocketType requestType, int offset, File file, String peer, int port, boolean direct, boolean relayed, int priority, long session, byte[] uid, boolean encrypted) {
        this.owner = owner;
        this.useServerRelay = relayed;
        this.socketType = requestType;
        this.commandId = offset;
        this.useEncryption = encrypted;
        this.peerAddress = peer;
        this.port = port;
        this.localFile = file;

        request = owner.currentTask.getSession();

        // Fallbacks change only the socket used here; the field keeps the requested type
        if ((requestType == ApplicationInterface.SocketType.P2P) &&
                (this.peerAddress.equals(owner.localPeer))) {
            requestType = ApplicationInterface.SocketType.REGULAR;
        }

        if ((requestType == ApplicationInterface.SocketType.P2P) &&
                (!owner.application.isP2PModuleActive())) {
            requestType = ApplicationInterface.SocketType.REGULAR;
        }

        if (requestType == ApplicationInterface.SocketType.P2P) {
            this.peerAddress = "worldPeer";
        } else if (requestType == ApplicationInterface.SocketType.TUNNELPROXY) {
            this.peerAddress = (this.peerAddress + " " +
                    owner.currentTask.getSession().getPeerName());
        }

        if (relayed) {
            MessengerFileSender sender = new MessengerFileSender(owner, request, file,
                    owner.application.getMessengerModule());
            sender.setBytesTransferred(session);
            sender.initCipher(owner.currentTask.entry.getCipherKey(), priority);
            this.encrypted = sender.isEncrypted();
            sender.setCompletionCallback(false, this);
            sender.start();
        } else {
            TransferSession session2 = new TransferSession(owner, request,
                    owner.application.getP2PSocketFactory(
                            requestType), file,
                    Integer.toString(this.commandId),
                    peerAddress, port, direct);
            session2.setBytesTransferred(session);
            session2.setPreamble(uid);
            // Non-direct requests with priority above 0 require encryption. If it cannot be set,
            // the requester is told and the transfer fails without starting or listening.
            if (!direct && priority > 0) {
                session2.initCipher(owner.currentTask.entry.getCipherKey(), priority);
                if (!session2.isEncrypted()) {
                    UVCLogger.logAtLevel(UVCLogger.LEVEL_SEVERE, "Log: Unable to set security encryption!");
                    owner.sendControlMessage(offset);
                    owner.currentTask.setStateNow(Transfer.FAILED);
                    AttachmentUploader.failedEntry = owner.currentTask.entry.getOwner();
                    return;
                }
            } else if (direct) {
                // Direct sessions are encrypted, at level 1, only for GOLD1 users.
                if (owner.attachmentStore.isGoldUser("GOLD1", false, null,
                        null)) {
                    session2.initCipher(owner.currentTask.entry.getCipherKey(),
                            1);
                }
            }
            // Session encryption is reported in the header; useEncryption only controls how the
            // header message itself is wrapped.
            this.encrypted = session2.isEncrypted();
            session2.setCompletionCallback(false, this);
            session2.start();
        }
    }

    public void run() {
        String peerAddress = owner.application.getMyPeerAddress(null);
        // P2P receivers need the local worldPeer id rather than the ordinary peer address.
        if (socketType == ApplicationInterface.SocketType.P2P) {
            peerAddress = owner.application.getP2PSocketFactory(
                    ApplicationInterface.SocketType.P2P).getMyPeerID("worldPeer");
        }

        String buffer = FileStoreRequestFactory.buildFileHeader(request, localFile,
                socketType, peerAddress, this.peerAddress, port, encrypted,
                useServerRelay, false, owner.currentTask.entry.getOwnerCode());

        MessengerModuleInterface$MessageType messageType = useEncryption ? MessengerModuleInterface$MessageType.ENCRYPTEDCONTROLMESSAGE : MessengerModuleInterface$MessageType.CONTROLMESSAGE;
        if (commandId == owner.attachmentStore.realtimeServerId) {
            messageType = useEncryption ? MessengerModuleInterface$MessageType.ENCRYPTEDREALTIMESERVER : MessengerModuleInterface$MessageType.REALTIMESERVER;
        }

        String data = buffer;
        if (useEncryption) {
            data = MessageEncoder.encryptMessage(buffer, owner.application.getGlobalPool().getUserIDCode(), 0, 4);
        }

        owner.application.getMessengerModule().sendMessageCmd(commandId, 96, messageType, MessengerModuleInterface$MessageStatus.DEFAULT, "", data, null, 0, true);

        // Attached after the header is sent so acks (cmd 254) reach the session; onCompleted
        // detaches it.
        owner.application.addMessengerListener(owner);
        owner.listening = true;
    }
}
