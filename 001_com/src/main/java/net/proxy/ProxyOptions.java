package net.proxy;

import java.util.Properties;

/**
 * The proxy the client sockets go through, from the proxy settings: PROXY_TYPE
 * (DIRECT, SOCKS or HTTP), PROXY_HOST, PROXY_PORT and, when set, USER and PASSWD.
 */
public class ProxyOptions {
	private final Properties properties;

	public ProxyOptions(Properties properties) {
		this.properties = properties;
	}

	public String getProperty(String key) {
		// Returns null for an unset key. The settings object is kept, not copied, so later changes
		// to it show through here.
		return properties.getProperty(key);
	}
}
