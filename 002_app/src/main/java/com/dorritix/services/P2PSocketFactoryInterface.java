/*
 * Contract for creating peer-to-peer server and client sockets by peer UID and port, initialising
 * the engine behind them, reporting this peer's ID for a given type, and throttling reads and
 * writes on a socket to a given IOPS limit.
 */
package com.dorritix.services;

public interface P2PSocketFactoryInterface {

	public P2PSocketInterface getP2PServerSocket(String strP2PReceiverUID, int portNumber, boolean bAsync, boolean bTrusted);
	public P2PSocketInterface getP2PSocket(String strP2PSenderUID, int portNumber, boolean bTrusted);
	public boolean            isP2PEngineInitialized();
	public void               initializeP2PEngine();
	public String             getMyPeerID(String strP2PType);
	public void               handleWriteThrottle(Object destSocket, int writeIOPSLimit);
    public void               handleReadThrottle(Object srcSocket, int readIOPSLimit);
}
