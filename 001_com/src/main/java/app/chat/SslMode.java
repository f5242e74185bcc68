/*
 * Chooses how SSL is requested when asking routers for servers.
 */
package app.chat;

public enum SslMode {
	RequestSSLServers,
	ForceSSLServers,
	ForceNonSSLServers
};
