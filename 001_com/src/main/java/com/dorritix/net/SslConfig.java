/*
 * Holds the trust settings (allowed hosts, allowed serials and the trust-all flag) and builds the
 * TLS socket factory. Each getSocketFactory call builds a fresh TLS context with no client keys
 * and a CertificateChecker bound to this object, so the checker reads these fields as they are at
 * handshake time.
 */
package com.dorritix.net;

import com.dorritix.utils.UVCLogger;

import java.math.BigInteger;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class SslConfig {

	/**
	 * Null until hosts are first added, and while it is null CertificateChecker skips the host
	 * check.
	 */
	String[] allowedHosts = null; 
	BigInteger[] allowedSerials = null;
	boolean trustAll; 
	
	private SSLSocketFactory socketFactory; 
	
	public SSLSocketFactory getSocketFactory() {
		initContext();
		return socketFactory;
	}
	
	/**
	 * If building the context fails, the error is logged and socketFactory keeps its earlier
	 * value, which is null before any success.
	 */
	private synchronized void initContext() {
		try {            
            
            // Create an SSL context used to create an SSL socket factory
            TrustManager[] trustManagers = { new CertificateChecker(this) } ;
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(new KeyManager[0], trustManagers, new SecureRandom());

            socketFactory = context.getSocketFactory();
		} catch (Throwable t) {
			UVCLogger.logError(t, null, true);
		}
	}	
	
	/**
	 * trustAll is false by default. When true, server certificates are accepted without validation.
	 */
	public synchronized boolean isTrustAll() { return trustAll; }
	public synchronized void setTrustAll(boolean trustAll) {
		this.trustAll = trustAll;
	}

	public synchronized String[] getAllowedHosts() {
		// Returns a copy, so callers cannot change the stored list.
		return allowedHosts == null ? new String[0] : allowedHosts.clone(); 
	}
	
	/** allowedHosts are the REMOTE SERVER hosts that we can trust it even when it uses self-signed certificate */
	public synchronized void addAllowedHosts(String[] hosts) {
		if (allowedHosts == null) 
			allowedHosts = hosts.clone(); 
		else {
			// Hosts are appended: adding {"a"} then {"b","c"} leaves three entries, and duplicates
			// are kept.
			String[] oldHosts = allowedHosts.clone(); 
			allowedHosts = new String[oldHosts.length + hosts.length];
			System.arraycopy(oldHosts, 0, allowedHosts, 0, oldHosts.length);
			System.arraycopy(hosts, 0, allowedHosts, oldHosts.length, hosts.length);
		}
	}
	
	public synchronized void addAllowedSerials(BigInteger[] serials) {
		if (allowedSerials == null) 
			allowedSerials = serials.clone(); 
		else {
			BigInteger[] oldSerials = allowedSerials.clone(); 
			allowedSerials = new BigInteger[oldSerials.length + serials.length];
			System.arraycopy(oldSerials, 0, allowedSerials, 0, oldSerials.length);
			System.arraycopy(serials, 0, allowedSerials, oldSerials.length, serials.length);
		}
	}
}
