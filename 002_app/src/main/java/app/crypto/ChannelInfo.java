/*
 * Reads a fixed 22-byte channel record from a RefreshSettings stream into public fields: a short
 * channel id followed by five ints, which is why size() reports 2 + 5*4 = 22.
 */
package app.crypto;

import app.chat.net.RefreshSettings;

import java.io.IOException;

public final class ChannelInfo extends MessageEncoder {
    public int channelId;
    public int channelType;
    public int count;
    public int flags;
    public int state;
    public int userId;

    @Override
    public int decode(RefreshSettings stream) throws IOException {
        this.channelId = stream.readShortValue();
        this.userId = stream.readIntValue();
        this.flags = stream.readIntValue();
        this.channelType = stream.readIntValue();
        this.state = stream.readIntValue();
        this.count = stream.readIntValue();
        this.parsed = true;
        return this.size();
    }

    @Override
    public int size() {
        return 22;
    }
}
