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
	public String getTitle(PluggableModulePanelInterface$TitleAndIconType panelType);

	/**
	 * Get icon
	 */
	public ImageIcon getModuleIcon(PluggableModulePanelInterface$TitleAndIconType panelType);
}
