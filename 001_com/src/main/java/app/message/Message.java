/*
 * Base for wire records, plus per-user encryption helpers for text and blobs. serialize, getSize
 * and readFromLimit return 0 here for subclasses to override, and readFrom passes version 100 to
 * readFromLimit. Each helper builds a key id from the user code's low byte with makeKeyId. With
 * FLAG_ENCRYPTED it uses AES keyed by NetworkUtils.deriveKey; otherwise, or when AES fails, it
 * uses Cipher2 with the same id. AES output carries a V01 text prefix or a 0x00 0x01 blob header.
 */
package app.message;

import app.chat.ByteCodec;
import app.crypto.Cipher2;
import com.dorritix.utils.NetworkUtils;
import com.dorritix.utils.UVCLogger;

import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Message {
	public boolean loaded = false;
	public static final int FLAG_ENCODED = 1;
	public static final int FLAG_ENCRYPTED = 2;
	public static final int FLAG_COMPRESSED = 4;
	public static final int FLAG_BINARY = 128;


	public int getMessageVersion() {
		return 0;
	}

	public int serialize(byte[] data, int offset) {
		return 0;
	}

	public int getSize() {
		return 0;
	}

	public int readFromLimit(ByteCodec sockAdapter, int messageVersion) throws IOException {
		return 0;
	}

	public int readFrom(ByteCodec sockAdapter) throws IOException {
		return readFromLimit(sockAdapter, 100);
	}
	
	// key id is "UVC" followed by the low byte in hex, zero-padded to 8 characters
	private static byte[] makeKeyId(int value) {
		StringBuilder builder = new StringBuilder("UVC");
		builder.append(Integer.toHexString(value & 0xFF).toUpperCase());
		// Example: value 0x0A gives "UVCA", a 0 at index 3 makes "UVC0A", and zeros added at index
		// 5 reach "UVC0A000"; 0x10A yields the same id.
		if (builder.length() == 4)
			builder.insert(3, '0');
		while (builder.length() < 8)
			builder.insert(5, '0');
		try {
			return builder.toString().getBytes("US-ASCII");
		}
		catch (Throwable _et) {
		}
		return builder.toString().getBytes();
	}
	
	public static String encryptText(String text, int userCode, int userCode2, int flags) {
		// The text is sized and written by ByteCodec, plain or encoded per FLAG_ENCODED, encrypted
		// with the provider's default AES transformation, then text-encoded behind the V01 prefix.
		if ((flags & FLAG_ENCRYPTED) > 0) {
			try {
				SecretKeySpec key = new SecretKeySpec(NetworkUtils.deriveKey(makeKeyId(userCode)), "AES");
				Cipher cipher = Cipher.getInstance("AES");
				cipher.init(Cipher.ENCRYPT_MODE, key);
				byte[] buffer = new byte[ByteCodec.stringSize(text, (flags & FLAG_ENCODED) > 0)];
				if ((flags & FLAG_ENCODED) > 0)
					ByteCodec.writeEncodedText(buffer, 0, text);
				else
					ByteCodec.writeString(buffer, 0, text);
				byte[] encryptedBuffer = cipher.doFinal(buffer);
				return "V01"+com.dorritix.encoding.TextCodec.encode(encryptedBuffer, false);
			}
			catch (Throwable t) {
				// After any failure the method falls through to Cipher2, so that result has no V01
				// prefix.
				UVCLogger.logException(t, "encryptMessage failed: "+t, false);
			}
		}
		Cipher2 cipher2 = new Cipher2();
		byte[] buffer;
		try {
			buffer = text.getBytes("UTF-8");
		}
		catch (Throwable _et) {
			buffer = text.getBytes();
		}
		cipher2.setEncryptKey(makeKeyId(userCode));
		return cipher2.encryptToString(buffer);
	}
	
	public static byte[] encryptBlob(byte[] buffer, int userCode, int userCode2, int flags) {
		if ((flags & FLAG_ENCRYPTED) > 0) {
			try {
				SecretKeySpec key = new SecretKeySpec(NetworkUtils.deriveKey(makeKeyId(userCode)), "AES");
				Cipher cipher = Cipher.getInstance("AES");
				cipher.init(Cipher.ENCRYPT_MODE, key);
				// Two leading bytes are reserved for the 0x00 0x01 header that decryptBlob tests
				// when choosing AES.
				byte[] encryptedBuffer = new byte[2+cipher.getOutputSize(buffer.length)];
				cipher.doFinal(buffer, 0, buffer.length, encryptedBuffer, 2);
				encryptedBuffer[0] = (byte)0;
				encryptedBuffer[1] = (byte)0x01;

				return encryptedBuffer;
			}
			catch (Throwable t) {
				UVCLogger.logException(t, "encryptBlob failed: "+t, false);
			}
		}
		Cipher2 cipher2 = new Cipher2();

		cipher2.setEncryptKey(makeKeyId(userCode));
		// dst has 32 bytes beyond the input; only the len bytes Cipher2 reports are copied out.
		byte[] dst = new byte[buffer.length+32];
		int len = cipher2.encrypt(buffer, dst, buffer.length);
		byte[] encryptedBuffer = new byte[len];
		System.arraycopy(dst, 0, encryptedBuffer, 0, len);
		return encryptedBuffer;
	}
	
	public static String decryptText(String text, int userCode, int userCode2, int flags) {
		// AES is chosen for FLAG_ENCRYPTED, or when flags is exactly 128 and the text starts with
		// V01; anything else goes straight to Cipher2.
		if (((flags & FLAG_ENCRYPTED) > 0) || ((flags == 128) && text.startsWith("V01"))) {
			try {
				SecretKeySpec key = new SecretKeySpec(NetworkUtils.deriveKey(makeKeyId(userCode)), "AES");
				Cipher cipher = Cipher.getInstance("AES");
				cipher.init(Cipher.DECRYPT_MODE, key);
				return ByteCodec.getString(cipher.doFinal(com.dorritix.encoding.TextCodec.decode(text.substring(3))), 0);
			}
			catch (Throwable f) {
				UVCLogger.logException(f, "decryptMessage for user: "+userCode+" failed: "+f, false);
				// Prefixed text that fails AES returns a fixed error string; unprefixed text falls
				// through to Cipher2.
				if (text.startsWith("V01"))
					return "<<<UVC failed decrypting message: Make sure you're running Java 1.4.2 or higher>>>";
			}
		}
		Cipher2 cipher2 = new Cipher2();
		byte[] src;
		try {
			src = text.getBytes("US-ASCII");
		}
		catch (Throwable _et) {
			src = text.getBytes();
		}
		byte[] dst = new byte[src.length+32];
		try {
			cipher2.setDecryptKey(makeKeyId(userCode));
			cipher2.decryptString(src, dst, false);
		}
		catch (Throwable _et) {
			// Any Cipher2 failure yields an empty string.
			return "";
		}
		
		// The plain length comes from Cipher2.getTextLength on the larger dst buffer; those bytes
		// decode as UTF-8, falling back to the platform charset.
		int len = Cipher2.getTextLength(dst);
		try {
			return new String(dst, 0, len, "UTF-8");
		}
		catch (Throwable _et) {
		}
		return new String(dst, 0, len);
	}
	
	public static byte[] decryptBlob(byte[] src, int userCode, int userCode2, int flags) {
		// With flags exactly 128 the first two bytes are read, so src then needs at least two.
		// Whenever AES runs, those two header bytes are skipped without further checking.
		if (((flags & FLAG_ENCRYPTED) > 0) || ((flags == 128) && (src[0]==(byte)0x00) && (src[1]==(byte)0x01))) {
			try {
				SecretKeySpec key = new SecretKeySpec(NetworkUtils.deriveKey(makeKeyId(userCode)), "AES");
				Cipher cipher = Cipher.getInstance("AES");
				cipher.init(Cipher.DECRYPT_MODE, key);
				return cipher.doFinal(src, 2, src.length-2);
			}
			catch (Throwable t) {
				UVCLogger.logException(t, "decryptBlob failed: "+t, false);
			}
		}
		Cipher2 cipher2 = new Cipher2();
		byte[] dst = new byte[src.length+32];
		cipher2.setDecryptKey(makeKeyId(userCode));
		int len = cipher2.decrypt(src, dst, src.length);
		byte[] decryptedBuffer = new byte[len];
		System.arraycopy(dst, 0, decryptedBuffer, 0, len);
		return decryptedBuffer;
	}
}
