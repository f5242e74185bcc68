package com.dorritix.net;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 
 * Attempt to validate certificate 
 *  1. Loop through the list of trusted hosts specified by the application to dermine if we can trust it despite of self-signed issue
 *  2. Check the certificate serial number against the allowed serials. 
 *  3. If all above fails, we'll rely on JRE to make the final determination 
 * 
 */
class CertificateChecker implements X509TrustManager {
	private X509TrustManager delegate = null;
    final SslConfig owner; 

    CertificateChecker(SslConfig owner) throws KeyStoreException, NoSuchAlgorithmException { 
    	this.owner = owner; 
  	
        // A null KeyStore makes the delegate use the JRE's default trust store.
        TrustManagerFactory mf = TrustManagerFactory.getInstance("X509");
        mf.init((KeyStore) null);
        delegate = (X509TrustManager) mf.getTrustManagers()[0];
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Client validation is skipped when trustAll is set or any host list exists, even an empty
        // one.
        if (!owner.trustAll && owner.allowedHosts == null)
            delegate.checkClientTrusted(chain, authType);
    }

    /**
     * The order is trustAll, then a host match, then a serial match. Only if all three fail does
     * the default validation run, which may throw. Only the leaf certificate chain[0] is
     * inspected.
     */
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

    	/** First check trusted host */
    	boolean trusted = owner.trustAll;
    	if (!trusted && owner.allowedHosts != null && owner.allowedHosts.length > 0) { // we can verify certificate here
	    	// This returns null when the certificate has no SAN extension; the subject CN is never
	    	// consulted.
	    	Collection<List<?>> altNames = chain[0].getSubjectAlternativeNames(); // Subject Alternative Name 
	    	if (altNames != null) {
	    		for (List<?> altName : altNames) { 
	    			if (isAllowedHost(altName)) { 
	    				trusted = true;  
	    				break; 
	    			} 
	    		}
	    	}
    	}
    	
       	/** Then check the certificate serial number */
    	if (!trusted && owner.allowedSerials != null && owner.allowedSerials.length > 0) {  // we can verify certificate here
       		BigInteger serial = chain[0].getSerialNumber();
       		for (BigInteger s : owner.allowedSerials) { 
           		if (serial.equals(s)) { 
           			trusted = true;
           			break; 
           		} 
       		}
       	}    	
    	
    	if (!trusted)
    		delegate.checkServerTrusted(chain, authType); 
    }

    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }

    /** Matches a DNS name or IP address entry of the Subject Alternative Name against the allowed hosts */
    private boolean isAllowedHost(List<?> altName) {
        // Each SAN entry is [Integer type, value]; types 2 and 7 carry a String value.
        if (altName == null || altName.size() < 2 || !(altName.get(0) instanceof Integer) || !(altName.get(1) instanceof String))
            return false;
        int type = ((Integer) altName.get(0)).intValue();
        if (type != 2 && type != 7) // dNSName, iPAddress
            return false;
        String name = (String) altName.get(1);
        for (String h : owner.allowedHosts) {
            // Exact, case-insensitive match against trimmed entries; wildcards are not expanded.
            if (h != null && name.equalsIgnoreCase(h.trim()))
                return true;
        }
        return false;
    }
}
