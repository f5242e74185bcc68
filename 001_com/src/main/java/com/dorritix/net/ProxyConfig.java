/*
 * Holds one proxy's settings: host name, resolved address, port, username, password, realm, URL
 * and a secure flag. The constructor or set stores the values, and the getters return them
 * unchanged.
 */
package com.dorritix.net;

import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.URL;

public class ProxyConfig {
    private String host;
    private InetAddress address;
    private int port;
    private String username;
    private String password;
    private String realm;
    private URL url;
    private boolean secure;

    public ProxyConfig() {
    }

    public ProxyConfig(String host, InetAddress address, int port, String username, String password, String realm, URL url, boolean secure) {
        set(host, address, port, username, password, realm, url, secure);
    }

    /**
     * Overwrites every field at once, including with null, so changing one value means passing the
     * current values of the others back in.
     */
    public void set(String host, InetAddress address, int port, String username, String password, String realm, URL url, boolean secure) {
        this.host = host;
        this.address = address;
        this.port = port;
        this.username = username;
        this.password = password;
        this.realm = realm;
        this.url = url;
        this.secure = secure;
    }

    /**
     * Always returns null; the stored username and password are not turned into a
     * PasswordAuthentication here.
     */
    public PasswordAuthentication getPasswordAuthentication() {
        return null;
    }

    public final String getHost() {
        return host;
    }
    
    public final InetAddress getAddress() {
        return address;
    }
    
    public final int getPort() {
        return port;
    }
    
    public final String getUsername() {
        return username;
    }
    
    public final String getPassword() {
        return password;
    }
    
    public final String getRealm() {
        return realm;
    }
    
    public URL getUrl() {
        return url;
    }

    public boolean isSecure() {
        return secure;
    }
}
