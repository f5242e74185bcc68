/*
 * Computes the 16-byte MD4 hash of a byte array. digest resets the state and feeds the data
 * through update, which buffers partial 64-byte blocks and runs processBlock on each full one.
 * finish then pads, appends the bit length and writes out the state. Buffers and state are
 * instance fields, so one instance serves one digest call at a time.
 */
package com.dorritix.mail.digest;

public final class Md4Digest {
    /**
     * Holds the four chaining words A to D, which are updated after each block and emitted as the
     * hash.
     */
    private final int[] state;
    private final int[] words;
    private static final int BLOCK_SIZE = 64;
    private final byte[] buffer = new byte[BLOCK_SIZE];
    /**
     * Counts the bytes held in buffer that do not yet fill a block, 0 to 63 between calls.
     */
    private int bufferLength;
    private long byteCount;
    private static final int ROUND1_SHIFT_A = 3;
    private static final int ROUND1_SHIFT_B = 7;
    private static final int ROUND1_SHIFT_C = 11;
    private static final int ROUND1_SHIFT_D = 19;
    private static final int ROUND2_SHIFT_A = 3;
    private static final int ROUND2_SHIFT_B = 5;
    private static final int ROUND2_SHIFT_C = 9;
    private static final int ROUND2_SHIFT_D = 13;
    private static final int ROUND3_SHIFT_A = 3;
    private static final int ROUND3_SHIFT_B = 9;
    private static final int ROUND3_SHIFT_C = 11;
    private static final int ROUND3_SHIFT_D = 15;
    /**
     * Padding source: a single 1 bit (0x80) followed by zeros. finish never takes more than 64
     * bytes of it.
     */
    private static final byte[] PADDING = new byte[136];

    static {
        PADDING[0] = -128;
    }

    public Md4Digest() {
        state = new int[4];
        words = new int[16];
        reset();
    }

    /**
     * Each call starts from a fresh state, so earlier calls do not affect the result. A null array
     * fails at data.length.
     */
    public byte[] digest(byte[] data) {
        reset();
        update(data, 0, data.length);
        byte[] hash = new byte[16];
        finish(hash, 0);

        return hash;
    }

    private void reset() {
        state[0] = 0x67452301;
        state[1] = 0xEFCDAB89;
        state[2] = 0x98BADCFE;
        state[3] = 0x10325476;

        bufferLength = 0;
        byteCount = 0;
    }

    private void finish(byte[] hash, int offset) {
        // The length is captured in bits before padding, because the padding update also raises
        // byteCount.
        long totalLength = byteCount << 3;
        int bufferBytes = (int) byteCount & 0x3f;
        // Padding brings the byte count to 56 mod 64. For example, 3 bytes get 53 bytes of
        // padding, while 60 bytes get 60, which fills one block and leaves 56.
        int paddingLength = (bufferBytes < 56) ? 56 - bufferBytes : 120 - bufferBytes;
        update(PADDING, 0, paddingLength);

        // After padding bufferLength is 56, so the little-endian bit length fills bytes 56 to 63
        // directly and completes the block.
        buffer[56] = (byte) totalLength;
        buffer[57] = (byte) (totalLength >> 8);
        buffer[58] = (byte) (totalLength >> 16);
        buffer[59] = (byte) (totalLength >> 24);
        buffer[60] = (byte) (totalLength >> 32);
        buffer[61] = (byte) (totalLength >> 40);
        buffer[62] = (byte) (totalLength >> 48);
        buffer[63] = (byte) (totalLength >> 56);

        processBlock(buffer, 0);

        for (int s = 0; s < state.length; s++) {
            int t = state[s];
            hash[offset++] = (byte) t;
            hash[offset++] = (byte) (t >> 8);
            hash[offset++] = (byte) (t >> 16);
            hash[offset++] = (byte) (t >> 24);
        }
    }

    private void update(byte[] data, int offset, int length) {
        if (length == 0) {
            return;
        }

        // The check is written as offset > data.length - length so that a large offset plus length
        // cannot overflow int.
        if (offset < 0 || length < 0 || offset > data.length - length) {
            throw new ArrayIndexOutOfBoundsException();
        }

        // A negative count can only come from long overflow, in which case the state starts over.
        if (byteCount < 0) {
            reset();
        }

        byteCount += length;

        // A partly filled buffer is topped up first and hashed once it reaches 64 bytes, so block
        // order matches input order.
        if (bufferLength != 0) {
            int bytesToCopy = Math.min(length, BLOCK_SIZE - bufferLength);
            System.arraycopy(data, offset, buffer, bufferLength, bytesToCopy);
            bufferLength += bytesToCopy;
            offset += bytesToCopy;
            length -= bytesToCopy;
            if (bufferLength >= BLOCK_SIZE) {
                processBlock(buffer, 0);
                bufferLength = 0;
            }
        }

        // Full blocks are hashed straight from the caller's array without copying, and the tail of
        // under 64 bytes is kept in buffer.
        while (length >= BLOCK_SIZE) {
            processBlock(data, offset);
            offset += BLOCK_SIZE;
            length -= BLOCK_SIZE;
        }

        if (length > 0) {
            System.arraycopy(data, offset, buffer, 0, length);
            bufferLength = length;
        }
    }

    private static int round1(int a, int b, int c, int d, int word, int shift) {
        // Round 1 selects c or d for each bit of b, adds the word and rotates left by shift.
        int f = (b & c) | (~b & d);
        a += f + word;
        return a << shift | a >>> (32 - shift);
    }

    private static int round2(int a, int b, int c, int d, int word, int shift) {
        int f = (b & c) | (b & d) | (c & d);
        a += f + word + 0x5A827999;
        return a << shift | a >>> (32 - shift);
    }

    private static int round3(int a, int b, int c, int d, int word, int shift) {
        int f = b ^ c ^ d;
        a += f + word + 0x6ED9EBA1;
        return a << shift | a >>> (32 - shift);
    }

    private void processBlock(byte[] data, int offset) {
        for (int i = 0; i < words.length; ++i) {
            words[i] = (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8) |
                    ((data[offset + 2] & 0xFF) << 16) | ((data[offset + 3] & 0xFF) << 24);
            offset += 4;
        }

        int a = state[0];
        int b = state[1];
        int c = state[2];
        int d = state[3];

        // Round 1 takes the words in order, cycling the registers a, d, c, b with shifts 3, 7, 11
        // and 19.
        a = round1(a, b, c, d, words[0], ROUND1_SHIFT_A);
        d = round1(d, a, b, c, words[1], ROUND1_SHIFT_B);
        c = round1(c, d, a, b, words[2], ROUND1_SHIFT_C);
        b = round1(b, c, d, a, words[3], ROUND1_SHIFT_D);
        a = round1(a, b, c, d, words[4], ROUND1_SHIFT_A);
        d = round1(d, a, b, c, words[5], ROUND1_SHIFT_B);
        c = round1(c, d, a, b, words[6], ROUND1_SHIFT_C);
        b = round1(b, c, d, a, words[7], ROUND1_SHIFT_D);
        a = round1(a, b, c, d, words[8], ROUND1_SHIFT_A);
        d = round1(d, a, b, c, words[9], ROUND1_SHIFT_B);
        c = round1(c, d, a, b, words[10], ROUND1_SHIFT_C);
        b = round1(b, c, d, a, words[11], ROUND1_SHIFT_D);
        a = round1(a, b, c, d, words[12], ROUND1_SHIFT_A);
        d = round1(d, a, b, c, words[13], ROUND1_SHIFT_B);
        c = round1(c, d, a, b, words[14], ROUND1_SHIFT_C);
        b = round1(b, c, d, a, words[15], ROUND1_SHIFT_D);

        // Round 2 takes the words column by column: 0, 4, 8, 12, then 1, 5, 9, 13, and so on.
        a = round2(a, b, c, d, words[0], ROUND2_SHIFT_A);
        d = round2(d, a, b, c, words[4], ROUND2_SHIFT_B);
        c = round2(c, d, a, b, words[8], ROUND2_SHIFT_C);
        b = round2(b, c, d, a, words[12], ROUND2_SHIFT_D);
        a = round2(a, b, c, d, words[1], ROUND2_SHIFT_A);
        d = round2(d, a, b, c, words[5], ROUND2_SHIFT_B);
        c = round2(c, d, a, b, words[9], ROUND2_SHIFT_C);
        b = round2(b, c, d, a, words[13], ROUND2_SHIFT_D);
        a = round2(a, b, c, d, words[2], ROUND2_SHIFT_A);
        d = round2(d, a, b, c, words[6], ROUND2_SHIFT_B);
        c = round2(c, d, a, b, words[10], ROUND2_SHIFT_C);
        b = round2(b, c, d, a, words[14], ROUND2_SHIFT_D);
        a = round2(a, b, c, d, words[3], ROUND2_SHIFT_A);
        d = round2(d, a, b, c, words[7], ROUND2_SHIFT_B);
        c = round2(c, d, a, b, words[11], ROUND2_SHIFT_C);
        b = round2(b, c, d, a, words[15], ROUND2_SHIFT_D);

        // Round 3 takes the words in bit-reversed index order, starting 0, 8, 4, 12.
        a = round3(a, b, c, d, words[0], ROUND3_SHIFT_A);
        d = round3(d, a, b, c, words[8], ROUND3_SHIFT_B);
        c = round3(c, d, a, b, words[4], ROUND3_SHIFT_C);
        b = round3(b, c, d, a, words[12], ROUND3_SHIFT_D);
        a = round3(a, b, c, d, words[2], ROUND3_SHIFT_A);
        d = round3(d, a, b, c, words[10], ROUND3_SHIFT_B);
        c = round3(c, d, a, b, words[6], ROUND3_SHIFT_C);
        b = round3(b, c, d, a, words[14], ROUND3_SHIFT_D);
        a = round3(a, b, c, d, words[1], ROUND3_SHIFT_A);
        d = round3(d, a, b, c, words[9], ROUND3_SHIFT_B);
        c = round3(c, d, a, b, words[5], ROUND3_SHIFT_C);
        b = round3(b, c, d, a, words[13], ROUND3_SHIFT_D);
        a = round3(a, b, c, d, words[3], ROUND3_SHIFT_A);
        d = round3(d, a, b, c, words[11], ROUND3_SHIFT_B);
        c = round3(c, d, a, b, words[7], ROUND3_SHIFT_C);
        b = round3(b, c, d, a, words[15], ROUND3_SHIFT_D);

        // The block's result is added to the previous state, with int overflow wrapping modulo
        // 2^32.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }
}
