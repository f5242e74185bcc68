/*
 * Requests attachment downloads over the messenger and follows each one until the file is in
 * place. startTransfer puts an item in this manager's pending list and in the static
 * activeTransfers list, then sends a header message to the server or to the file's owner.
 * newMessage handles the replies: a send offer starts a proxied receiver, an FTP-style transfer or
 * a socket download, data blocks go to the proxied receiver, and abort notices cancel the item.
 * Transfer callbacks end in onTransferEnded, which retries, reports a failure or hands finished
 * files to TransferCompletion. finishTransfer resets the manager once no active item is pending.
 */
package app.attachments2;

import app.contacts.UserPreferences;
import app.transfer.FtpTransfer;
import app.transfer.MessengerFileReceiver;
import app.transfer.SocketDownloadTask;
import app.transfer.TransferHeader;
import app.transfer.TransferInfo;
import app.transfer.TransferListener;

import com.dorritix.core.AbstractApplication;
import com.dorritix.core.ApplicationInterface;
import com.dorritix.data.UserAvailabilityData;
import com.dorritix.services.MessengerInterface;
import com.dorritix.services.MessengerMessageInterface;
import com.dorritix.services.MessengerModuleInterface;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import app.message.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

import javax.swing.Timer;

public class FileTransferManager implements TransferListener, MessengerInterface
{
  /**
   * Random value in 0..999999 that goes into every request header; isForThisSession drops offers
   * and data blocks whose "/ID<n>/" token carries a different number.
   */
  private final int sessionId = new Random().nextInt(1000000);
  /**
   * Shared by all instances and guarded by synchronizing on the list itself; startTransfer caps it
   * near 50 entries, and the status ticker and getTransfersSince read it.
   */
  static final LinkedList activeTransfers = new LinkedList();
  /**
   * Moved forward whenever activeTransfers gains or loses items, so getTransfersSince can tell a
   * caller whether its copy is out of date.
   */
  private static Calendar lastChanged = Calendar.getInstance();
  /**
   * Null until startTicker runs, and startTransfer only starts it when it exists;
   * TransferStatusTicker stops it once the active count stays at zero.
   */
  static Timer actionTicker;
  private static FileTransferManager instance;
  /**
   * Items this manager has requested and not yet finished, guarded by its own monitor; lookups by
   * attachment code and by token scan this list.
   */
  private final ArrayList pendingTransfers = new ArrayList();
  /**
   * Null for the shared instance from getInstance; then no dialogs are shown, and the stall timer
   * itself ends transfers that reach full progress.
   */
  private final TransferProgressPanel uiListener;
  final UserPreferences userPrefs;
  final AbstractApplication application;
  private Timer stallTimer = null;
  /**
   * Set while handling an offer whose P2P engine is not initialized, and read only to pick the
   * failure message in onTransferEnded.
   */
  private boolean p2pNotReady = false;
  /**
   * Makes startTransfer register as a messenger listener only once and lets reset unregister only
   * once.
   */
  private boolean listeningForMessages = false;

  public FileTransferManager(TransferProgressPanel uiListener, AbstractApplication application) {
    this.uiListener = uiListener;
    this.application = application;
    this.userPrefs = ((UserPreferences)application.getUserPreferenceData());
  }

  /**
   * Lazy singleton that locks on activeTransfers and is built with no UI panel, so every caller
   * shares one pending list and one session id.
   */
  public static FileTransferManager getInstance(AbstractApplication application)
  {
    synchronized (activeTransfers)
    {
      if (instance == null)
        instance = new FileTransferManager(null, application);
    }
    return instance;
  }

  /**
   * Called by finishTransfer once nothing is pending; the next startTransfer registers the
   * listener again and restarts the stall timer.
   */
  public void reset()
  {
    if ((this.stallTimer != null) && (this.stallTimer.isRunning()))
      this.stallTimer.stop();
    this.pendingTransfers.clear();
    if (this.listeningForMessages)
    {
      this.application.removeMessengerListener(this);
      this.listeningForMessages = false;
    }
  }

  public static void clearActiveTransfers()
  {
    activeTransfers.clear();
  }

  /**
   * Moves lastChanged forward on each removal so that polling callers get the shorter list from
   * getTransfersSince.
   */
  public static void removeFinished()
  {
    synchronized (activeTransfers)
    {
      for (Iterator iterator = activeTransfers.iterator(); iterator.hasNext(); ) { TransferItem item = (TransferItem)iterator.next();
        if (!item.isActive())
        {
          iterator.remove();
          lastChanged = Calendar.getInstance();
        }
      } }
  }

  public static void startTicker(AbstractApplication application) {
    actionTicker = new Timer(1000, new TransferStatusTicker(application));
  }

  public static int countActive()
  {
    int i = 0;
    synchronized (activeTransfers) {
      Iterator iterator = activeTransfers.iterator();
      while (iterator.hasNext()) {
        TransferItem item = (TransferItem)iterator.next();
        if (item.isActive())
          i++;
      }
    }
    return i;
  }

  /**
   * Returns null unless the list changed after since, and otherwise moves the caller's since to
   * lastChanged. Example: a caller holding time T0 with a change at T1 > T0 gets the array and its
   * calendar becomes T1, so the next call returns null until another change.
   */
  public static TransferItem[] getTransfersSince(Calendar since)
  {
    TransferItem[] transfers = null;

    if (since.before(lastChanged))
      synchronized (activeTransfers) {
        since.setTime(lastChanged.getTime());
        transfers = new TransferItem[activeTransfers.size()];
        transfers = (TransferItem[])activeTransfers.toArray(transfers);
      }
    return transfers;
  }

  /**
   * Starts one download per file attachment that needs one, into a unique file under targetDir,
   * throttled by waitForSlots, then waits up to waitSeconds for pending items to drain. Returns
   * false on null input, on disconnection, on a thrown error or when SystemUtils.sleep returns
   * false. It returns true even if items are still pending after the final wait.
   */
  public static boolean downloadAttachments(AbstractApplication app, Attachment[] attachments, String targetDir, int waitSeconds)
  {
    if (attachments == null)
      return false;
    int count = 0;
    long startTime = System.currentTimeMillis();
    FileTransferManager manager = getInstance(app);
    for (Attachment attachment : attachments) {
      if (app.getGlobalPool().isDisconnected())
        return false;
      if ((attachment.isFileAttachment()) &&
              (attachment.needsDownload()))
      {
        count++;
        TransferItem item = new TransferItem(attachment, 0);
        attachment.setStatusFlag(16);
        manager.startTransfer(item, true, false, FileUtils.createUniqueFile(targetDir, attachment.getFileName(), true).getAbsolutePath());
        try
        {
          Thread.sleep(250L);
          // A slot wait that runs out does not stop the loop by itself; only total time past three
          // times waitSeconds does. Example: waitSeconds 10 allows 30000 ms overall.
          if (!manager.waitForSlots(waitSeconds))
          {
            if (System.currentTimeMillis() - startTime > waitSeconds * 3 * 1000)
            {
              UVCLogger.log(UVCLogger.WARNING, "downloadFileAttachments taking too long. Timing out...");
              return false;
            }
          }
        } catch (Throwable throwable) {
          // Any Throwable from the sleep, the slot wait or the logging ends the whole batch with
          // false, leaving already started items running.
          return false;
        }
      }
    }
    for (int i = 0; (manager.countPending() > 0) && (i < waitSeconds); i++)
      if (!SystemUtils.sleep(1000L))
        return false;
    return true;
  }

  /**
   * Ignores an item that is already pending or whose attachment code is already pending, because
   * replies are matched to items by that code.
   */
  public void startTransfer(TransferItem item, boolean viaServer, boolean forceProxied, String filePath) {
    synchronized (this.pendingTransfers) {
      if (this.pendingTransfers.contains(item))
        return;
      if (findTransferByCode(item.attachment.getCode()) != null)
        return;
      this.pendingTransfers.add(item);
      if (!this.listeningForMessages) {
        this.application.addMessengerListener(this);
        this.listeningForMessages = true;
      }
    }

    synchronized (activeTransfers) {
      lastChanged = Calendar.getInstance();
      // Drops the oldest entry before adding, so the list holds at most 51 items: a size of 51
      // falls to 50 and goes back to 51.
      if (activeTransfers.size() > 50)
        activeTransfers.remove(0);
      if (!activeTransfers.contains(item))
        activeTransfers.add(item);
      if ((actionTicker != null) && (!actionTicker.isRunning()))
        actionTicker.start();
    }

    // The user the request goes to: the server code or the attachment owner. Offers from anyone
    // else are ignored later, and server failures get their own messages.
    item.direction = (viaServer ? this.userPrefs.serverUserIDCode : item.attachment.getOwnerUserIDCode());
    // The attachment code is the transfer id that onTransferEnded looks items up by, and filePath
    // is where TransferCompletion finally copies the file.
    item.attach(new TransferInfo(item.attachment
            .getCode(), item.direction, "", filePath, item.attachment
            .getFileSize()));
    restartStallTimer();
    ApplicationInterface.SocketType socketType = ApplicationInterface.SocketType.FILESTORE;
    if (!viaServer) {
      // Direct requests use a P2P socket when that module is active and a regular socket
      // otherwise; an offline owner only triggers a warning, and the request is still sent.
      socketType = this.application.isP2PModuleActive() ? ApplicationInterface.SocketType.P2P : ApplicationInterface.SocketType.REGULAR;
      if (this.application.getMessengerModule().getUserAvailability(item.attachment.getOwnerUserIDCode(), 0, null).getOnlineStatus() == UserAvailabilityData.OnlineStatus.USEROFFLINE)
        OptionDialogPane.showDialogSimple(this.uiListener, LocaleUtils.getString("Resources/LocaleInfo", "Owner_of_file_is_currently_offline"), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), 2, false);
    }
    else if (item.attachment.getFileSize() < 200000L) {
      // small files from the server are always sent proxied
      forceProxied = true;
    }
    // forceProxied overrides the user's routeThroughUvc preference; sessionId goes into the header
    // so that replies can be checked by isForThisSession.
    String header = TransferHeader.buildV3Header(this.application.getMyPeerAddress(null), 0, socketType, 2, forceProxied ? true : this.userPrefs.routeThroughUvc, this.userPrefs.httpFileStore, this.userPrefs.fileTransferDisableTunnelProxy, item.attachment, 0, this.userPrefs.iConnectionSpeed, this.sessionId);
    MessengerModuleInterface.MessageFlags messageFlags = viaServer ? MessengerModuleInterface.MessageFlags.ENCRYPTEDREALTIMESERVER : MessengerModuleInterface.MessageFlags.CONTROLMESSAGE;

    // Server-bound headers are encrypted with this user's own code, the same key decryptIfNeeded
    // uses for messages coming from the server.
    if (viaServer) {
      header = Message.encryptText(header, this.application.getGlobalPool().getUserIDCode(), 0, 4);
    }
    this.application.getMessengerModule().sendMessageCmd(item.direction, 98, messageFlags, MessengerModuleInterface.MessageStatus.DEFAULT, "", header, null, 0, true);
  }

  /**
   * Cancels every active pending item, working on a snapshot so the lock is not held while
   * cancelling. Items with a running transfer are cancelled through it, the rest are finished as
   * cancelled, and the loop stops once finishTransfer reports the manager reset.
   */
  void pollTransfers()
  {
    TransferItem[] items;
    synchronized (this.pendingTransfers) {
      items = (TransferItem[])this.pendingTransfers.toArray(new TransferItem[this.pendingTransfers.size()]);
    }

    for(TransferItem item:items) {
      if(item.isActive()) {
        if (item.getHandle().getTransfer() != null)
          item.getHandle().getTransfer().cancel();
        else {
          boolean allFinished = finishTransfer(item, TransferItem.STATE_CANCELLED);
          if (allFinished)
            break;
        }

      }
    }
  }

  /**
   * Null items are allowed: only the pending check runs. item.finish runs before countPending, so
   * countPending already sees the item's new state. When nothing active remains, the UI and the
   * manager are reset and true is returned without removing this item, because reset clears the
   * list.
   */
  boolean finishTransfer(TransferItem item, int state)
  {
    if (item != null) {
      if ((item.getHandle() != null) && (item.getHandle().getTransfer() != null))
        item.getHandle().getTransfer().getFile().delete();
      item.finish(state);
    }
    synchronized (this.pendingTransfers)
    {
      if (countPending() == 0) {
        if (this.uiListener != null)
          this.uiListener.reset();
        reset();
        return true;
      }
      this.pendingTransfers.remove(item);
    }
    return false;
  }

  /**
   * The timer is created once and ticks every second on a snapshot of the pending list; each
   * startTransfer restarts it.
   */
  private void restartStallTimer()
  {
    if (this.stallTimer == null)
      this.stallTimer = new Timer(1000, event -> {
          TransferItem[] items;
          synchronized (FileTransferManager.this.pendingTransfers) {
            items = new TransferItem[FileTransferManager.this.pendingTransfers.size()];
            items = (TransferItem[])FileTransferManager.this.pendingTransfers.toArray(items);
          }

          for(TransferItem item:items) {
                if (item.isActive()) {
                  if (item.getHandle().getTransfer() == null)
                  {
                    // no transfer started within a minute
                    if (Calendar.getInstance().getTimeInMillis() - item.getStartTime().getTimeInMillis() > 60000L)
                    {
                      // An item whose request has had no transfer for over 60000 ms is failed,
                      // with a server-specific message when it was sent to the server.
                      if (FileTransferManager.this.uiListener != null) {
                        String str = LocaleUtils.getString("Resources/LocaleInfo", "File_transfer_failed1");
                        if (item.direction == FileTransferManager.this.userPrefs.serverUserIDCode)
                          str = LocaleUtils.getString("Resources/LocaleInfo", "File_transfer_failed_Server1");
                        OptionDialogPane.showDialogSimple(FileTransferManager.this.uiListener, str, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0, false);

                        UVCLogger.log(UVCLogger.ERROR, str + " " + item.attachment.getCode());
                      }
                      boolean allFinished = FileTransferManager.this.finishTransfer(item, TransferItem.STATE_FAILED);
                      // Stops scanning once finishTransfer has reset the manager, because the
                      // remaining snapshot items are then stale.
                      if (allFinished)
                        break;
                    }

                  }
                  else if (FileTransferManager.this.uiListener == null) {
                    // With no UI, a progress of -1 or at least 100 counts as ended and is passed
                    // on as not cancelled. Example: 57 is skipped until a later tick, 100 goes to
                    // onTransferEnded.
                    int progress = item.getHandle().getTransfer().getProgress();
                    if ((progress != -1) && (progress < 100)) continue;
                    FileTransferManager.this.onTransferEnded(item.getHandle(), false);
                  }

                }
            }
        });
    this.stallTimer.restart();
  }

  /**
   * Ready when at most 2 items are pending, or at most 5 with under 5000 KB left. Example: 4
   * pending with 3000 KB returns true, 4 with 8000 KB waits. It checks once a second, and a
   * maxSeconds of 0 still sleeps once before returning false.
   */
  public boolean waitForSlots(int maxSeconds) {
    int i = 0;
    while (true) {
      int pending = countPending();
      if ((pending <= 2) || ((pending <= 5) && (getPendingKilobytes() < 5000)))
        return true;
      if (!SystemUtils.sleep(1000L))
        return false;
      i++;
      if (i >= maxSeconds)
        return false;
    }
  }

  /**
   * Sums the remaining kilobytes per active item, rounding each item down. Example: a 3000000-byte
   * handle with 1000000 bytes transferred adds 1953.
   */
  public int getPendingKilobytes()
  {
    int i = 0;
    synchronized (this.pendingTransfers) {
      TransferItem item = null;
      Iterator iterator = this.pendingTransfers.iterator();
      while (iterator.hasNext()) {
        item = (TransferItem)iterator.next();
        if (item.isActive()) {
          if (item.getHandle().getTransfer() != null)
            i = (int)(i + (item.getHandle().getSize() - item.getHandle().getTransfer().getBytesTransferred()) / 1024L);
          else
            i = (int)(i + item.getHandle().getSize() / 1024L);
        }
      }
    }
    return i;
  }

  /**
   * Counts only active items, so finished items still in the list never block waitForSlots or keep
   * the manager alive.
   */
  public int countPending()
  {
    int i = 0;
    synchronized (this.pendingTransfers) {
      TransferItem item = null;
      Iterator iterator = this.pendingTransfers.iterator();
      while (iterator.hasNext()) {
        item = (TransferItem)iterator.next();
        if (item.isActive())
          i++;
      }
    }
    return i;
  }

  private TransferItem findTransferByCode(int code) {
    synchronized (this.pendingTransfers) {
      TransferItem item = null;
      Iterator iterator = this.pendingTransfers.iterator();
      while (iterator.hasNext()) {
        item = (TransferItem)iterator.next();
        if (item.attachment.getCode() == code)
          return item;
      }
    }
    return null;
  }

  /**
   * The token is the peer name that newMessage stores as the handle's file name, so only items
   * that already received an offer can match a data block.
   */
  private TransferItem findTransferByToken(String token) {
    synchronized (this.pendingTransfers) {
      TransferItem item = null;
      Iterator iterator = this.pendingTransfers.iterator();
      while (iterator.hasNext()) {
        item = (TransferItem)iterator.next();
        if ((item.getHandle() != null) && (item.getHandle().getFileName().equals(token)))
          return item;
      }
    }
    return null;
  }

  // tokens of the form "/ID<n>/..." must carry this manager's session id
  private boolean isForThisSession(String token)
  {
    // Reads the number between "/ID" and the next slash. Example: "/ID42/x" gives 42, which is
    // compared with sessionId. An unparsable number gives 0, and tokens without the prefix always
    // pass.
    int i = token.indexOf('/', 3);
    return (!token.startsWith("/ID")) || (NumberUtils.parseInt(token.substring(3, i), 0) == this.sessionId);
  }

  private String decryptIfNeeded(MessengerMessageInterface message, String text) {
    // Decrypts only when flag bit 0x200 is set: server messages with this user's own code, the key
    // startTransfer used, and other messages with the sender's code.
    if ((message.getMessageFlags() & 0x200) > 0) {
      if (message.getSrcUserIDCode() == this.userPrefs.serverUserIDCode)
        text = Message.decryptText(text, this.application.getGlobalPool().getUserIDCode(), 0, 4);
      else
        text = Message.decryptText(text, message.getSrcUserIDCode(), 0, 4);
    }
    return text;
  }

  private void handleFileBlob(MessengerMessageInterface message, String text, byte[] data) {
    // Data blocks are accepted only from the server. The first line is the token, and the fourth
    // line must hold the attachment code, though a mismatch is only logged and the block is still
    // passed on.
    if (message.getSrcUserIDCode() != this.userPrefs.serverUserIDCode) {
      return;
    }

    String[] lines = StringUtils.split(text, '\r');
    if (!isForThisSession(lines[0]))
      return;
    TransferItem item = findTransferByToken(lines[0]);
    if (item == null)
    {
      UVCLogger.log(UVCLogger.ERROR, "MSGCMDFILEBLOB invalid for: " + text);
      return;
    }if (lines.length < 4)
    {
      UVCLogger.log(UVCLogger.ERROR, "MSGCMDFILEBLOB invalid entries for: " + text);
      return;
    }
    if (item.attachment.getCode() != NumberUtils.parseInt(lines[3], 0)) {
      UVCLogger.log(UVCLogger.ERROR, "MSGCMDFILEBLOB loginName != code: " + text);
    }
    // Only proxied receivers take blocks; items using a socket or FTP-style transfer silently
    // ignore them.
    if ((item.getHandle().getTransfer() instanceof MessengerFileReceiver))
      ((MessengerFileReceiver)item.getHandle().getTransfer()).onMessage(message, lines, data);
  }

  @Override
  public void newMessage(MessengerMessageInterface message, String text, byte[] data)
  {
    // 253: file data block, 96: file send offer, 95: transfer aborted
    if (message.getCmd() == 253) {
      text = decryptIfNeeded(message, text);
      handleFileBlob(message, text, data);
    }
    else if (message.getCmd() == 96) {
      // For offers relayed by the server, this user's own code takes the sender's place when the
      // header is parsed, mirroring the key choice in decryptIfNeeded.
      int senderCode = message.getSrcUserIDCode();

      if (message.getSrcUserIDCode() == this.userPrefs.serverUserIDCode) {
        senderCode = this.application.getGlobalPool().getUserIDCode();
      }

      TransferHeader v3Header = new TransferHeader();
      v3Header.parseMessage(message, text, senderCode, this.userPrefs.serverUserIDCode);

      if (!isForThisSession(v3Header.peerName))
        return;
      String str;
      if (v3Header.attachmentCode == 0) {
        str = "Invalid attachmentCode in MSGCMDFILESEND: " + message.getSrcUserIDCode();
        UVCLogger.logException(null, str, false);
        return;
      }

      TransferItem item = findTransferByCode(v3Header.attachmentCode);
      if ((item == null) || (item.getHandle() == null)) {
        str = "Failed to find fileAttachmentData in MSGCMDFILESEND: " + v3Header.fileName + " - " + v3Header.attachmentCode;
        UVCLogger.logException(null, str, false);
        return;
      }
      // Offers are only accepted from the user the request was sent to, or from the server.
      if ((message.getSrcUserIDCode() != item.direction) && (message.getSrcUserIDCode() != this.userPrefs.serverUserIDCode))
        return;

      // Data is received into a temp file; TransferCompletion later copies it to the path chosen
      // in startTransfer, and finishTransfer deletes it.
      File file = FileUtils.createUniqueFile(FileUtils.getTempDir(), item.attachment.getFileName(), false);
      item.getHandle().setFileName(v3Header.peerName);
      item.getHandle().setSize(v3Header.fileSize);
      // An offer for P2P falls back to a regular socket when the module is inactive; when the
      // module is active but its engine is not initialized, P2P is kept and p2pNotReady is set.
      if ((v3Header.socketType == ApplicationInterface.SocketType.P2P) && (!this.application.isP2PModuleActive()))
        v3Header.socketType = ApplicationInterface.SocketType.REGULAR;
      this.p2pNotReady = false;
      if ((v3Header.socketType == ApplicationInterface.SocketType.P2P) && (!this.application.getP2PSocketFactory(ApplicationInterface.SocketType.P2P).isP2PEngineInitialized()))
      {
        this.p2pNotReady = true;
      }

      // Proxied offers get a receiver fed by server data blocks, others get an FTP-style transfer
      // unless useHttp is set, in which case a socket download is used. In every case a
      // transferMode above 0 requires working ciphers, otherwise the item fails.
      if (v3Header.proxied) {
        MessengerFileReceiver messengerFileReceiver = new MessengerFileReceiver(this, item.getHandle(), file, Integer.toString(item.attachment.getCode()), this.userPrefs.serverUserIDCode, 0L, this.application.getMessengerModule());
        if (v3Header.transferMode > 0) {
          messengerFileReceiver.initCiphers(item.attachment.getEncryptionKey(), v3Header.transferMode);
          if (!messengerFileReceiver.isEncrypted()) {
            UVCLogger.logException(null, "Unable to set security encryption!", false);
            finishTransfer(item, TransferItem.STATE_FAILED);
            return;
          }
        }
        messengerFileReceiver.start();
      }
      else if (!v3Header.useHttp) {
        FtpTransfer ftpTransfer = new FtpTransfer(this, item.getHandle(), this.application.getP2PSocketFactory(v3Header.socketType), file, Integer.toString(this.application.getGlobalPool().getUserIDCode()), v3Header.host, v3Header.port, false);

        ftpTransfer.setPreamble(v3Header.requestPrefix);
        if (v3Header.transferMode > 0) {
          ftpTransfer.initCiphers(item.attachment.getEncryptionKey(), v3Header.transferMode);
          if (!ftpTransfer.isEncrypted()) {
            UVCLogger.logException(null, "Unable to set security encryption!", false);
            finishTransfer(item, TransferItem.STATE_FAILED);
            return;
          }
        }
        ftpTransfer.start();
      } else {
        SocketDownloadTask socketDownloadTask = new SocketDownloadTask(this, item.getHandle(), this.application.getP2PSocketFactory(v3Header.socketType), file, Integer.toString(this.application.getGlobalPool().getUserIDCode()), v3Header.host, v3Header.port);

        socketDownloadTask.setPreamble(v3Header.requestPrefix);
        if (v3Header.transferMode > 0) {
          socketDownloadTask.initCiphers(item.attachment.getEncryptionKey(), v3Header.transferMode);
          if (!socketDownloadTask.isEncrypted()) {
            UVCLogger.logException(null, "Unable to set security encryption!", false);
            finishTransfer(item, TransferItem.STATE_FAILED);
            return;
          }
        }
        socketDownloadTask.start();
      }
      if (this.uiListener != null)
        this.uiListener.showTransfer(item);
    } else if (message.getCmd() == 95) {
      // The fourth line is split on tabs, and field 2 is the attachment code. Example:
      // "a\tb\t1234" gives 1234, and an unknown code is ignored.
      text = decryptIfNeeded(message, text);
      String[] parts = StringUtils.split(text, '\r');
      String entry = parts[3];
      parts = StringUtils.split(entry, '\t');

      TransferItem item = findTransferByCode(NumberUtils.parseInt(parts[2], 0));
      if (item == null) {
        return;
      }
      // A running transfer is cancelled through the transfer itself, and any other item is
      // finished directly; the failure dialog is shown in both cases.
      if ((item.isActive()) && (item.getHandle().getTransfer() != null))
        item.getHandle().getTransfer().cancel();
      else {
        finishTransfer(item, TransferItem.STATE_CANCELLED);
      }
      if (this.uiListener != null) {
        String msg = LocaleUtils.getString("Resources/LocaleInfo", "File_transfer_failed2");
        if (item.direction == this.userPrefs.serverUserIDCode)
          msg = LocaleUtils.getString("Resources/LocaleInfo", "File_transfer_failed_Server2");
        OptionDialogPane.showDialogSimple(this.uiListener, msg, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0, false);
      }
    }
  }

  @Override
  public void newChatlineMessage(MessengerMessageInterface message, String text)
  {
  }

  @Override
  public void newIMPresenceMessage(MessengerMessageInterface message, String text)
  {
  }

  @Override
  public void reconnectNotify()
  {
  }

  @Override
  public void onWorkingOfflineOnline(boolean offline)
  {
  }

  @Override
  public void onStarted(TransferInfo transferInfo)
  {
  }

  @Override
  public void onFinished(TransferInfo transferInfo)
  {
  }

  @Override
  public void onError(TransferInfo transferInfo, Throwable throwable) {
    transferInfo.getTransfer().cancel();
  }

  @Override
  public void onProgress(TransferInfo transferInfo, int progress)
  {
  }

  @Override
  public void onTransferEnded(TransferInfo transferInfo, boolean cancelled) {
    // item may be null when the item was already removed; finishTransfer tolerates that. The cases
    // are checked in order: cancelled, no transfer, under 100 percent, and complete.
    TransferItem item = findTransferByCode(transferInfo.getTransferId());
    if (cancelled) {
      finishTransfer(item, TransferItem.STATE_CANCELLED);
      return;
    }
    if (transferInfo.getTransfer() == null) {
      finishTransfer(item, TransferItem.STATE_FAILED);
      if (this.uiListener != null) {
        String str = LocaleUtils.getString("Resources/LocaleInfo", "File_transfer_failed1");
        if ((item != null) && (item.direction == this.userPrefs.serverUserIDCode))
          str = LocaleUtils.getString("Resources/LocaleInfo", "File_transfer_failed_Server1");
        OptionDialogPane.showDialogSimple(this.uiListener, str, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0, false);
      }
      return;
    }
    if (transferInfo.getTransfer().getProgress() < 100) {
      // nothing received from the server yet: request the file again
      boolean retry = (item != null) && (transferInfo.getTransfer().getBytesTransferred() == 0L) && (item.direction == this.userPrefs.serverUserIDCode) && (!(transferInfo.getTransfer() instanceof MessengerFileReceiver));

      if (retry) {
        // The item is finished first so that startTransfer does not reject the repeat request as a
        // duplicate code.
        finishTransfer(item, TransferItem.STATE_FAILED);
        if (this.uiListener != null)
          this.uiListener.start(item, true, true, transferInfo.getPath());
        else
          startTransfer(item, true, true, transferInfo.getPath());
      } else {
        finishTransfer(item, TransferItem.STATE_FAILED);
        if (this.uiListener != null) {
          String str = LocaleUtils.getString("Resources/LocaleInfo", "File_transfer_failed3");
          // The message is chosen in order: error code 1 wins, then server downloads, then an
          // unready P2P engine, else the default text.
          if (transferInfo.getTransfer().getErrorCode() == 1)
            str = LocaleUtils.getString("Resources/LocaleInfo", "UnableToSaveFileReadOnlyWarning");
          else if ((item != null) && (item.direction == this.userPrefs.serverUserIDCode))
            str = LocaleUtils.getString("Resources/LocaleInfo", "File_transfer_failed_Server1");
          else if (this.p2pNotReady)
            str = LocaleUtils.getString("Resources/LocaleInfo", "File_transfer_failed4");
          OptionDialogPane.showDialogSimple(this.uiListener, str, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0, false);
        }
      }
    }
    else if (item != null) {
      if (this.uiListener == null) {
        item.close();
      }

      // Copying and server bookkeeping run on the thread pool, and TransferCompletion calls
      // finishTransfer afterwards.
      this.application.getThreadPool().invokeInBackground(new TransferCompletion(this, transferInfo, item));
    }
  }
}
