/*
 * Converts between bytes and Base64 text using the standard alphabet and '=' padding, in char,
 * byte and String forms. The encoders turn each three input bytes into four alphabet characters,
 * optionally add CRLF after each 76 output characters, then pad the final one or two bytes. The
 * tolerant decoders skip characters outside the alphabet and size their output from the count of
 * valid ones. The fast decoders trim junk only at both ends and assume CRLF breaks at the fixed
 * 76-character spacing. All decoders look up the shared DECODE_TABLE built once at class load.
 */
package com.dorritix.net;

import java.util.Arrays;

public class Base64 {
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	/**
	 * Maps a character code to its six-bit value, or -1 for characters outside the alphabet; the
	 * char-based decoders index it with the raw char, so their input chars must be below 256.
	 */
	private static final int[] DECODE_TABLE = new int[256];

	static {
		Arrays.fill(DECODE_TABLE, -1);

		int i = 0;

		for (int j = ALPHABET.length; i < j; i++)
			DECODE_TABLE[ALPHABET[i]] = i;

		// '=' maps to 0 so padding counts as a valid character in length checks and adds zero bits
		// when decoded.
		DECODE_TABLE['='] = 0;
	}

	/**
	 * Encodes to Base64 characters; with lineSeparators set, a CRLF is inserted
	 * after every 76 characters.
	 */
	public static final char[] encode(byte data[], boolean lineSeparators) {
		int len = data != null ? data.length : 0;

		if (len == 0)
			return new char[0];

		// Example: 5 bytes give evenLen 3 and charCount (4/3 + 1) * 4 = 8. With separators, two
		// characters are reserved per full 76 beyond the first, so 76 characters need none and 77
		// need one CRLF.
		int evenLen = len / 3 * 3;
		int charCount = (len - 1) / 3 + 1 << 2;
		int outLen = charCount + (lineSeparators ? (charCount - 1) / 76 << 1 : 0);
		char out[] = new char[outLen];
		int src = 0;
		int dst = 0;
		int groups = 0;

		while (src < evenLen) {
			int bits = (data[src++] & 0xff) << 16 | (data[src++] & 0xff) << 8 | data[src++] & 0xff;
			out[dst++] = ALPHABET[bits >>> 18 & 0x3f];
			out[dst++] = ALPHABET[bits >>> 12 & 0x3f];
			out[dst++] = ALPHABET[bits >>> 6 & 0x3f];
			out[dst++] = ALPHABET[bits & 0x3f];

			// Nineteen groups make 76 characters. The dst bound keeps a CRLF off the very end: 57
			// input bytes fill exactly one 76-character line and get no break.
			if (lineSeparators && ++groups == 19 && dst < outLen - 2) {
				out[dst++] = '\r';
				out[dst++] = '\n';
				groups = 0;
			}
		}

		int left = len - evenLen;

		if (left > 0) {
			// The one or two leftover bytes are packed so that tail >> 12 is the first six bits;
			// the single byte 0x4D yields "TQ==". They go to the fixed last four slots because any
			// CRLF precedes them.
			int tail = (data[evenLen] & 0xff) << 10 | (left != 2 ? 0 : (data[len - 1] & 0xff) << 2);
			out[outLen - 4] = ALPHABET[tail >> 12];
			out[outLen - 3] = ALPHABET[tail >>> 6 & 0x3f];
			out[outLen - 2] = left != 2 ? '=' : ALPHABET[tail & 0x3f];
			out[outLen - 1] = '=';
		}

		return out;
	}

	/**
	 * Decodes Base64 characters, skipping characters outside the alphabet.
	 * Returns null if the number of valid characters is not a multiple of four.
	 */
	public static final byte[] decode(char chars[]) {
		int len;
		len = chars != null ? chars.length : 0;

		if (len == 0)
			return new byte[0];

		int invalid = 0;

		// '=' counts as valid, so the number of valid characters including padding must be a
		// multiple of four.
		for (int k = 0; k < len; k++)
			if (DECODE_TABLE[chars[k]] < 0)
				invalid++;

		if ((len - invalid) % 4 != 0)
			return null;

		int padding = 0;

		// Walks back from the end across characters whose table value is 0 or less and counts the
		// '=' among them; the pos > 1 bound never looks at the first character.
		for (int pos = len; pos > 1 && DECODE_TABLE[chars[--pos]] <= 0;)
			if (chars[pos] == '=')
				padding++;

		// Six bits per valid character, less the padding bytes: "TQ==" has 4 valid characters, and
		// 24 bits give 3 bytes, minus 2 padding leaves 1.
		int outLen = ((len - invalid) * 6 >> 3) - padding;
		byte out[] = new byte[outLen];
		int src = 0;

		for (int dst = 0; dst < outLen;) {
			int bits = 0;

			for (int n = 0; n < 4; n++) {
				int value = DECODE_TABLE[chars[src++]];

				// Invalid characters are skipped by undoing the counter, so each group collects
				// four valid characters wherever the junk sits.
				if (value >= 0)
					bits |= value << 18 - n * 6;
				else
					n--;
			}

			out[dst++] = (byte) (bits >> 16);

			// The last group may yield only one or two bytes; stopping at outLen keeps padding
			// bits out of the result.
			if (dst < outLen) {
				out[dst++] = (byte) (bits >> 8);

				if (dst < outLen)
					out[dst++] = (byte) bits;
			}
		}

		return out;
	}

	/**
	 * Decodes Base64 characters that contain no illegal characters apart from
	 * leading and trailing ones and optional CRLF line breaks every 76
	 * characters.
	 */
	public static final byte[] decodeFast(char chars[]) {
		int len = chars.length;

		if (len == 0)
			return new byte[0];

		int start;

		// Only leading and trailing junk is trimmed; the loop bounds leave start and end inside
		// the array.
		for (start = 0; start < len - 1 && DECODE_TABLE[chars[start]] < 0; start++)
			;

		int end;

		for (end = len - 1; end > 0 && DECODE_TABLE[chars[end]] < 0; end--)
			;

		// Padding is read from the last one or two characters before any trailing junk.
		int padding = chars[end] != '=' ? 0 : chars[end - 1] != '=' ? 1 : 2;
		int count = (end - start) + 1;
		// Line breaks are assumed only when index 76 holds '\r'. Each 78-character line accounts
		// for one break, doubled to count both characters. Example: 114 bytes encode to 152
		// characters plus one CRLF, so count is 154, 154 / 78 = 1, separators is 2, and outLen is
		// 152 * 6 / 8 = 114.
		int separators = len <= 76 ? 0 : chars[76] != '\r' ? 0 : count / 78;
		separators <<= 1;
		int outLen = ((count - separators) * 6 >> 3) - padding;
		byte out[] = new byte[outLen];
		int dst = 0;
		int groups = 0;
		int evenLen = outLen / 3 * 3;

		while (dst < evenLen) {
			int bits = DECODE_TABLE[chars[start++]] << 18 | DECODE_TABLE[chars[start++]] << 12 | DECODE_TABLE[chars[start++]] << 6
					| DECODE_TABLE[chars[start++]];
			out[dst++] = (byte) (bits >> 16);
			out[dst++] = (byte) (bits >> 8);
			out[dst++] = (byte) bits;

			// Steps over the CRLF after every 19 groups, matching the encoder's layout.
			if (separators > 0 && ++groups == 19) {
				start += 2;
				groups = 0;
			}
		}

		if (dst < outLen) {
			int bits = 0;
			int n = 0;

			// The final partial group reads the remaining data characters up to the padding,
			// left-aligned from bit 18, then emits the one or two bytes still owed.
			while (start <= end - padding) {
				bits |= DECODE_TABLE[chars[start++]] << 18 - n++ * 6;
			}

			for (int shift = 16; dst < outLen; shift -= 8)
				out[dst++] = (byte) (bits >> shift);
		}

		return out;
	}

	/**
	 * Follows the same layout steps as encode, storing each output character as one byte.
	 */
	public static final byte[] encodeToBytes(byte data[], boolean lineSeparators) {
		int len = data != null ? data.length : 0;

		if (len == 0)
			return new byte[0];

		int evenLen = len / 3 * 3;
		int charCount = (len - 1) / 3 + 1 << 2;
		int outLen = charCount + (lineSeparators ? (charCount - 1) / 76 << 1 : 0);
		byte out[] = new byte[outLen];
		int src = 0;
		int dst = 0;
		int groups = 0;

		while (src < evenLen) {
			int bits = (data[src++] & 0xff) << 16 | (data[src++] & 0xff) << 8 | data[src++] & 0xff;
			out[dst++] = (byte) ALPHABET[bits >>> 18 & 0x3f];
			out[dst++] = (byte) ALPHABET[bits >>> 12 & 0x3f];
			out[dst++] = (byte) ALPHABET[bits >>> 6 & 0x3f];
			out[dst++] = (byte) ALPHABET[bits & 0x3f];

			if (lineSeparators && ++groups == 19 && dst < outLen - 2) {
				out[dst++] = 13;
				out[dst++] = 10;
				groups = 0;
			}
		}

		int left = len - evenLen;

		if (left > 0) {
			int tail = (data[evenLen] & 0xff) << 10 | (left != 2 ? 0 : (data[len - 1] & 0xff) << 2);
			out[outLen - 4] = (byte) ALPHABET[tail >> 12];
			out[outLen - 3] = (byte) ALPHABET[tail >>> 6 & 0x3f];
			out[outLen - 2] = left != 2 ? (byte) 61 : (byte) ALPHABET[tail & 0x3f];
			out[outLen - 1] = 61;
		}

		return out;
	}

	public static final byte[] decodeBytes(byte data[]) {
		int len = data.length;
		int invalid = 0;

		// Bytes are masked to 0–255 before lookup because Java bytes are signed; empty input
		// passes the multiple-of-four check and yields an empty array.
		for (int k = 0; k < len; k++)
			if (DECODE_TABLE[data[k] & 0xff] < 0)
				invalid++;

		if ((len - invalid) % 4 != 0)
			return null;

		int padding = 0;

		for (int pos = len; pos > 1 && DECODE_TABLE[data[--pos] & 0xff] <= 0;)
			if (data[pos] == 61)
				padding++;

		int outLen = ((len - invalid) * 6 >> 3) - padding;
		byte out[] = new byte[outLen];
		int src = 0;

		for (int dst = 0; dst < outLen;) {
			int bits = 0;

			for (int n = 0; n < 4; n++) {
				int value = DECODE_TABLE[data[src++] & 0xff];

				if (value >= 0)
					bits |= value << 18 - n * 6;
				else
					n--;
			}

			out[dst++] = (byte) (bits >> 16);

			if (dst < outLen) {
				out[dst++] = (byte) (bits >> 8);

				if (dst < outLen)
					out[dst++] = (byte) bits;
			}
		}

		return out;
	}

	/**
	 * Byte-array counterpart of decodeFast, with the same assumption about a line break at index
	 * 76.
	 */
	public static final byte[] decodeFastBytes(byte data[]) {
		int len = data.length;

		if (len == 0)
			return new byte[0];

		int start;

		for (start = 0; start < len - 1 && DECODE_TABLE[data[start] & 0xff] < 0; start++)
			;

		int end;

		for (end = len - 1; end > 0 && DECODE_TABLE[data[end] & 0xff] < 0; end--)
			;

		int padding = data[end] != 61 ? 0 : data[end - 1] != 61 ? 1 : 2;
		int count = (end - start) + 1;
		int separators = len <= 76 ? 0 : data[76] != 13 ? 0 : count / 78;
		separators <<= 1;
		int outLen = ((count - separators) * 6 >> 3) - padding;
		byte out[] = new byte[outLen];
		int dst = 0;
		int groups = 0;
		int evenLen = outLen / 3 * 3;

		while (dst < evenLen) {
			int bits = DECODE_TABLE[data[start++]] << 18 | DECODE_TABLE[data[start++]] << 12 | DECODE_TABLE[data[start++]] << 6
					| DECODE_TABLE[data[start++]];
			out[dst++] = (byte) (bits >> 16);
			out[dst++] = (byte) (bits >> 8);
			out[dst++] = (byte) bits;

			if (separators > 0 && ++groups == 19) {
				start += 2;
				groups = 0;
			}
		}

		if (dst < outLen) {
			int bits = 0;
			int n = 0;

			while (start <= end - padding) {
				bits |= DECODE_TABLE[data[start++]] << 18 - n++ * 6;
			}

			for (int shift = 16; dst < outLen; shift -= 8)
				out[dst++] = (byte) (bits >> shift);
		}

		return out;
	}

	public static final String encodeToString(byte data[], boolean lineSeparators) {
		return new String(encode(data, lineSeparators));
	}

	/**
	 * String counterpart of decode, with the same skipping of non-alphabet characters and the same
	 * padding count.
	 */
	public static final byte[] decodeString(String encoded) {
		int len = encoded != null ? encoded.length() : 0;

		if (len == 0)
			return new byte[0];

		int invalid = 0;

		for (int k = 0; k < len; k++)
			if (DECODE_TABLE[encoded.charAt(k)] < 0)
				invalid++;

		int padding = 0;

		for (int pos = len; pos > 1 && DECODE_TABLE[encoded.charAt(--pos)] <= 0;)
			if (encoded.charAt(pos) == '=')
				padding++;

		int outLen = ((len - invalid) * 6 >> 3) - padding;
		byte out[] = new byte[outLen];
		int src = 0;

		for (int dst = 0; dst < outLen;) {
			int bits = 0;

			for (int n = 0; n < 4; n++) {
				int value = DECODE_TABLE[encoded.charAt(src++)];

				if (value >= 0)
					bits |= value << 18 - n * 6;
				else
					n--;
			}

			out[dst++] = (byte) (bits >> 16);

			if (dst < outLen) {
				out[dst++] = (byte) (bits >> 8);

				if (dst < outLen)
					out[dst++] = (byte) bits;
			}
		}

		return out;
	}

	/**
	 * String counterpart of decodeFast, reading characters with charAt.
	 */
	public static final byte[] decodeFastString(String encoded) {
		int len = encoded.length();

		if (len == 0)
			return new byte[0];

		int start;

		for (start = 0; start < len - 1 && DECODE_TABLE[encoded.charAt(start) & 0xff] < 0; start++)
			;

		int end;

		for (end = len - 1; end > 0 && DECODE_TABLE[encoded.charAt(end) & 0xff] < 0; end--)
			;

		int padding = encoded.charAt(end) != '=' ? 0 : encoded.charAt(end - 1) != '=' ? 1 : 2;
		int count = (end - start) + 1;
		int separators = len <= 76 ? 0 : encoded.charAt(76) != '\r' ? 0 : count / 78;
		separators <<= 1;
		int outLen = ((count - separators) * 6 >> 3) - padding;
		byte out[] = new byte[outLen];
		int dst = 0;
		int groups = 0;
		int evenLen = outLen / 3 * 3;

		while (dst < evenLen) {
			int bits = DECODE_TABLE[encoded.charAt(start++)] << 18 | DECODE_TABLE[encoded.charAt(start++)] << 12 | DECODE_TABLE[encoded.charAt(start++)] << 6
					| DECODE_TABLE[encoded.charAt(start++)];
			out[dst++] = (byte) (bits >> 16);
			out[dst++] = (byte) (bits >> 8);
			out[dst++] = (byte) bits;

			if (separators > 0 && ++groups == 19) {
				start += 2;
				groups = 0;
			}
		}

		if (dst < outLen) {
			int bits = 0;
			int n = 0;

			while (start <= end - padding) {
				bits |= DECODE_TABLE[encoded.charAt(start++)] << 18 - n++ * 6;
			}

			for (int shift = 16; dst < outLen; shift -= 8)
				out[dst++] = (byte) (bits >> shift);
		}

		return out;
	}

}
