/*
 * Sets up the outgoing side of one attachment transfer and then announces it to the requesting
 * user. The constructor settles the socket type and peer string, falling back from P2P to REGULAR
 * when needed. It then starts either a relayed MessengerFileSender or a FileTransferSession with
 * the resume offset, preamble and ciphers, and registers itself as that object's callback. On the
 * cipher failure path it stops before anything starts. run() reads the fields the constructor set
 * to build a version 1 header, sends it to the requester as command 96, then attaches the owner as
 * messenger listener.
 */
package app.attachments2;

import com.dorritix.core.ApplicationInterface;
import com.dorritix.services.MessengerModuleInterface;
import com.dorritix.utils.UVCLogger;

import app.message.Message;
import app.transfer.FileTransferSession;
import app.transfer.MessengerFileSender;
import app.transfer.TransferHeader;
import app.transfer.TransferInfo;

import java.io.File;

class TransferStarter implements Runnable {
    /**
     * Handle of the owner's current task, read before any fallback and shared by the sender or
     * session and the header.
     */
    TransferInfo request;
    ApplicationInterface.SocketType socketType;
    /**
     * After the constructor this is the remote address: "worldPeer" for P2P, or peer plus file
     * name for TUNNELPROXY.
     */
    String peerAddress;
    File localFile;
    int port;
    /**
     * Requester's user id: run() sends the header to it and compares it with the server id to pick
     * the flags.
     */
    int commandId;
    boolean encrypted;
    /** The cipher level the session was set up with (1 triple DES, 2 AES); 0 when plain. */
    int encryptionLevel;
    boolean useServerRelay;
    /**
     * Controls only whether the control message carrying the header is encrypted, not the file
     * data.
     */
    boolean useEncryption;
    final AttachmentSaver owner;

    /**
     * requester is the requester's id (kept as commandId), offset is the byte count to resume
     * from, preamble is sent before the protocol starts.
     */
    TransferStarter(AttachmentSaver owner, ApplicationInterface.SocketType requestType, int requester, File file, String peer, int port, boolean direct, boolean relayed, int level, long offset, byte[] preamble, boolean encrypted) {
        this.owner = owner;
        this.useServerRelay = relayed;
        this.socketType = requestType;
        this.commandId = requester;
        this.useEncryption = encrypted;
        this.peerAddress = peer;
        this.port = port;
        this.localFile = file;
        request = owner.currentTask.getHandle();
        // Fallbacks change the socket used here and the type the header reports
        if ((requestType == ApplicationInterface.SocketType.P2P) &&
                (this.peerAddress.equals(owner.localPeer))) {
            requestType = ApplicationInterface.SocketType.REGULAR;
        }
        if ((requestType == ApplicationInterface.SocketType.P2P) &&
                (!owner.application.isP2PModuleActive())) {
            requestType = ApplicationInterface.SocketType.REGULAR;
        }
        // Overwrites the value stored above so run() and the header see the type after the
        // fallbacks, the same type the session is built with.
        this.socketType = requestType;
        if (requestType == ApplicationInterface.SocketType.P2P) {
            this.peerAddress = "worldPeer";
        } else if (requestType == ApplicationInterface.SocketType.TUNNELPROXY) {
            // Example: peer "hostA" with file "a.txt" becomes "hostA a.txt".
            this.peerAddress = (this.peerAddress + " " +
                    owner.currentTask.getHandle().getFileName());
        }
        // The relayed path ignores direct, port and preamble, and applies the level whatever its
        // value; the level is kept only if the sender reports ciphers in place.
        if (relayed) {
            MessengerFileSender sender = new MessengerFileSender(owner, request, file,
                    owner.application.getMessengerModule());
            sender.setBytesTransferred(offset);
            sender.initCiphers(owner.currentTask.attachment.getEncryptionKey(), level);
            this.encrypted = sender.isEncrypted();
            this.encryptionLevel = this.encrypted ? level : 0;
            sender.setCallback(false, this);
            sender.start();
        } else {
            FileTransferSession session = new FileTransferSession(owner, request,
                    owner.application.getP2PSocketFactory(
                            requestType), file,
                    Integer.toString(this.commandId),
                    peerAddress, port, direct);
            session.setBytesTransferred(offset);
            session.setInitialData(preamble);
            // Non-direct requests with a level above 0 require encryption. If it cannot be set,
            // the requester is told and the transfer fails without starting or listening.
            if (!direct && level > 0) {
                session.initCiphers(owner.currentTask.attachment.getEncryptionKey(), level);
                if (!session.isEncrypted()) {
                    UVCLogger.logAtLevel(UVCLogger.LEVEL_SEVERE, "Log: Unable to set security encryption!");
                    owner.sendControlMessage(requester);
                    owner.currentTask.finish(TransferItem.STATE_FAILED);
                    AttachmentSaver.failedEntry = owner.currentTask.attachment.getFileName();
                    return;
                }
                this.encryptionLevel = level;
            } else if (direct) {
                if (owner.userPreferences.isSubscribedUser("GOLD1", false, null,
                        null)) {
                    session.initCiphers(owner.currentTask.attachment.getEncryptionKey(),
                            1);
                    this.encryptionLevel = 1;
                }
            }
            // Taken from the session, so a direct session for a non-subscriber reports false and
            // the header carries 0.
            this.encrypted = session.isEncrypted();
            session.setCallback(false, this);
            session.start();
        }
    }

    public void run() {
        // Local variable shadowing the field: this is our own address, while this.peerAddress
        // stays the remote one.
        String peerAddress = owner.application.getMyPeerAddress(null);
        if (socketType == ApplicationInterface.SocketType.P2P) {
            peerAddress = owner.application.getP2PSocketFactory(
                    ApplicationInterface.SocketType.P2P).getMyPeerID("worldPeer");
        }
        // The receiver sets its ciphers from the transfer mode field, so it carries the level.
        String buffer = TransferHeader.buildV1Header(request, localFile,
                socketType, peerAddress, this.peerAddress, port, encrypted ? encryptionLevel : 0,
                useServerRelay, false, owner.currentTask.attachment.getCode());
        MessengerModuleInterface.MessageFlags messageType = useEncryption ? MessengerModuleInterface.MessageFlags.ENCRYPTEDCONTROLMESSAGE : MessengerModuleInterface.MessageFlags.CONTROLMESSAGE;
        // A request from the server id gets the realtime server flags instead of the control
        // message flags.
        if (commandId == owner.userPreferences.serverUserIDCode) {
            messageType = useEncryption ? MessengerModuleInterface.MessageFlags.ENCRYPTEDREALTIMESERVER : MessengerModuleInterface.MessageFlags.REALTIMESERVER;
        }
        String data = buffer;
        if (useEncryption) {
            data = Message.encryptText(buffer, owner.application.getGlobalPool().getUserIDCode(), 0, 4);
        }
        owner.application.getMessengerModule().sendMessageCmd(commandId, 96, messageType, MessengerModuleInterface.MessageStatus.DEFAULT, "", data, null, 0, true);
        // Attached after the header is sent so acks (cmd 254) reach the session; onFinished
        // detaches it.
        owner.application.addMessengerListener(owner);
        owner.listening = true;
    }
}
