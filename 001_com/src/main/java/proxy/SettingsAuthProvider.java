package proxy;

import com.dorritix.net.ProxyAuthProvider;
import com.dorritix.utils.NumberUtils;

import java.net.PasswordAuthentication;

import javax.swing.JOptionPane;

/**
 *	PasswordAuthentication provider for proxy authentication from the saved settings.
 */
final class SettingsAuthProvider extends ProxyAuthProvider {

	/** The time of the last prompt. */
	private long lastPromptTime = 0;
	
	/** The cached authentication. */
	private PasswordAuthentication cachedAuth = null;
	
	/**
	 * Requires ProxyConfig.activeProperties, which apply() assigns in the same call that registers
	 * this provider. Saved credentials are tried only when AutoDetectProxy is "0" and
	 * getUsername() is SOCKS5, HTTP or HTTPS, in any case. With fewer than two decrypted parts it
	 * falls through to the prompt.
	 */
	@Override
	public PasswordAuthentication getPasswordAuthentication() {

      	String value = ProxyConfig.activeProperties.getProperty("AutoDetectProxy", "1");
      	if( value.equals("0")){
			// Use the saved Socks/Http credentials
      		
      		if ( "SOCKS5".equalsIgnoreCase(getUsername()) ){
      			
      			// Read credentials  
      			String[] credentials = ProxyConfig.readCredentials(ProxyConfig.activeProperties, ProxyConfig.SOCKS_PREFIX);
    			  
      			// Set credentials if they exist
      			if (credentials != null && credentials.length > 1 )
      				return new PasswordAuthentication(credentials[0], 
      												  credentials[1].toCharArray());
      		} else if ( "HTTP".equalsIgnoreCase(getUsername()) 
      				   || "HTTPS".equalsIgnoreCase(getUsername()) ){

      			// Read credentials  
      			String[] credentials = ProxyConfig.readCredentials(ProxyConfig.activeProperties, ProxyConfig.HTTP_PREFIX);
    			  
      			// Set credentials if they exist
      			if (credentials != null && credentials.length > 1 )
      				return new PasswordAuthentication(credentials[0], 
      												  credentials[1].toCharArray());
      		}
      	}

      	// Don't get a password if the failure time is non-zero and within the last 15 seconds
		if ( ProxyConfig.failureTime != 0l
			 &&	System.currentTimeMillis() - ProxyConfig.failureTime < (15 * 1000) )
			return null;			

		// If rememberMinute is non-zero and time since last prompt is
		// less than the remember minutes, then just remember it
		if ( ProxyConfig.rememberMinutes != 0
			 &&	System.currentTimeMillis() - this.lastPromptTime < (ProxyConfig.rememberMinutes * 60 * 1000) )
			return this.cachedAuth;			
		
		// Create the dialog for UI
		ProxyAuthDialog dialog = new ProxyAuthDialog(JOptionPane.getRootFrame(), true);
		String previousUsername = this.cachedAuth != null ? this.cachedAuth.getUserName() : ""; 
		// The last chosen remember time is kept in ProxyRememberPwd, default 15, and written back
		// after OK.
		int previousMinutes = NumberUtils.parseIntOrDefault(ProxyConfig.activeProperties.getProperty("ProxyRememberPwd", "15"), 15); 

		// Fill in previously remembered data
		dialog.setCredentials(previousUsername, "", previousMinutes);

		// Show the dialog modally
		dialog.setVisible(true);
		
		// If ok was pressed, return the credentials
		if (dialog.isCancelable()) {
			
			// Reset the failure time so we can prompt after canceling later
			ProxyConfig.failureTime = 0l;
			
			// Save in settings
			ProxyConfig.activeProperties.setProperty("ProxyRememberPwd", Integer.toString(dialog.rememberMinutes));

			// The remember window is static, and ProxyConfig.apply with autoDetect false resets it
			// to 0, forcing a new prompt. lastPromptTime belongs to this instance. 0 minutes means
			// every challenge prompts.
			ProxyConfig.rememberMinutes = dialog.rememberMinutes;
			this.lastPromptTime = System.currentTimeMillis();
			this.cachedAuth = new PasswordAuthentication(dialog.userName, dialog.password);
		}else{
			// Set the failure time so an extra prompt won't appear 
			ProxyConfig.failureTime = System.currentTimeMillis();
			
			// Canceled, so return null;
			return null;
		}
			
		return this.cachedAuth;
	}
	
}
