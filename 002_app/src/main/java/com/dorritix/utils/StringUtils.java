package com.dorritix.utils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Various string utilities.
 */
public class StringUtils {

  /**
   * Public and mutable; encodeQuotedPrintable compares bytes against entries 0 to 4.
   */
  public static char[] specialChars = { ',', ';', ':', '"', '\\' };

  /**
   * Splits a string according to some separator
   * 
   * @param orig
   *          Original string to split.
   * @param sep
   *          Separator character.
   * @return Array strings. An empty array is returned when orig input is
   *         null or empty.
   */
  public static String[] split(String orig, char sep) {
    if (orig == null || orig.length() == 0) {
      return new String[0];
    }
    ArrayList chunks = new ArrayList();
    int start = 0;
    int stop = orig.indexOf(sep);
    while (stop != -1) {
      // Adjacent separators produce empty pieces, so "a,,b" split on ',' gives "a", "", "b". Only
      // null and "" give no pieces at all.
      chunks.add(orig.substring(start, stop));
      start = stop + 1;
      stop = orig.indexOf(sep, start);
    }
    // The tail after the last separator is always added, so n separators give n + 1 pieces, and a
    // trailing separator ends the array with "".
    chunks.add(orig.substring(start));
    String[] strs = new String[chunks.size()];
    chunks.toArray(strs);
    return strs;
  }

  /**
   * Replace all occurances of a substring. The pattern is taken literally,
   * not as a regular expression.
   * 
   * @param orig
   *          Original string.
   * @param pattern
   *          Substring to be replaced.
   * @param replacement
   *          Replacement substring.
   * @return New string with patches made.
   */
  public static String replaceAll(String orig, String pattern,
      String replacement) {
    if (orig == null) {
      return null;
    } else if (pattern == null || pattern.length() == 0
        || pattern.equals(replacement)) {
      return orig;
    }

    int idx = orig.indexOf(pattern);
    if (idx == -1) {
      return orig;
    }
    StringBuilder buff = new StringBuilder(orig);
    while (idx != -1) {
      buff.replace(idx, idx + pattern.length(), replacement);
      // The search resumes after the inserted text, so a replacement that contains the pattern is
      // not matched again: replacing "a" with "aa" turns "aa" into "aaaa".
      idx = buff.indexOf(pattern, idx + replacement.length());
    }
    return buff.toString();
  }

  /**
   * Computes the MD5 digest of a byte buffer, formats result as hex.
   * 
   * @param in
   *          Input bytes
   * @param off
   *          Offset into input bytes.
   * @param len
   *          Number of input bytes.
   * @param mask
   *          Mask to apply to the bytes prior to digest.
   * @return Digest in hex format, or empty string on error.
   */
  public static String digestMd5Hex(byte[] in, int off, int len, byte[] mask) {

    // Compute hash of string
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      // The mask repeats over the input: a 2-byte mask over 5 bytes uses mask indices 0, 1, 0, 1,
      // 0.
      if (mask != null) {
        // XOR the input with the repeating mask first
        byte[] buff = new byte[len];
        // An empty mask fails on its first index, and the catch below turns that into "".
        for (int j = 0, i = 0; i < len; ++i) {
          buff[i] = (byte) (in[off + i] ^ mask[j++]);
          if (j >= mask.length) {
            j = 0;
          }
        }
        md.update(buff);
      } else {
        md.update(in, off, len);
      }

      // Format the digest as hex
      byte[] digest = md.digest();
      StringBuilder hash = new StringBuilder();
      for (int i = 0; i < digest.length; ++i) {
        // The & 0xFF makes the byte unsigned, and the zero padding keeps each byte at two digits,
        // so the result is 32 lowercase hex characters.
        String hex = Integer.toHexString(digest[i] & 0xFF);
        if (hex.length() == 1) {
          hash.append('0');
        }
        hash.append(hex);
      }
      return hash.toString();
    } catch (Throwable thr) {
      // Any failure, including offsets outside the array, yields "" rather than an exception.
      return "";
    }
  }

  /**
   * Encode a string of characters in some charset into a byte representation.
   * 
   * @param chars
   *          Input characters to encode.
   * @param off
   *          Offset into input character buffer.
   * @param len
   *          Number of characters to encode.
   * @param charset
   *          Character set encoding to use.
   * @return Encoded byte buffer.
   */
  public static byte[] encodeChars(char[] chars, int off, int len,
      String charset) {
    try {
      CharBuffer chBuf = CharBuffer.wrap(chars, off, len);
      Charset cs = Charset.forName(charset);
      java.nio.charset.CharsetEncoder enc = cs.newEncoder();
      // CharsetEncoder.encode throws on characters the charset cannot map, which sends them to the
      // fallback below, where String.getBytes substitutes a replacement instead.
      ByteBuffer bytes = enc.encode(chBuf);
      byte[] buf = new byte[bytes.limit()];
      bytes.get(buf);
      return buf;
    } catch (Throwable thr) {
      // Fall back to String encoding
      String str = new String(chars, off, len);
      try {
        return str.getBytes(charset);
      } catch (Throwable thr2) {
        // An unknown charset name ends here with the platform default charset.
        return str.getBytes();
      }
    }
  }

  /**
   * Decode a byte buffer into a string of characters.
   * 
   * @param bytes
   *          Byte buffer to decode.
   * @param off
   *          Offset into byte buffer.
   * @param len
   *          Number of bytes to decode.
   * @param charset
   *          Character set encoding to use.
   * @return Array of decoded characters, or <code>null</code> on error.
   */
  public static char[] decodeBytes(byte[] bytes, int off, int len,
      String charset) {
    try {
      ByteBuffer buf = ByteBuffer.wrap(bytes, off, len);
      Charset cs = Charset.forName(charset);
      java.nio.charset.CharsetDecoder dec = cs.newDecoder();
      // Malformed input throws here, so the method returns null instead of substituted characters.
      CharBuffer chBuf = dec.decode(buf);
      char[] chars = new char[chBuf.limit()];
      chBuf.get(chars);
      return chars;
    } catch (Throwable exc) {
      return null;
    }
  }

  /**
   * Tests a date String for UTC time zone.
   * 
   * @param dateStr
   *          Date String of the format: yyyyMMdd'T'HHmmss'Z'
   * @return Returns true if string is formatted as UTC time, false if all
   *         other.
   */
  public static boolean isUtcTimestamp(String dateStr) {
    // Index 15 is where 'Z' falls, since yyyyMMdd'T'HHmmss is 15 characters long.
    return dateStr.length() >= 16 && dateStr.charAt(15) == 'Z';
  }

  /**
   * Parse a date string.
   * 
   * @param dateStr
   *          Date String of the format yyyyMMdd'T'HHmmss, yyyy-MM-dd,
   *          MM-dd-yyyy or yyyyMMdd
   * @param timeZone
   *          Time zone to use, or null for local machine time zone.
   * @return Equivalent Java date object.
   */
  public static Date parseDate(String dateStr, String timeZone) {
    try {
      if (dateStr == null || dateStr.length() == 0) {
        return null;
      } else if (dateStr.length() >= 13) {
        // Most likely yyyyMMdd'T'HHmmss format
        Calendar cal = Calendar.getInstance();
        if (timeZone != null) {
          cal.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        cal.set(Calendar.YEAR, Integer.parseInt(dateStr.substring(0, 4)));
        // Calendar months are zero-based. The calendar is lenient by default, so an out-of-range
        // month rolls into the next year instead of failing.
        cal.set(Calendar.MONTH, Integer.parseInt(dateStr
            .substring(4, 6)) - 1);
        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateStr
            .substring(6, 8)));
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dateStr.substring(9,
            11)));
        cal.set(Calendar.MINUTE, Integer.parseInt(dateStr
            .substring(11, 13)));
        if (dateStr.length() >= 15) {
          cal.set(Calendar.SECOND, Integer.parseInt(dateStr.substring(13,
              15)));
        } else {
          cal.set(Calendar.SECOND, 0);
        }
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
      } else {
        // Try yyyy-MM-dd
        int idx = dateStr.indexOf('-');
        // The position of the first '-' picks the format: 4 means yyyy-MM-dd, 2 means MM-dd-yyyy,
        // and anything else is read as yyyyMMdd. The timeZone argument is applied only in the
        // branch above; these use the default zone.
        if (idx == 4) {
          SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd");
          return iso.parse(dateStr);
        } else if (idx == 2) {
          return new SimpleDateFormat("MM-dd-yyyy").parse(dateStr);
        } else {
          Calendar cal = new GregorianCalendar(Integer.parseInt(dateStr
              .substring(0, 4)), Integer.parseInt(dateStr.substring(4,
                  6)) - 1, Integer.parseInt(dateStr.substring(6, 8)));
          return cal.getTime();
        }
      }
    } catch (Throwable thr) {
      // Unparsable input gives null, the same result as empty input.
      return null;
    }
  }

  /**
   * Format a calendar as an date.
   * 
   * @param date
   *          Date calendar object.
   * @return Date String in the format: yyyyMMdd
   */
  public static String formatDate(Calendar date) {
    SimpleDateFormat sFormat = new SimpleDateFormat("yyyyMMdd",
        Locale.US);
    return sFormat.format(date.getTime());
  }

  /**
   * Format a calendar as a date/time.
   * 
   * @param date
   *          Date calendar object.
   * @param utc
   *          True for UTC timestamp.
   * @return Date String in the format: yyyyMMdd'T'HHmmss'Z'
   */
  public static String formatDateTime(Calendar date, boolean utc) {
    SimpleDateFormat sFormat = new SimpleDateFormat(
        "yyyyMMdd'T'HHmmss", Locale.US);
    if (utc) {
      // An offset of zero makes the appended 'Z' accurate. Without utc, the JVM default zone is
      // used, not the calendar's own zone.
      sFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));
      return sFormat.format(date.getTime()) + "Z";
    } else {
      return sFormat.format(date.getTime());
    }
  }

  /**
   * Approximates the UTF-8 correctness of a byte buffer. Only the first
   * multi-byte sequence is examined.
   * 
   * @param bytes
   *          Byte buffer to test
   * @param offset
   *          Offset into byte buffer.
   * @param len
   *          Number of bytes to scan.
   */
  public static boolean isValidUtf8(byte[] bytes, int offset, int len) {
    // Only the first byte with the high bit set is checked, and only against the byte after it.
    // Input with no such byte returns false.
    boolean hasMultibyte = false;
    boolean expectFollower = false;
    for (int i = offset; i < offset + len; i++) {
      if ((bytes[i] & 0x80) > 0) {
        hasMultibyte = true;
        if (i + 1 < offset + len) {
          // A 0x60 mask equal to 0x40 means lead byte 110xxxxx, and a 0x70 mask equal to 0x60
          // means 1110xxxx. Any other high byte passes only as 11110xxx.
          if ((bytes[i] & 0x60) == 0x40) {
            // 2 byte sequence
            expectFollower = (bytes[i + 1] & 0xc0) != 0x80;
          } else if ((bytes[i] & 0x70) == 0x60) {
            // 3 byte sequence
            expectFollower = (bytes[i + 1] & 0xc0) != 0x80;
          } else {
            // Presumably 4 byte sequence
            expectFollower = (bytes[i] & 0x78) != 0x70
                || (bytes[i + 1] & 0xc0) != 0x80;
          }
        } else {
          // Sequence cut off at the end of the buffer
          expectFollower = true;
        }
        break;
      }
    }
    return !expectFollower && hasMultibyte;
  }

  /**
   * Backslashify some escapable characters in a String.
   * 
   * @param str
   *          String to escape.
   * @param excepts
   *          Characters to escape.
   * @param esc
   *          Escape character.
   * @return Escaped String.
   */
  public static String escapeChars(String str, char[] excepts,
      char esc) {
    StringBuilder dst = new StringBuilder(str);
    for (int i = 0; i < excepts.length; i++) {
      int pos = -1;
      String sChar = Character.toString(excepts[i]);
      while ((pos = dst.indexOf(sChar, pos)) != -1) {
        // A character already preceded by esc is left as is, so running the method twice adds no
        // second escape.
        if (pos == 0 || dst.charAt(pos - 1) != esc) {
          dst.insert(pos, esc);
          pos += 2;
        } else {
          pos++;
        }
      }
    }
    return dst.toString();
  }

  /**
   * Remove occurances of a character and treat the next character as
   * 'literal'.
   * 
   * @param str
   *          String to remove characters from.
   * @param rmChar
   *          Character for which buffers will be censored and the next
   *          character will be treated literally.
   * @param linefeeds
   *          When true, 'n' is treated to mean linefeed character.
   */
  public static String removeChar(String str, char rmChar,
      boolean linefeeds) {
    StringBuilder dst = new StringBuilder(str);
    for (int i = 0; i < dst.length(); i++) {
      if (dst.charAt(i) == rmChar) {
        // After the deletion, index i holds the following character, and the loop's i++ passes
        // over it. So a doubled rmChar leaves one literal rmChar, and a trailing one is simply
        // dropped.
        dst.deleteCharAt(i);
        if (i >= dst.length()) {
          break;
        }
        if (linefeeds && dst.charAt(i) == 'n') {
          dst.setCharAt(i, '\n');
        }
      }
    }
    return dst.toString();
  }

  /**
   * Decodes the text according to MIME quoted-printable rules.
   * 
   * @param text
   *          Quoted-printable encoded text.
   * @param utf8
   *          True if text was encoded with UTF-8. Otherwise ISO-8859-1
   *          charset is used.
   * @return Decoded text.
   * @throws java.io.UnsupportedEncodingException
   *           If invalid charset encoding is given.
   */
  public static String decodeQuotedPrintable(String text, boolean utf8)
      throws UnsupportedEncodingException {
    // Soft line breaks are removed first. "=\r\n" must go before "=\r", which would otherwise
    // leave a bare "\n".
    text = replaceAll(text, "=\r\n", "");
    text = replaceAll(text, "=\n", "");
    text = replaceAll(text, "=\r", "");
    // US-ASCII maps each char to one byte, so bytes[i] stays aligned with text.charAt(i).
    // Non-ASCII chars are replaced rather than kept.
    byte[] bytes = text.getBytes("US-ASCII");
    byte[] dst = new byte[bytes.length];
    int out = 0;
    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      // Reverses the backslashes encodeQuotedPrintable adds with braceBeforeSpecials, and reads
      // "\n" as a linefeed.
      if (ch == '\\') {
        // Backslash escape, '\n' is a linefeed
        i++;
        if (i >= text.length()) {
          // Invalid
          break;
        } else if (bytes[i] == 'n') {
          dst[out++] = 0x0A;
        } else {
          dst[out++] = bytes[i];
        }
      } else if (ch == '=') {
        // Escaped byte
        if (i + 2 >= text.length()) {
          // Not enough characters left
          break;
        }
        try {
          // "=3D" gives byte 0x3D. When the two characters are not hex, only the '=' is skipped,
          // and both characters are copied on later passes.
          int hi = Integer.parseInt(text.substring(i + 1, i + 3), 16);
          dst[out++] = (byte) hi;
          i += 2;
        } catch (Throwable thr) {
          // Invalid hex, drop the '=' and go on with the next characters
        }
      } else {
        dst[out++] = bytes[i];
      }
    }
    if (utf8) {
      return new String(dst, 0, out, "UTF-8");
    } else {
      return new String(dst, 0, out, "ISO-8859-1");
    }
  }

  /**
   * Encodes the text according to MIME quoted-printable rules.
   * 
   * @param text
   *          Text string to encode.
   * @param utf8
   *          True for UTF-8 encoding, false for ISO-8859-1.
   * @param braceBeforeSpecials
   *          Escapes special characters with a backslash.
   * @param inclSoftBreaks
   *          When true, performs soft line breaks exceeding length of 76
   *          characters.
   * @return Encoded text.
   */
  public static String encodeQuotedPrintable(String text, boolean utf8,
      boolean braceBeforeSpecials, boolean inclSoftBreaks) {
    try {
      byte[] bytes;
      if (utf8) {
        bytes = text.getBytes("UTF-8");
      } else {
        bytes = text.getBytes("ISO-8859-1");
      }
      int lineLen = 0;
      StringBuilder sBuff = new StringBuilder();
      for (int i = 0; i < bytes.length; i++) {
        int b = bytes[i] & 0xFF;
        // The check runs before each byte is written, so the break follows whichever output first
        // brings the line to 76 or more.
        if (inclSoftBreaks && lineLen >= 76) {
          sBuff.append("=\r\n");
          lineLen = 0;
        }
        // Control bytes (including CR and LF), '=', and bytes 127 and up become "=XX" in upper
        // case: byte 0x0A gives "=0A".
        if (b < 32 || b == '=' || b >= 127) {
          // Escaped character
          sBuff.append('=');
          if (b < 16) {
            sBuff.append('0');
          }
          sBuff.append(Integer.toHexString(b).toUpperCase());
          lineLen += 3;
        } else {
          // Printable character
          if (braceBeforeSpecials) {
            // decodeQuotedPrintable removes these backslashes again.
            if (bytes[i] == specialChars[0]
                || bytes[i] == specialChars[1]
                || bytes[i] == specialChars[2]
                || bytes[i] == specialChars[3]
                || bytes[i] == specialChars[4]) {
              sBuff.append('\\');
              lineLen++;
            }
          }
          sBuff.append((char) bytes[i]);
          lineLen++;
        }
      }
      return sBuff.toString();
    } catch (Throwable thr) {
      return "";
    }
  }

  // The members above under the names their callers use

  public static String replaceString(String orig, String pattern, String replacement) {
    return replaceAll(orig, pattern, replacement);
  }

  public static String replace(String orig, String pattern, String replacement) {
    return replaceAll(orig, pattern, replacement);
  }

  public static String md5Hex(byte[] in, byte[] mask) {
    return digestMd5Hex(in, 0, in.length, mask);
  }

  public static String encode(byte[] in, int off, int len, byte[] mask) {
    return digestMd5Hex(in, off, len, mask);
  }

  public static String bytesToChars(byte[] in, int off, int len, byte[] mask) {
    return digestMd5Hex(in, off, len, mask);
  }

  public static byte[] charsToBytes(char[] chars, int off, int len, String charset) {
    return encodeChars(chars, off, len, charset);
  }

  public static byte[] toBytes(char[] chars, int off, int len, String charset) {
    return encodeChars(chars, off, len, charset);
  }

  public static String formatSize(long size, boolean treatGShortly) {
    return Utils.formatByteSize(size, treatGShortly);
  }
}
