package app.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric cipher with an 8-byte key, used for the login name, the auto sign-in
 * password, the offline password and encrypted record-set payloads.
 * <p>
 * Blocks are 8 bytes (DES, ECB); the plain data is padded with zero bytes up to a
 * whole block, so after decryption the plain length of a text is the position of
 * its first zero byte. The text form of encrypted data is upper-case hex.
 */
public class Cipher2 {
	private static final int BLOCK = 8;
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private SecretKeySpec key;

	public Cipher2() {
		setKey("00000000".getBytes());
	}

	public void setKey(byte[] keyBytes) {
		byte[] k = new byte[BLOCK];
		// Keys shorter than 8 bytes are filled with zero bytes, and longer keys are cut to their
		// first 8 bytes.
		System.arraycopy(keyBytes, 0, k, 0, Math.min(BLOCK, keyBytes.length));
		key = new SecretKeySpec(k, "DES");
	}

	public void setEncryptKey(byte[] keyBytes) {
		setKey(keyBytes);
	}

	public void setDecryptKey(byte[] keyBytes) {
		setKey(keyBytes);
	}

	public void initEncrypt(byte[] keyBytes) {
		setKey(keyBytes);
	}

	public void initDecrypt(byte[] keyBytes) {
		setKey(keyBytes);
	}

	private byte[] run(int mode, byte[] src, int len) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(mode, key);
			return cipher.doFinal(src, 0, len);
		} catch (Exception e) {
			throw new IllegalStateException("Cipher2: " + e, e);
		}
	}

	/**
	 * Encrypts len bytes of src into dst (zero padded to whole blocks).
	 * @return the number of bytes written to dst
	 */
	public int encrypt(byte[] src, byte[] dst, int len) {
		// Rounds len up to a whole block, e.g. 13 -> 16, 16 -> 16 and 0 -> 0. dst must hold the
		// padded length, not len.
		int padded = (len + BLOCK - 1) / BLOCK * BLOCK;
		byte[] plain = new byte[padded];
		System.arraycopy(src, 0, plain, 0, len);
		byte[] out = run(Cipher.ENCRYPT_MODE, plain, padded);
		System.arraycopy(out, 0, dst, 0, out.length);
		return out.length;
	}

	/**
	 * Decrypts len bytes of src (whole blocks; a partial last block is dropped) into dst.
	 * @return the number of bytes written to dst
	 */
	public int decrypt(byte[] src, byte[] dst, int len) {
		// Only whole blocks are decrypted, e.g. len 20 -> 16, so the last 4 bytes are ignored.
		int whole = len / BLOCK * BLOCK;
		byte[] out = run(Cipher.DECRYPT_MODE, src, whole);
		System.arraycopy(out, 0, dst, 0, out.length);
		return out.length;
	}

	public int process(byte[] src, byte[] dst, int len) {
		return decrypt(src, dst, len);
	}

	/** Encrypts the bytes and returns the text form. */
	public String encrypt(byte[] src) {
		// One spare block leaves room for the zero padding, so dst always fits the padded output.
		byte[] dst = new byte[src.length + BLOCK];
		int len = encrypt(src, dst, src.length);
		StringBuilder sb = new StringBuilder(len * 2);
		for (int i = 0; i < len; i++) {
			// Two hex digits per byte, high nibble first. The mask drops the sign extension of
			// negative bytes.
			sb.append(HEX[(dst[i] >> 4) & 15]).append(HEX[dst[i] & 15]);
		}
		return sb.toString();
	}

	public String encryptToString(byte[] src) {
		return encrypt(src);
	}

	/**
	 * With encrypt set, writes the text form of the encrypted src into dst; otherwise src is
	 * a text form (ASCII hex) and its plain bytes are written to dst.
	 * @return the number of bytes written to dst
	 */
	public int transform(byte[] src, byte[] dst, boolean encrypt) {
		if (encrypt) {
			byte[] text;
			try {
				text = encrypt(src).getBytes("US-ASCII");
			} catch (java.io.UnsupportedEncodingException e) {
				text = encrypt(src).getBytes();
			}
			System.arraycopy(text, 0, dst, 0, text.length);
			return text.length;
		}
		// Two hex characters make one byte, so an odd trailing character is ignored.
		int n = src.length / 2;
		byte[] raw = new byte[n];
		for (int i = 0; i < n; i++) {
			raw[i] = (byte) (Character.digit(src[2 * i], 16) << 4 | Character.digit(src[2 * i + 1], 16));
		}
		return decrypt(raw, dst, n);
	}

	public int decryptString(byte[] src, byte[] dst, boolean encrypt) {
		return transform(src, dst, encrypt);
	}

	/** The length of the plain text in a decrypted buffer: up to its first zero byte. */
	public static int getPlainLength(byte[] buffer) {
		// A zero byte inside the plain text itself also ends it here, so such texts come back
		// shortened.
		for (int i = 0; i < buffer.length; i++) {
			if (buffer[i] == 0) {
				return i;
			}
		}
		return buffer.length;
	}

	public static int getTextLength(byte[] buffer) {
		return getPlainLength(buffer);
	}

	public static int unpaddedLength(byte[] buffer) {
		return getPlainLength(buffer);
	}
}
