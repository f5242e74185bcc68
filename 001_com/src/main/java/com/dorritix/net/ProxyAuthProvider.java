package com.dorritix.net;

import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.URL;

/**
 * Supplies the credentials for one proxy authentication request. The authenticator
 * hands over what is asked for with {@link #set}; providers read the requesting
 * protocol ("SOCKS5", "http", "https") with {@link #getUsername()} and the prompt
 * text with {@link #getPassword()}.
 */
public abstract class ProxyAuthProvider {
	private String protocol;
	private String prompt;

	/**
	 * Each call replaces the values of the previous request; both stay null until the first call.
	 */
	public void set(String host, InetAddress site, int port, String protocol, String prompt, String scheme, URL url,
			boolean proxy) {
		this.protocol = protocol;
		this.prompt = prompt;
	}

	/** The requesting protocol. */
	public String getUsername() {
		return protocol;
	}

	/** The requesting prompt. */
	public String getPassword() {
		return prompt;
	}

	public abstract PasswordAuthentication getPasswordAuthentication();
}
