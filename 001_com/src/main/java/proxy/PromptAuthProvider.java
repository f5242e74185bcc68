package proxy;

import com.dorritix.net.ProxyAuthProvider;

import java.net.PasswordAuthentication;

import javax.swing.JOptionPane;

/**
 * PasswordAuthentication provider for prompting the user for proxy auth.
 */
class PromptAuthProvider extends ProxyAuthProvider
{
	final ProxyManager owner;
	PromptAuthProvider(ProxyManager owner){
		super();
		this.owner = owner;
	}
	
	/** The time of the last prompt. */
	private long lastPromptTime = 0;
	
	/** The cached authentication. */
	private PasswordAuthentication cachedAuth = null;
	
	/** Time when proxy password entry dialog was canceled. */
	private long lastFailTime = 0l;
	
	/** The time to remember the password for. */
	private int rememberMinutes = 0;
	
	/**
	 * Fallback provider. For 15 s after a cancel it returns null without prompting. Within the
	 * remember window it reuses the last entry. Otherwise it shows a modal dialog. It keeps its
	 * own timers, separate from ProxyConfig's.
	 */
	@Override
	public PasswordAuthentication getPasswordAuthentication() {
		
		// Don't get a password if the failure time is non-zero and within the last 15 seconds
		if ( this.lastFailTime != 0
			 &&	System.currentTimeMillis() - this.lastFailTime < (15 * 1000) )
			return null;			
		
		// If rememberMinutes is non-zero and time since last prompt is
		// less than the remember minutes, then just remember it
		if ( this.rememberMinutes != 0
			 &&	System.currentTimeMillis() - this.lastPromptTime < (this.rememberMinutes * 60 * 1000) )
			return this.cachedAuth;			
		
        // Create the dialog for UI
		ProxyAuthDialog dialog = new ProxyAuthDialog(JOptionPane.getRootFrame(), true);
		// Only the user name is prefilled; the password field always starts empty. rememberMinutes
		// starts at 0, so the first dialog shows 0 rather than the spinner's 15.
		String previousUsername = this.cachedAuth != null ? this.cachedAuth.getUserName() : ""; 
    	
		// Fill in previously remembered data
    	dialog.setCredentials(previousUsername, "", this.rememberMinutes);
		// A non-empty getPassword() value becomes the dialog title; otherwise the title from
		// init() stays.
		String proxyType = getPassword();
		if (proxyType != null && proxyType.length() > 0) dialog.setPrompt(proxyType, true);

		// Show the dialog modally
		dialog.setVisible(true);
		
		// If ok was pressed, return the credentials
        if (dialog.isCancelable()) {

        	// Reset the failure time so we can prompt after canceling later
        	this.lastFailTime = 0l;
        	
       		// Zero disables caching, so the next request prompts again. Example: 15 minutes keeps
       		// the entry for 900,000 ms; the maximum of 120 gives 7,200,000 ms, which fits in an
       		// int.
       		this.rememberMinutes = dialog.rememberMinutes;
       		this.lastPromptTime = System.currentTimeMillis();
       		this.cachedAuth = new PasswordAuthentication(dialog.userName, dialog.password);
        }
        else {
        	// Set the failure time so an extra prompt won't appear 
        	this.lastFailTime = System.currentTimeMillis();
        	
            // Canceled, so return null;
            return null;
        }
        return this.cachedAuth;
	}
	
}
