package com.dorritix.encoding;

import com.dorritix.net.Base64;

/**
 * Text form of binary data (Base64), as used for encrypted message text.
 */
public class TextCodec {

	/**
	 * lineSeparators is passed straight through to Base64.encodeToString.
	 */
	public static String encode(byte[] data, boolean lineSeparators) {
		return Base64.encodeToString(data, lineSeparators);
	}

	public static byte[] decode(String text) {
		return Base64.decodeString(text);
	}
}
