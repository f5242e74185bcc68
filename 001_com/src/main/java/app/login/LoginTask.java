package app.login;

import app.chat.MessageConnection;
import app.chat.ServerConnector;

import com.dorritix.ui.SwingUpdateTask;
import proxy.ProxyConfig;
import com.dorritix.utils.UVCLogger;

/**
 * Used for the background threaded task login retrieval
 * This is used for the actual UVC server connection (NOT used for OFFLINE database login)
 */
class LoginTask implements SwingUpdateTask {
	final boolean autoLogin;
	final LoginPanel owner;
	
	/**
	 * Constructor
	 * @param owner		LoginPanel owner
	 * @param autologin	Flag for autologin mode
	 */
	LoginTask(LoginPanel owner, boolean autologin) {
		this.owner = owner;
		this.autoLogin = autologin;
	}
	
	@Override
	public void run() {
	    try {
	    	// Pull the value in from our auto-saved state
	    	//
	    	if (autoLogin) {
		        // With no saved auto-login name the task ends and leaves loginResult unchanged.
		        String userName = LoginPanel.readAutoSigninName(owner.preferences);
		        if (userName == null) {
		        	return; 
		        }
		        owner.applyServerOverride(userName);
	    	}
			else if (owner.session instanceof ServerConnector && ((ServerConnector)owner.session).getServerOverride() == null) {
				owner.applyServerOverride(owner.preferences.getProperty(owner.userName, "LastLoginName")); //$NON-NLS-1$
			}
	        
			ProxyConfig.apply(owner.preferences, false);
        	ServerConnector.useDirectConnect = ProxyConfig.isProxyActive();
        	
	    	// If the first attempt fails, the proxy configuration is applied again with true. One
	    	// more attempt is made only when that call returns true.
	    	MessageConnection connection = owner.session.getConnectionWithWait(false);
	    	if (connection == null && ProxyConfig.apply(owner.preferences, true)) {
				connection = owner.session.getConnectionWithWait(false);	    		
	    	}
	    	
	        // Get our connection.  This may fail!
	    	if (connection == null) {
	    		owner.loginResult = LoginPanel.RESULT_RETRY;
	    		return;
	    	}
	        
	        // A protocol version of 666 is reported as an update being required, not retried.
	        if (connection.getProtocolVersion() == 666) {
	        	owner.loginResult = LoginPanel.RESULT_UPDATE_REQUIRED;
	        	return;
	        }

	        // Start our login (if auto-login)
	        if (autoLogin && owner.attemptAutoLogin()) {
	            owner.onLoginDone.run();
		        owner.loginPending = true;
	        }
	    }
	    catch (Throwable t) {
	    	UVCLogger.logException(t, null, true);
	        owner.loginResult = LoginPanel.RESULT_RETRY;
	    }
	}

	@Override
	public void runSwingUpdate() {
		// Pass the option along to the level wrapping us
		if (autoLogin) {
			LoginFrame parent;
	        if (!owner.loginPending) {
	        	parent = owner.getParentDialog();
	            if (parent == null)
	                return;
	            if (parent.isVisible())
		            owner.showPanel(LoginPanel.PANEL_ONLINE);
	            else {
	                owner.populateForm(false, null);
	                parent.setVisible(true);
	            }
	        } else {
	            owner.onLoginDone.runSwingUpdate();
	            owner.loginResult = 1;
	        }
    	}
        // A result of 5 is reset to -1 once the Swing step has run.
        if (owner.loginResult == 5)
            owner.loginResult = -1;
	}
}
