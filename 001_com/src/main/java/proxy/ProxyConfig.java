package proxy;

import com.dorritix.net.Base64;
import com.dorritix.net.ProxyAuthProvider;
import com.dorritix.net.SocketFactoryHelper;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.chat.ByteCodec;
import net.proxy.ProxyOptions;
import net.proxy.ProxySocket;

/**
 * Applies the proxy configuration and installs the matching proxy.
 */
public class ProxyConfig {
    
    // Proxy Mode - NONE means don't use a proxy (DIRECT)
    public static final String MODE_NONE = "NONE";
    
    // Proxy Mode - AUTOPROXY means auto-detect proxy conditions
    public static final String MODE_AUTOPROXY = "AUTOPROXY";

    // Prefix for socks proxy properties
    public static final String SOCKS_PREFIX = "SOCKS.";

    // Prefix for HTTP proxy properties
    public static final String HTTP_PREFIX = "HTTP.";

    /**
     * Last PROXY_TYPE chosen by applyMode. It is null until then, and also null after an
     * unrecognised mode.
     */
    private static String proxyType = null;

    
    /** Saved system properties so we can reload them. */
    public static Properties savedProperties = null;
    
    /** Saved server settings properties used to install/reinstall the active proxy. */
    static Properties activeProperties = null;

    /** Time (in minutes) to remember a proxy password. */
    static int rememberMinutes = 0; 

    /** Time when proxy password entry dialog was canceled. */
    static long failureTime = 0;

	/**
	 * Applies the passed proxy specification.
	 *
	 * <p>First stores the system properties in savedProperties if they have
	 * not been stored already, otherwise restores them.
	 *
	 * <p>Then creates a Proxy object and installs it with ProxySocket.
	 *
	 * @param properties Properties containing the proxy configuration.
	 * @param autoDetect If false, applies the system proxy settings from the
	 * configuration and installs a direct or auto-detected proxy. If true,
	 * tries the HTTP and then the SOCKS configuration supplied.
	 * @return true if the proxy was installed.
     */
    public static boolean apply(Properties properties, boolean autoDetect){

        // Get the initial properties, save a copy if not already saved
		try {
	        // The first call snapshots the system properties. Later calls restore a clone of that
	        // snapshot, so proxy properties set by an earlier applySystemProxy don't carry over.
	        // Handing over a clone keeps the snapshot itself unchanged.
	        if (savedProperties == null){
	            savedProperties = (Properties)System.getProperties().clone();
	        }else{
	            // Restore the saved copy
	            System.setProperties((Properties)savedProperties.clone());
	        }
        } catch (Throwable ignore){}

        // If the active properties aren't already set,
        // then set our authentication provider.
        if ( activeProperties == null ) {
        	// Runs only on the first apply, while activeProperties is still null.
        	// ProxyManager.init() must have run by then, or this provider is never registered.
        	ProxyAuthProvider provider = new SettingsAuthProvider();
        	if ( ProxyManager.getInstance() != null )
        		ProxyManager.getInstance().setPrimaryAuth(provider);
        }

        // Set the active properties for later use.
        activeProperties = properties;
        
        // If not autodetecting, apply the system proxy settings first
        if (autoDetect == false) {
            // Clear out any state about cached auth credentials
            rememberMinutes = 0;
            // This is the shared cache state read by SettingsAuthProvider; clearing it makes the
            // next proxy challenge prompt again.
            failureTime = 0;
            
            // Check for an existing System proxy
            if (applySystemProxy(properties))
                return applyMode(properties, MODE_NONE);
            else
                return applyMode(properties, MODE_AUTOPROXY);
        }

		// Try an http proxy
        if (applyMode(properties, HTTP_PREFIX) == true) return true;
        
		// Try a socks proxy
        return applyMode(properties, SOCKS_PREFIX);
    }
    
    
    /**
	 * Applies any SystemProxy settings specified in the properties.
     */
    public static boolean applySystemProxy(Properties properties) {

      	try {
            // autoDetectProxy
            String autoDetectFlag = properties.getProperty("AutoDetectProxy", "1");
            // A missing key counts as "1", auto-detect.
            if (autoDetectFlag.equals("1")) {
                SocketFactoryHelper.configureProxies();
            }
            else {
                // socks
                boolean socksEnabled = properties.getProperty("SOCKS.EnableProxy", "0").equals("1");
                // This branch only writes system properties; ProxySocket is installed later by
                // applyMode.
                if (socksEnabled)
                {
                    String socksHost = properties.getProperty("SOCKS.Host", "");
                    if (socksHost.length() != 0)
                    {
                        System.setProperty("socksProxySet", "true");
                        System.setProperty("socksProxyHost" , socksHost);

                        // Port defaults: 1080 for SOCKS, 80 for HTTP.
                        String socksPort = properties.getProperty("SOCKS.Port", "");
                        if (socksPort.length() == 0)
                            socksPort = "1080";
                        System.setProperty("socksProxyPort", socksPort);
                    }
                }

                // http and https
                boolean httpEnabled = properties.getProperty("HTTP.EnableProxy", "0").equals("1");
                if (httpEnabled)
                {
                    String httpHost = properties.getProperty("HTTP.Host", "");
                    if (httpHost.length() != 0)
                    {
                        System.getProperties().put("http.proxySet", "true");
                        System.setProperty("http.proxyHost", httpHost);

                        String httpPort = properties.getProperty("HTTP.Port", "");
                        if (httpPort.length() == 0)
                            httpPort = "80";
                        System.setProperty("http.proxyPort", httpPort);
                    }
        
                	// Apply secure host/port if available
                    String httpsHost = properties.getProperty("HTTP.SecureHost", "");
                	// The HTTPS proxy falls back field by field: SecureHost, else Host;
                	// SecurePort, else Port, else 80. Example: SecureHost empty, Host "gw", both
                	// ports empty gives gw:80.
                	if ( httpsHost.length() == 0 )
                		httpsHost = properties.getProperty("HTTP.Host", "");
                    if (httpsHost.length() != 0)
                    {
                        System.getProperties().put("https.proxySet", "true");
                        System.setProperty("https.proxyHost", httpsHost);

                        String httpsPort = properties.getProperty("HTTP.SecurePort", "");
                        if (httpsPort.length() == 0)
                        	httpsPort = properties.getProperty("HTTP.Port", "");
                        if (httpsPort.length() == 0)
                            httpsPort = "80";
                        System.setProperty("https.proxyPort", httpsPort);
                    }

                }
                // Triggers only when both flags are off; an enabled proxy with an empty host does
                // not count.
                if (!socksEnabled && !httpEnabled)
                    SocketFactoryHelper.setNoProxy(true);
            }
            // Only a SOCKS host decides the result, so HTTP settings alone give false. The result
            // is also true when the restored snapshot already held socksProxyHost. Any exception
            // gives false.
            return System.getProperty("socksProxyHost") != null;
    	}catch (Throwable t){
    		// Do nothing
    	}

        return false;
    }
    
    
    /**
     * Returns true if a proxy (i.e. not direct) is active.
     * <p>Must be called <em>after</em> apply</p>
     * @return true if a proxy is active.
     */
    public static boolean isProxyActive()
    {
    	// This compares references. It works because every PROXY_TYPE value applyMode stores is a
    	// string literal, and literals are interned. A value built at runtime would not match.
    	return (proxyType != null && proxyType != "DIRECT");
    }

    /**
     * Apply the specified mode.
     * 
	 * @param properties Properties containing the proxy configuration.
	 * @param proxyMode indicated which proxy to be applied.
	 * @return true if the proxy was installed; false if the configuration
	 * is incomplete or installing fails.
     */
    public static boolean applyMode(Properties properties, String proxyMode) {
    	    	
    	// Determine the correct type of proxy config
    	Properties p = new Properties();
    	// Any other mode leaves p empty, so proxyType becomes null and ProxySocket is installed
    	// with empty options.
    	switch (proxyMode)
    	{
    	    case MODE_NONE:
        		p.setProperty("PROXY_TYPE", "DIRECT");
    	    	break;
    	    case HTTP_PREFIX:
    			if (fillHttpProxy(p, properties) == false)
    			    return false;
    			break;
    		case MODE_AUTOPROXY:
    			// Manual HTTP settings win; otherwise the https.proxyHost system property is used,
    			// or DIRECT if it is unset. The braceless if covers the whole try statement.
    			if (fillHttpProxy(p, properties) == false)
    		    	try {
    	    			// fillHttpProxy sets PROXY_TYPE to HTTP before it can return false, so the
    	    			// system-host branch below keeps type HTTP.
    	    			if (System.getProperty("https.proxyHost") == null)
    	                	// Don't use proxy
    	            		p.setProperty("PROXY_TYPE", "DIRECT");
    	    			else
    	            	{
    	                	// Use the host and port specified by the system properties
    	            		String socksHost = System.getProperty("https.proxyHost");
    	    	        	String socksPort = System.getProperty("https.proxyPort");
    	            		
    	    	            System.out.println("Proxy Detected.  https Host = " + socksHost + ", Port = " + socksPort);
    	    	            p.setProperty("PROXY_HOST", socksHost);
    		        	
	            			// If https.proxyPort is unset, this value is null and setProperty
	            			// throws NullPointerException. The catch then switches to DIRECT while
	            			// PROXY_HOST stays set.
	            			p.setProperty("PROXY_PORT", socksPort);
    	            	}
    				} catch (Throwable ignore) {
                		p.setProperty("PROXY_TYPE", "DIRECT");
    				}
    			break;
    		case SOCKS_PREFIX:
    	    	String enableProxy = properties.getProperty(proxyMode + "EnableProxy", "0");
    	        p.setProperty("PROXY_TYPE", "SOCKS");
    	        if (!enableProxy.equals("1"))
    	            return false;
    	
    			String socksHost = properties.getProperty(proxyMode + "Host" , "");
    		    // Without a host nothing is installed and the caller gets false.
    		    if (socksHost.length() == 0) return false;
    		    p.setProperty("PROXY_HOST", socksHost);
    
				String socksPort = properties.getProperty(proxyMode + "Port", "");
		        if (socksPort.length() == 0) socksPort = "1080";
				p.setProperty("PROXY_PORT", socksPort);
    
	        	// Read credentials  
	        	String[] credentials = readCredentials(properties, proxyMode);
				  
	        	// Set credentials if they exist
	        	if ( credentials != null ){
          			p.setProperty("USER", credentials[0]);
          			// PASSWD is set only when the decrypted text had a second line.
          			if (credentials.length > 1)
          				p.setProperty("PASSWD", credentials[1]);	
	        	}
				break;
    	}
    	
        // Recorded before install, so it changes even when install fails.
        proxyType = p.getProperty("PROXY_TYPE");
        // Configure the proxy
        try {
            
            // Any failure here, including from ProxyOptions, yields false instead of propagating.
            ProxySocket.install(new ProxyOptions(p));
            return true;
        } catch (Throwable t) { // Just in case
            return false;
        }    
    }
    
    
    /**
     * Fill-in the properties for an http profile.
     * @param p Properties to be filled.
     * @param properties the list of all possible proxy properties.
     * @return true if fill was successful - otherwise false.
     */
    private static boolean fillHttpProxy(Properties p, Properties properties)
    {
    	// HTTP Proxy config
    	String proxyMode = ProxyConfig.HTTP_PREFIX;
    	
    	// set-up a default http proxy
    	p.setProperty("PROXY_TYPE", "HTTP");

    	// Check if auto-proxy is enabled.
        String autoDetectFlag = properties.getProperty("AutoDetectProxy", "1");
		// Manual HTTP settings apply only when the stored AutoDetectProxy is "0", whatever mode or
		// autoDetect flag led here.
		if (autoDetectFlag.equals("1")) return false;
		
	   	// Leave if the http proxy is not enabled
	    String enableProxy = properties.getProperty(proxyMode + "EnableProxy", "0");
		if (!enableProxy.equals("1")) return false;

		// Use the secure host unless not specified.
	    String httpsHost =  properties.getProperty(proxyMode + "SecureHost", "");
		// The secure host and port take precedence over the plain ones. Example: SecureHost empty,
		// Host "gw", SecurePort "8443" gives gw:8443; with no ports set at all, gw:80.
		if (httpsHost.length() == 0 )
			httpsHost = properties.getProperty(proxyMode + "Host", "");

		// Leave if this profile is missing information.
	    if (httpsHost.length() == 0) return false;
	    
	    // Save the host
	    p.setProperty("PROXY_HOST", httpsHost);
	    
	    // Get the proxy port
		String httpsPort = properties.getProperty(proxyMode + "SecurePort", "");
		if (httpsPort.length() == 0 )
			httpsPort = properties.getProperty(proxyMode + "Port", "");

		// default to 80 if not specified.
        if (httpsPort.length() == 0) httpsPort = "80";

	    // Save the https port
		p.setProperty("PROXY_PORT", httpsPort);

	    // Read credentials  
	    String[] credentials = readCredentials(properties, proxyMode);
	  
	    // Set credentials if they exist
	    if ( credentials != null ){
          	p.setProperty("USER", credentials[0]);
          	if (credentials.length > 1)
          		p.setProperty("PASSWD", credentials[1]);	
	    }

        System.out.println("Manual Proxy Detected.  https Host = " + p.getProperty("PROXY_HOST") + ", Port = " + p.getProperty("PROXY_PORT"));

	    return true;
    }

	/** Read proxy auth credentials 
	 * 
	 * @param properties the list of all possible proxy settings
	 * @param proxyType the proxy settings prefix (used to filter)
	 * @return the proxy auth credentials
     */
	static String[] readCredentials(Properties properties, 
									 String proxyType)
	{
      	// Returns null when the proxy or its authentication is disabled, or when any step below
      	// fails. Failures are logged, not thrown.
      	String value;
      	String[] credentials = null;

      	// Ensure the proxy and its authentication are enabled
        if ( !properties.getProperty(proxyType + "EnableProxy", "0").equals("1") 
       		|| !properties.getProperty(proxyType +"EnableAuthentication", "0").equals("1")){
  			return credentials;
        }

        // Fetch the encrypted credentials
        value = properties.getProperty(proxyType + "Authentication", "");

        // The key depends on the <prefix>Host value, not SecureHost, so changing that host changes
        // the key. A value shorter than three characters, including the empty default, makes
        // substring throw and ends in the null return.
        try {
            // Derive a key for decryption
            String server = properties.getProperty(proxyType + "Host", "");
            SecretKeySpec skey = 
            		new SecretKeySpec(deriveKey(2005, server), "DESede");
    
            // Create and initialise the cipher
            Cipher cipher = Cipher.getInstance("DESede");
            cipher.init(Cipher.DECRYPT_MODE, skey);
    
            // Decode the property, skipping its three-character prefix
            byte[] chatBytes = 
            		Base64.decodeString(value.substring(3));
                    		
            // Decrypt the credentials
            byte[] rawbytes = cipher.doFinal(chatBytes);

            // Un-codec and split credentials
            String info = ByteCodec.getString(rawbytes,0);
            // Part 0 is the user name and part 1 the password. Callers check for at least two
            // parts before using the password.
            credentials = StringUtils.split(info,'\n');
  
        } catch (Throwable t) {
        	UVCLogger.logException(t, "decryptUsernamePassword failed: " + t, false);
        }
        return credentials;
	}	
    
	    
    /**
     * Derive a key that is used to encrypt/decrypt the proxy credentials.
     *
     * @param serial used as part of the derivation scheme.
     * @param host the proxy host, whose last characters are part of the key.
     * @return derived key.
     */
    public static byte[] deriveKey(int serial, String host)
    {
        // Key text is the serial in upper-case hex, then the last 10 characters of host (all of it
        // if shorter), padded with '0' to 24, the DESede key length. Hex is at most 8 digits, so
        // the text never exceeds 24. Example: serial 255, host "proxyhost01" gives "FF" +
        // "roxyhost01" + twelve '0's.
        StringBuilder sb = new StringBuilder();
        sb.append(Integer.toHexString(serial).toUpperCase());
        int start = host.length() - 10;
        if (start < 0) start = 0;
        sb.append(host.substring(start));
        while (sb.length() < 24) sb.append('0');

        try
        {
            return sb.toString().getBytes("US-ASCII");
        }
        catch (Throwable t)
        {
            return sb.toString().getBytes();
        }
    }

}
