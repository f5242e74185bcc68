/*
 * Holds a process-wide instance, created by init(), that installs ProxyAuthenticator as the JVM
 * default Authenticator and keeps the primary and fallback providers it consults; getInstance
 * returns null before init.
 */
package proxy;

import com.dorritix.net.ProxyAuthProvider;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.net.Authenticator;

public class ProxyManager {

	ProxyAuthProvider primaryAuth;
	ProxyAuthProvider fallbackAuth;

	private static ProxyManager instance;
	public static void init() {
		instance = new ProxyManager();
	}

	public static ProxyManager getInstance() {
		return instance;
	}
	
	/**
	 * Returns early in restricted mode, leaving fallbackAuth null and the default Authenticator
	 * unchanged; otherwise any failure while registering is logged rather than thrown.
	 */
	public ProxyManager() {
		
		// don't mess with the auth in restricted security
		if ( SystemUtils.restricted )
			return;
		
		try {

			this.fallbackAuth = new PromptAuthProvider(this);

			// Register our default authenticator
			Authenticator.setDefault(new ProxyAuthenticator(this));

		} catch (Throwable t) {
			UVCLogger.logException(t, null, true);
		}
		
		
	}
    
	public void setPrimaryAuth( ProxyAuthProvider auth ){
		this.primaryAuth = auth;
	}
	
	public ProxyAuthProvider getPrimaryAuth(){
		return this.primaryAuth;
	}
	
	public ProxyAuthProvider getFallbackAuth(){
		return this.fallbackAuth; 
	}

}
