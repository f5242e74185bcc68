/*
 * Serves as the base for fixed-layout wire records and holds static helpers that encrypt and
 * decrypt per-user message text and binary blobs. Subclasses override encode, decode and size,
 * whose defaults handle nothing and return 0. Each helper derives key bytes from the user id
 * through buildKey, tries AES when the flags select it, and otherwise, or when AES throws, uses
 * ByteEncoder with the same key bytes.
 */
package app.crypto;

import app.chat.net.RefreshSettings;
import wire.ByteEncoder;
import com.dorritix.utils.UVCLogger;
import com.dorritix.utils.Utils;

import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MessageEncoder {
    public final static int FLAG_1 = 0x01; //the message text is packed as wide characters
    public final static int FLAG_2 = 0x02; //the content is encrypted with AES
    public final static int FLAG_4 = 0x04;
    public final static int FLAG_128 = 0x80; //AES decryption is tried only when the content carries the encrypted marker

    /**
     * Set true by subclass decode methods once their fields are read, and carried along by
     * copyFrom.
     */
    public boolean parsed = false;

    public int getMessageVersion() {
        return 0;
    }

    public int encode(byte[] buffer, int offset) {
        return 0;
    }

    public int size() {
        return 0;
    }

    public int decode(RefreshSettings stream, int limit) throws IOException {
        return 0;
    }

    public int decode(RefreshSettings stream) throws IOException {
        return this.decode(stream, 100);
    }

    /**
     * Only the low 8 bits of userId count, so 0x107 and 0x7 share a key. Example: 7 gives "UVC7",
     * padded to "UVC07", then to "UVC07000"; 0xA5 gives "UVCA5000".
     */
    private static byte[] buildKey(int userId) {
        StringBuilder key = new StringBuilder("UVC");
        key.append(Integer.toHexString(userId & 0xFF).toUpperCase());
        if(key.length() == 4) {
            key.insert(3, '0');  //pads a single hex digit to two
        }

        while(key.length() < 8) {
            key.insert(5, '0');  //pads with zeros after the hex digits
        }

        byte[] keyBytes;
        try {
            keyBytes = key.toString().getBytes("US-ASCII");
        }
        catch(Throwable e) {
            keyBytes = key.toString().getBytes();
        }

        return keyBytes;
    }

    public static String encryptMessage(String message, int userId, int ignored, int flags) {
        if((flags & 2) > 0) {
            try {
                // Cipher mode 1 is ENCRYPT_MODE; the AES key is Utils.md5Digest of the buildKey
                // bytes, the same derivation all four helpers use.
                SecretKeySpec keySpec = new SecretKeySpec(Utils.md5Digest(MessageEncoder.buildKey(userId)), "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(1, keySpec);
                // The string is packed first, as wide characters when bit 1 is set and as UTF-8
                // otherwise, into a buffer sized by getPackedStringSize with the same choice.
                byte[] packed = new byte[RefreshSettings.getPackedStringSize(message, (flags & 1) > 0)];
                if((flags & 1) > 0) {
                    RefreshSettings.writeWideString(packed, 0, message);
                }
                else {
                    RefreshSettings.writeUtf8String(packed, 0, message);
                }

                packed = cipher.doFinal(packed);
                // The "V01" prefix is what decryptMessage checks to recognise AES text when flags
                // equal 128.
                return "V01"+ com.dorritix.encoding.TextCodec.encode(packed, false);
            }
            catch(Throwable e) {
                // After logging, control falls through to the ByteEncoder path, so the caller
                // still gets encrypted text, just not in AES form.
                UVCLogger.logException(e, "encryptMessage failed: " + e, false);
            }
        }

        ByteEncoder encoder = new ByteEncoder();
        byte[] bytes;
        try {
            bytes = message.getBytes("UTF-8");
        }
        catch(Throwable e) {
            bytes = message.getBytes();
        }

        encoder.setEncryptKey(MessageEncoder.buildKey(userId));
        return encoder.encryptToText(bytes);
    }

    public static byte[] encryptBlob(byte[] data, int userId, int ignored, int flags) {
        if((flags & 2) > 0) {
            try {
                SecretKeySpec keySpec = new SecretKeySpec(Utils.md5Digest(MessageEncoder.buildKey(userId)), "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(1, keySpec);
                // Two extra leading bytes hold the marker, and the ciphertext is written from
                // index 2.
                byte[] result = new byte[cipher.getOutputSize(data.length) + 2];
                cipher.doFinal(data, 0, data.length, result, 2);
                // two-byte marker of AES content
                result[0] = 0;
                result[1] = 1;
                return result;
            }
            catch(Throwable e) {
                UVCLogger.logException(e, "encryptBlob failed: " + e, false);
            }
        }

        ByteEncoder encoder = new ByteEncoder();
        encoder.setEncryptKey(MessageEncoder.buildKey(userId));
        // 32 spare bytes give ByteEncoder room to grow the data; only the length it reports is
        // copied out.
        byte[] buffer = new byte[data.length + 32];
        int length = encoder.encrypt(data, buffer, data.length);
        byte[] result = new byte[length];
        System.arraycopy(buffer, 0, result, 0, length);
        return result;
    }

    public static String decryptMessage(String message, int userId, int ignored, int flags) {
        // AES is tried when bit 2 is set, or when flags equal exactly 128 and the text starts with
        // "V01"; flags such as 129 skip AES even with the prefix.
        if((flags & 2) > 0 || flags == 128 && message.startsWith("V01")) {
            try {
                SecretKeySpec keySpec = new SecretKeySpec(Utils.md5Digest(MessageEncoder.buildKey(userId)), "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(2, keySpec);
                return RefreshSettings.readPackedString(cipher.doFinal(com.dorritix.encoding.TextCodec.decode(message.substring(3))), 0);
            }
            catch(Throwable e) {
                UVCLogger.logException(e, "decryptMessage for user: " + userId + " failed: " + e, false);
                // AES-encoded text cannot be read by the fallback, so a fixed notice is returned
                // instead; unprefixed text still falls through.
                if(message.startsWith("V01")) {
                    return "<<<UVC failed decrypting message: Make sure you\'re running Java 1.4.2 or higher>>>";
                }
            }
        }

        ByteEncoder encoder = new ByteEncoder();
        byte[] bytes;
        try {
            bytes = message.getBytes("US-ASCII");
        }
        catch(Throwable e) {
            bytes = message.getBytes();
        }

        byte[] buffer = new byte[bytes.length + 32];
        try {
            encoder.setDecryptKey(MessageEncoder.buildKey(userId));
            encoder.decryptText(bytes, buffer, false);
        }
        catch(Throwable e) {
            return "";
        }

        try {
            return new String(buffer, 0, ByteEncoder.textLength(buffer), "UTF-8");
        }
        catch(Throwable e) {
            return new String(buffer, 0, ByteEncoder.textLength(buffer));
        }
    }

    public static byte[] decryptBlob(byte[] data, int userId, int ignored, int flags) {
        // With bit 2 clear and flags equal to 128, the first two bytes are read to check the 0,1
        // marker written by encryptBlob, so data needs at least two bytes then.
        if((flags & 2) > 0 || flags == 128 && data[0] == 0 && data[1] == 1) {
            try {
                SecretKeySpec keySpec = new SecretKeySpec(Utils.md5Digest(MessageEncoder.buildKey(userId)), "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(2, keySpec);
                // The marker bytes are skipped; on failure the error is logged and the ByteEncoder
                // path runs on the whole array.
                return cipher.doFinal(data, 2, data.length - 2);
            }
            catch(Throwable e) {
                UVCLogger.logException(e, "decryptBlob failed: " + e, false);
            }
        }

        ByteEncoder encoder = new ByteEncoder();
        byte[] buffer = new byte[data.length + 32];
        encoder.setDecryptKey(MessageEncoder.buildKey(userId));
        int length = encoder.decrypt(data, buffer, data.length);
        byte[] result = new byte[length];
        System.arraycopy(buffer, 0, result, 0, length);
        return result;
    }
}
