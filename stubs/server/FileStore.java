package server;

import app.message.Message;
import app.message.MessengerMessage;
import app.transfer.AbstractFileTransfer;
import app.transfer.TransferInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the program's file store (the file service 309375, UserPreferences.serverUserIDCode):
 * a user's request to keep a file on the server (command 93, TransferHeader.buildInfoHeader) is
 * answered with a file request (98, in the V3 header parseTransferMessage reads: proxied, resumable,
 * unencrypted), so the owner's AttachmentSaver sends the file through the messenger
 * (MessengerFileSender: the offer 96, then data blocks 253 acknowledged with 254, each block encrypted as
 * AbstractFileTransfer.initCiphers sets it up from the owner record's code). The file is kept
 * in the data folder's files/ under the attachment's code, and its FileAttachments row gets its
 * server stamp (the file's version stamp), which the owner reads back to end the upload. A user's
 * request for a stored file (98, FileTransferManager.startTransfer) is answered the same way the
 * other way round: an offer, then data blocks as the receiver's acknowledgements allow.
 */
final class FileStore {
	static final int STORE_REQUEST = 93;
	static final int FILE_REQUEST = 98;

	/** A file being received: its owner, attachment and size, where its bytes go, and the blocks' cipher. */
	private static final class Upload extends AbstractFileTransfer {
		final int user;
		final int attachment;
		final long size;
		final FileOutputStream out;
		long received;

		Upload(int user, int attachment, long size, File file, int record) throws IOException {
			this(user, attachment, size, new FileOutputStream(file));
			initCiphers(record, 0); // the transfer mode the file request names
		}

		private Upload(int user, int attachment, long size, FileOutputStream out) {
			super(null, new TransferInfo(attachment, user, "", null, 0L), out);
			this.user = user;
			this.attachment = attachment;
			this.size = size;
			this.out = out;
		}

		void write(byte[] block, int offset, int length) throws Exception {
			byte[] plain = decryptCipher.doFinal(block, offset, length);
			out.write(plain);
			received += plain.length;
		}

		public boolean isResumable() {
			return true;
		}
	}

	/** A stored file being sent: its receiver, token and bytes, the next block, and the blocks' cipher (none for mode 0). */
	private static final class Download extends AbstractFileTransfer {
		final int user;
		final int attachment;
		final String token;
		final byte[] data;
		int sent;
		int next = 1;

		Download(int user, int attachment, String token, byte[] data, int record, int mode) {
			super(null, new TransferInfo(attachment, user, token, null, 0L), (java.io.OutputStream) null);
			this.user = user;
			this.attachment = attachment;
			this.token = token;
			this.data = data;
			if (mode > 0)
				initCiphers(record, mode);
		}

		/** The next data block: a 3-byte length and the (encrypted) bytes, as MessengerFileSender writes it. */
		byte[] nextBlock() throws Exception {
			int length = Math.min(100000, data.length - sent);
			byte[] body = isEncrypted() ? encryptCipher.doFinal(data, sent, length) : java.util.Arrays.copyOfRange(data, sent, sent + length);
			sent += length;
			byte[] block = new byte[body.length + 3];
			block[0] = (byte) body.length;
			block[1] = (byte) (body.length >> 8);
			block[2] = (byte) (body.length >> 16);
			System.arraycopy(body, 0, block, 3, body.length);
			return block;
		}

		public boolean isResumable() {
			return false;
		}
	}

	private final StandInServer server;
	private final File dir;
	/** user and transfer token -> the file being received */
	private final Map<String, Upload> uploads = new ConcurrentHashMap<String, Upload>();
	/** user and transfer token -> the stored file being sent */
	private final Map<String, Download> downloads = new ConcurrentHashMap<String, Download>();
	/** attachment -> its owner record (the cipher's key), from the user's request */
	private final Map<Integer, Integer> records = new ConcurrentHashMap<Integer, Integer>();

	FileStore(StandInServer server, File dataDir) {
		this.server = server;
		dir = new File(dataDir, "files");
	}

	/** The stored copy of an attachment. */
	File fileOf(int attachment) {
		return new File(dir, Integer.toString(attachment));
	}

	/**
	 * A message a user sent to the file service; false for an acknowledgement of another transfer
	 * (one the stand-in relays between users).
	 */
	boolean handle(int user, MessengerMessage message, String text, byte[] payload) {
		if ((message.flags & 0x200) != 0)
			text = Message.decryptText(text, user, 0, 4);
		String[] f = text.split("\r", -1);
		if (message.cmd == StandInServer.FILE_ACK && !downloads.containsKey(user + "\r" + f[0]))
			return false;
		try {
			if (message.cmd == StandInServer.FILE_ACK && f.length > 1) {
				// token, last block received: send the blocks up to two ahead of it; -1 cancels
				Download download = downloads.get(user + "\r" + f[0]);
				int ack = Integer.parseInt(f[1].trim());
				if (ack < 0 || download.sent >= download.data.length && ack >= download.next - 1)
					downloads.remove(user + "\r" + f[0]);
				while (ack >= 0 && download.sent < download.data.length && download.next <= ack + 2) {
					byte[] block = download.nextBlock();
					String blockText = download.token + "\r" + download.next++ + "\r" + download.data.length + "\r" + download.attachment;
					MessengerMessage m = new MessengerMessage("", "", StandInServer.FILE_SERVICE, user, StandInServer.FILE_BLOB);
					m.flags |= 0x20;
					for (ClientSession s : server.findUser(user))
						s.deliver(blockText, m, block);
				}
			} else if (message.cmd == FILE_REQUEST && f.length > 6 && f[0].equals("V3")) {
				// V3, host, socket type / transfer mode / ..., table ref / owner / attachment, offset, speed, session
				int mode = f[2].split("\t").length > 1 ? f[2].split("\t")[1].charAt(0) - '0' : 0;
				int attachment = Integer.parseInt(f[3].split("\t")[2]);
				Object[] stored = server.getDatabase().storedFile(attachment);
				if (stored == null || !fileOf(attachment).isFile())
					return true;
				String token = "/ID" + f[6].trim() + "/" + attachment;
				downloads.put(user + "\r" + token, new Download(user, attachment, token,
						java.nio.file.Files.readAllBytes(fileOf(attachment).toPath()), (Integer) stored[1], mode));
				send(user, StandInServer.FILE_OFFER, "V1\r" + token + "\r" + stored[0] + "\r" + fileOf(attachment).length()
						+ "\rstandin\t0\r0\t" + mode + "\t2\r" + attachment);
			} else
			if (message.cmd == STORE_REQUEST && f.length > 3 && f[0].equals("V1")) {
				// V1, table ref / record / owner / attachment, file name, size, ...: ask the owner for the file
				String[] a = f[1].split("\t");
				records.put(Integer.valueOf(a[3]), Integer.valueOf(a[1]));
				send(user, FILE_REQUEST, "V3\rstandin\r0\t0\t2\t1\r" + a[0] + "\t" + a[2] + "\t" + a[3] + "\r0\r0\r0");
			} else if (message.cmd == StandInServer.FILE_OFFER && f.length > 6 && f[0].equals("V1")) {
				// V1, token, file name, size, host, socket type, attachment code
				dir.mkdirs();
				int attachment = Integer.parseInt(f[6].trim());
				Integer record = records.get(attachment);
				if (record == null)
					return true;
				uploads.put(user + "\r" + f[1], new Upload(user, attachment, Long.parseLong(f[3]), fileOf(attachment), record));
				send(user, StandInServer.FILE_ACK, f[1] + "\r0");
			} else if (message.cmd == StandInServer.FILE_BLOB && f.length > 1 && payload != null) {
				// token, sequence, total, transfer: the block is a 3-byte length and the data
				Upload upload = uploads.get(user + "\r" + f[0]);
				if (upload == null)
					return true;
				int length = (payload[0] & 0xff) | (payload[1] & 0xff) << 8 | (payload[2] & 0xff) << 16;
				upload.write(payload, 3, length);
				send(user, StandInServer.FILE_ACK, f[0] + "\r" + f[1]);
				if (upload.received >= upload.size) {
					uploads.remove(user + "\r" + f[0]);
					upload.out.close();
					server.getDatabase().fileStored(upload.user, upload.attachment);
				}
			}
		} catch (Exception e) {
			server.getDatabase().logServiceMessage(user, StandInServer.FILE_SERVICE, message.cmd, "failed: " + e);
		}
		return true;
	}

	private void send(int user, int cmd, String text) {
		for (ClientSession s : server.findUser(user))
			s.deliver(text, new MessengerMessage("", "", StandInServer.FILE_SERVICE, user, cmd), null);
	}
}
