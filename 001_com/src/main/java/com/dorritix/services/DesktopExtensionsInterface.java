package com.dorritix.services;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JRootPane;

/**
 * Desktop specific window, notification and native file services, kept behind an interface so each
 * platform can supply its own behaviour.
 */
public interface DesktopExtensionsInterface {

	/**
	 * Draws the attention of the user to the specified window 
	 * @param window the target window to draw the attention 
	 * @return true if the operation succeeded
	 */
	boolean flashWindow(final Frame window);

	/**
	 * Notifies an informational message to the user
	 * @param icon the icon shown with the message
	 * @param messageText the message text to notify
	 * @param onClick action run when the notification is clicked
	 * @return true if the message was notified
	 */
	boolean notifyMessage(final Icon icon, final String messageText, int popupLifeMillis, int notifyOptions, final Runnable onClick);

	/**
	 * Sets the window transparency level 
	 * @param window windows to toggle
	 * @param transparency transparency value
	 */
	void setWindowTransparent(Window window, int transparency);

	/**
	 * Returns the native icon for the selected file as Icon object 
	 * @param file input
	 * @param iconSize the desired icon size
	 * @return generated icon
	 */
	Icon getNativeFileIcon(final File file, int iconSize);

	/**
	 * Opens the native viewer/editor for the selected file 
	 * @param file input
	 * @param blocking true if we want the method returns when the viewer/editor is closed
	 */
	void openNativeFile(final File file, final boolean blocking);

	/**
	 * Sends to the native device the request for printing the selected file 
	 * @param file the file to be printed
	 */
	void printNativeFile(final File file);

	/**
	 * Returns the idling time of the device
	 */
	public int getIdleTime();

	/**
	 * Returns the active frame which is currently focused
	 * @return frame selected (unknown = null)
	 */ 
	Frame getActiveFrame();
	
	/**
	 * Returns the root pane whose glass pane should host overlays for the given component.
	 */
	JRootPane getGlassPaneParent(Component component);
}
