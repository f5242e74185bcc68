package app.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class Cipher2Test {

	/** Text form (login name, stored passwords) and binary form (auto sign-in, blobs) decrypt back under the same key only. */
	@Test
	public void decryptsUnderTheSameKeyOnly() throws Exception {
		byte[] plain = "tester\u00e9!".getBytes("UTF-8");
		Cipher2 cipher = new Cipher2();
		// The key is 8 ASCII bytes in the same form RemoteProcedureTest builds from the server
		// clock.
		cipher.setKey("UVC 3A1C".getBytes("US-ASCII"));
		String text = cipher.encrypt(plain);
		assertEquals(32, text.length()); // 9 bytes -> two 8-byte blocks, hex

		Cipher2 reader = new Cipher2();
		reader.setDecryptKey("UVC 3A1C".getBytes("US-ASCII"));
		// The output buffer is larger than needed; getPlainLength gives the real text length.
		byte[] out = new byte[text.length() + 32];
		reader.transform(text.getBytes("US-ASCII"), out, false);
		assertEquals("tester\u00e9!", new String(out, 0, Cipher2.getPlainLength(out), "UTF-8"));

		// A key that differs in one character must not give back the plain text.
		reader.setDecryptKey("UVC 3A1D".getBytes("US-ASCII"));
		out = new byte[text.length() + 32];
		reader.transform(text.getBytes("US-ASCII"), out, false);
		assertFalse("tester\u00e9!".equals(new String(out, 0, Cipher2.getPlainLength(out), "UTF-8")));

		byte[] dst = new byte[plain.length + 32];
		// The binary form returns the padded length: 9 bytes become 16.
		int len = cipher.encrypt(plain, dst, plain.length);
		assertEquals(16, len);
		byte[] back = new byte[len];
		cipher.decrypt(dst, back, len);
		// unpaddedLength drops the padding the binary form added, giving back 9 bytes.
		byte[] unpadded = new byte[Cipher2.unpaddedLength(back)];
		System.arraycopy(back, 0, unpadded, 0, unpadded.length);
		assertArrayEquals(plain, unpadded);
	}
}
