/*
 * Reads one response payload from the session's connection and runs it through a ByteEncoder keyed
 * with the current session header bytes, leaving the output in buffer. Any failure is logged
 * instead of thrown. setResult keeps its own copy of the given header.
 */
package app.database;

import app.crypto.CompactHeader;
import wire.ByteEncoder;
import com.dorritix.utils.UVCLogger;

class ResponseReader {
    byte[] buffer;
    int bytesRead;
    CompactHeader result;

    public void readResponse(DatabaseSession session) {
        ByteEncoder decoder = new ByteEncoder();
        try {
            int len = session.getConnection().getPayloadLength();
            byte[] temp = new byte[len];
            // The output buffer gets 32 bytes beyond the payload length.
            buffer = new byte[len + 32];
            bytesRead = session.getConnection().read(temp, len);
            decoder.setKey(session.buildHeader().payload);
            decoder.encode(temp, buffer, bytesRead);
        } catch (Throwable e) {
            UVCLogger.logException(e, null, true);
        }
    }

    public void setResult(CompactHeader n, String dropped) {
        result = new CompactHeader();
        result.copyFrom(n);
    }
}
