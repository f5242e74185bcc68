/*
 * Writes value as a 4-byte int payload; encode returns the byte count writeInt reports, and
 * reserved is never written.
 */
package app.crypto;

import app.chat.net.RefreshSettings;

public final class IntPayload extends MessageEncoder {
    public int reserved;
    public int value;

    public IntPayload() {
        super();
    }

    @Override
    public int encode(byte[] buffer, int offset) {
        return offset + RefreshSettings.writeInt(buffer, offset, this.value) - offset;
    }

    @Override
    public int size() {
        return 4;
    }
}
