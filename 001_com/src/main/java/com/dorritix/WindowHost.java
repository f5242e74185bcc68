/*
 * Operations a host window exposes: setting a flag, refreshing, installing a menu bar, listening
 * to component properties and attaching a window.
 */
package com.dorritix;

import java.awt.Window;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JMenuBar;

public interface WindowHost {

	void setFlag(boolean value);
	
	void refresh();
	
	void setMenuBar(JMenuBar menuBar);
	
	void addComponentListener(JComponent component, PropertyChangeListener listener);
	
	void attachWindow(Window w);
	
}
