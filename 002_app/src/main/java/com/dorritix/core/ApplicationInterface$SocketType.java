package com.dorritix.core;

/**
 * Chooses which socket factory getP2PSocketFactory returns.
 */
public enum ApplicationInterface$SocketType{
	REGULAR,
	P2P,
	FILESTORE,
	TUNNELPROXY;
}
