package app.login;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window Adapter for LoginFrame
 */
class LoginFrameWindowListener extends WindowAdapter {
	/**
	 * Forwards open and close events to the frame's package-private handlers.
	 */
	final LoginFrame frame;

	/**
	 * Constructor
	 * @param frame Login Frame we assign
	 */
	LoginFrameWindowListener(LoginFrame frame) {
		this.frame = frame;
	}
	
	/**
	 * Handler for window closing
	 */
	@Override
	public void windowClosing(WindowEvent e) {
		frame.onWindowClosing(e);
	}
	
	/**
	 * Handler for when a window is opened. 
	 */
	@Override
	public void windowOpened(WindowEvent e) {
		frame.onWindowOpened(e);
	}
}
