package com.dorritix.module;

import com.dorritix.data.ModuleItemData;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.WaitableFlag;
import com.dorritix.utils.LookUtils;

import java.awt.Color;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Abstract / extended class to be used for preferences window.
 */
public abstract class AbstractPreferencePanel extends OpaquePanel implements PluggablePanelInterface
{
	protected boolean bInitialized = false ;
	// Parent dialog that holds the panel
	public Window parentDialog ;
	/**
	 * Light gray fill used only when LookUtils asks for gray panel backgrounds; otherwise white.
	 */
	private static final Color backgroundColor = new Color(228, 228, 228) ;

	/**
	 * Public and never set here, so getSaveWaitObject returns null until someone assigns it.
	 */
	public WaitableFlag saveWaitObj;

	/**
	 * Set the initialization
	 */
	public AbstractPreferencePanel()
	{
		super(true) ;

		// Setup some colors
		if (LookUtils.useGrayPanelBackground())
			setBackground(backgroundColor) ;
		else
			setBackground(Color.white) ;
	}

	/**
	 * Initialize the panel. Components are created only once, when the panel is showing
	 */
	public void initialize(Window parentDialog, Object data)
	{
		// The parent is stored before the init attempt so initializeComponents can already use it.
		this.parentDialog = parentDialog ;

		// Do the initialization for the panel now
		initializeOnShow() ;
	}

	public WaitableFlag getSaveWaitObject()
	{
		return saveWaitObj;
	}

	/**
	 * Initialize on show
	 */
	private void initializeOnShow()
	{
		// Components are built at most once, and only after the panel is on screen; if it is not
		// yet showing, componentShown retries later.
		if (!bInitialized)
		{
			if (isShowing())
			{
				// The flag is set before building so a re-entrant show event cannot start a second
				// build.
				bInitialized = true ;

				// This is where we initialize all the components. Always ensure that
				// this is called BEFORE setting and getting any states
				initializeComponents() ;
			}
		}
	}

	/**
	 * Notify componenet that panel is now shown
	 */
	public void componentShown()
	{
		// Second chance to build components when initialize ran while the panel was still hidden.
		initializeOnShow() ;
	}

	/**
	 * This method should initialize all the components of the panel
	 */
	abstract protected void initializeComponents() ;

	/**
	 * Get the actual panel object
	 */
	public JPanel getPanel()
	{
		return this ;
	}

	/**
	 * Return whether this is the first default panel on the lIst (main panel)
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
	public ImageIcon getIcon(PluggablePanelInterface.IconType iconType)
	{
		return null;
	}

	/**
	 * Action before panel is closing
	 * @return true if okay to close, false if not okay to close
	 */
	public boolean componentClosing(boolean bUserAction)
	{
		return true ;
	}

	/**
	 * Check whether the data has been modified for any of the options 0, 1, 2 or 10
	 */
	public boolean isModified()
	{
		// Short-circuits on the first option that reports a change; only options 0, 1, 2 and 10
		// are checked.
		return isModified(0) ||
			isModified(1) ||
			isModified(2) ||
			isModified(10) ;
	}

	/**
	 * Check whether the data has been modified
	 */
	public boolean isModified(int iOption)
	{
		// Default reports no change for every option, so the combined check is false unless
		// overridden.
		return false ;
	}

	/**
	 * Set the model item data to the panel
	 * @param itemData
	 * @param categoryRef
	 */
	public void setItemData(ModuleItemData itemData, Object categoryRef)
	{
	}
}
