/*
 * Plain holder for a built session header: the status, the session sequence and the header bytes.
 */
package app.database;

public class PacketHeader {
    int status;
    int sequence;
    byte[] payload;

    public PacketHeader(int status, int sequence, byte[] headerArray) {
        this.status = status;
        this.sequence = sequence;
        payload = headerArray;
    }
}
