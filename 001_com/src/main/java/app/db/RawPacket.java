/*
 * Plain holder for a packet's type, size and payload bytes.
 */
package app.db;

public class RawPacket {
	int type;
	int size;
	byte[] payload;
	
	public RawPacket(int type, int size, byte[] payload) {
		this.type = type;
		this.size = size;
		this.payload = payload;
	}
}
