package com.dorritix.services;

/**
 * Shows several windows in turn at one position within a group.
 */
public interface WindowGroupHandlerInterface {

    /**
     * Shows the window at the position and hides whatever window was there.
     */
    public void showWindow(WindowInterface windowInterface, int position);  // Show the window at location position and hide existing window
    public void closeWindow(WindowInterface windowInterface, int position); // Close window and show existing window at location position
}
