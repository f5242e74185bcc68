package proxy;

import com.dorritix.net.ProxyAuthProvider;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Default authenticator that delegates to the proxy manager's providers.
 */
class ProxyAuthenticator extends Authenticator {
	
	final ProxyManager owner;
	ProxyAuthenticator(ProxyManager owner){
		super();
		this.owner = owner;
	}
	
	/**
	 * Proxy challenges go to the primary provider when one is registered. All other challenges,
	 * including server ones, go to the fallback.
	 */
	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		
		// If proxy auth is needed, try to use a stored proxy authentication
		if ( getRequestorType() == Authenticator.RequestorType.PROXY
			 && owner.getPrimaryAuth() != null) {
				
				ProxyAuthProvider primary = owner.getPrimaryAuth();
				// The request details are copied into the shared provider before every call,
				// replacing those of the previous request.
				primary.set(getRequestingHost(),
						getRequestingSite(), 
						getRequestingPort(),
						getRequestingProtocol(),
						getRequestingPrompt(),
						getRequestingScheme(),
						getRequestingURL(),
						true);
				
				// try to get password authentication (Settings)
			   return primary.getPasswordAuthentication();
		}

		// Use fallback auth provider.
		ProxyAuthProvider fallback = owner.getFallbackAuth();
		// fallbackAuth is set before this authenticator is created, so it is non-null here.
		fallback.set(getRequestingHost(),
						getRequestingSite(), 
						getRequestingPort(), 
						getRequestingProtocol(), 
						getRequestingPrompt(), 
						getRequestingScheme(),
						getRequestingURL(),
						false);
        
		return fallback.getPasswordAuthentication();
	}

}
