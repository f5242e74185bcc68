package com.dorritix.module;

import java.awt.event.ComponentListener;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Panel interface for pluggable module panel
 */
public interface PluggableModulePanelInterface
{
	/**
	 * Get actual panel as JPanel for centre
	 */
	public JPanel getPanel();

	/**
	 * Get the component listener of the panel
	 */
	public ComponentListener getPanelListener();

	/**
	 * Get title for panel
	 */
	public String getTitle(TitleAndIconType panelType);

	/**
	 * Get icon
	 */
	public ImageIcon getModuleIcon(TitleAndIconType panelType);

	// Title and Icon Type, They help to return the related title and icon to components that call it
	public enum TitleAndIconType
	{
		/**
		 * Display contexts and sizes a module panel returns titles and icons for.
		 */
		DUALVIEW,	// The main/primary dualview dash board panel
		TABVIEW,		// The main/primary tab pane panel, where none of the modules are being switched to different layouts
		SPCIALVIEW,                 // The special pane holding dash boards (Switched from tabView)
		MINIVIEW,                   // The sub-pane holding dash boards (Switched from tabView)
		DUALVIEW2,	// The 2nd dual view panel
		GOMENU,
		SMALL,
		MEDIUM,
		LARGE,
	}
}
