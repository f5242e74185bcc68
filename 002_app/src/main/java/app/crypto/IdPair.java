/*
 * Decodes an 8-byte record of two consecutive ints into first and second, marks it parsed and
 * reports 8 as the consumed size.
 */
package app.crypto;

import app.chat.net.RefreshSettings;

import java.io.IOException;

public final class IdPair extends MessageEncoder {
    public int first;
    public int second;

    @Override
    public int decode(RefreshSettings stream) throws IOException {
        this.first = stream.readIntValue();
        this.second = stream.readIntValue();
        this.parsed = true;
        return this.size();
    }

    @Override
    public int size() {
        return 8;
    }
}
