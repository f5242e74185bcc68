package app.chat.net;

/**
 * SSL policy for server-list handshakes. Only ForceNonSSLServers is checked.
 */
public enum SslMode{
    
    RequestSSLServers,
    ForceSSLServers,
    ForceNonSSLServers
}
