/*
 * Contract for checking for application updates from a given frame.
 */
package com.dorritix.services;

import java.awt.Frame;

public interface AutoUpdateInterface {

	public void checkForUpdates(Frame frame, boolean bDisplayProgress, boolean bDisplayDetails);
}
