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
 * server stamp (the file's version stamp), which the owner reads back to end the upload.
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

	private final StandInServer server;
	private final File dir;
	/** user and transfer token -> the file being received */
	private final Map<String, Upload> uploads = new ConcurrentHashMap<String, Upload>();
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

	/** A message a user sent to the file service. */
	void handle(int user, MessengerMessage message, String text, byte[] payload) {
		if ((message.flags & 0x200) != 0)
			text = Message.decryptText(text, user, 0, 4);
		String[] f = text.split("\r", -1);
		try {
			if (message.cmd == STORE_REQUEST && f.length > 3 && f[0].equals("V1")) {
				// V1, table ref / record / owner / attachment, description, size, ...: ask the owner for the file
				String[] a = f[1].split("\t");
				records.put(Integer.valueOf(a[3]), Integer.valueOf(a[1]));
				send(user, FILE_REQUEST, "V3\rstandin\r0\t0\t2\t1\r" + a[0] + "\t" + a[2] + "\t" + a[3] + "\r0\r0\r0");
			} else if (message.cmd == StandInServer.FILE_OFFER && f.length > 6 && f[0].equals("V1")) {
				// V1, token, file name, size, host, socket type, attachment code
				dir.mkdirs();
				int attachment = Integer.parseInt(f[6].trim());
				Integer record = records.get(attachment);
				if (record == null)
					return;
				uploads.put(user + "\r" + f[1], new Upload(user, attachment, Long.parseLong(f[3]), fileOf(attachment), record));
				send(user, StandInServer.FILE_ACK, f[1] + "\r0");
			} else if (message.cmd == StandInServer.FILE_BLOB && f.length > 1 && payload != null) {
				// token, sequence, total, transfer: the block is a 3-byte length and the data
				Upload upload = uploads.get(user + "\r" + f[0]);
				if (upload == null)
					return;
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
	}

	private void send(int user, int cmd, String text) {
		for (ClientSession s : server.findUser(user))
			s.deliver(text, new MessengerMessage("", "", StandInServer.FILE_SERVICE, user, cmd), null);
	}
}
