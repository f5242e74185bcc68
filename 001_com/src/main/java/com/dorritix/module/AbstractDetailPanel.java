package com.dorritix.module;

import com.dorritix.data.ModuleItemData;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.services.WindowInterface;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * A detail panel in a module UI page.
 * The user can view/edit the module item data
 */
public abstract class AbstractDetailPanel extends OpaquePanel implements PluggablePanelInterface
{
	// Frame reference
	protected WindowInterface parentInterface ;
	protected Frame parentFrame ;

	/**
	 * Create the detail panel for editing module item data
	 */
	public AbstractDetailPanel()
	{
		// Passes false to OpaquePanel; the preference panel passes true instead.
		super(false) ;
	}

	/**
	 * Initialize the detail panel
	 */
	public void initialize(Window parentWindow, Object parentHolderUI)
	{
		// Both casts throw ClassCastException if the caller passes a window that is not a Frame or
		// a holder that does not implement WindowInterface.
		parentInterface = (WindowInterface)parentHolderUI ;
		parentFrame = (Frame)parentWindow ;
	}

	/**
	 * Get the actual panel object
	 */
	public JPanel getPanel()
	{
		return this ;
	}

	/**
	 * Return whether this is the first default panel on the list (main panel)
	 */
	public boolean isDefaultPanel()
	{
		return false ;
	}

	/**
	 * Get the title of the panel
	 */
	public String getTitle()
	{
		return "Default Panel" ;
	}

	/**
	 * Get the icon for the panel
	 */
	public ImageIcon getIcon(PluggablePanelInterface.IconType type)
	{
		// No icon by default; callers must handle a null return.
		return null ;
	}

	/**
	 * Action before panel is closing
	 * @return true if okay to close, false if not okay to close
	 */
	public boolean componentClosing(boolean bUserAction)
	{
		// Returning true never blocks closing; subclasses with unsaved edits should override.
		return true ;
	}

	/**
	 * Check whether the data has been modified
	 */
	public boolean isModified(int iOption)
	{
		// Always reports unmodified whatever the option, so nothing prompts a save unless
		// overridden.
		return false ;
	}

	/**
	 * Set module item data to the panel
	 * @param itemData
	 * @param itemPositionData
	 */
	public void setItemData(ModuleItemData itemData, Object itemPositionData)
	{
	}
}
