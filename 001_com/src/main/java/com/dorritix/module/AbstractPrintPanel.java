package com.dorritix.module;

import com.dorritix.data.ModuleItemData;
import com.dorritix.ui.OpaquePanel;

import java.awt.Window;
import java.awt.print.PageFormat;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Abstract class to deal with printing.
 * AbstractPrintPanel DOES NOT HAVE A SaveWaitObject
 */
public abstract class AbstractPrintPanel extends OpaquePanel implements PluggablePanelInterface
{
	protected boolean bInitialized       = false ;

	// Parent dialog that holds the panel
	protected Window  parentDialog ;
	protected boolean bDefaultPanel      = false ;

	/**
	 * Initialize panel
	 */
	public void initialize(Window parentDialog, Object data)
	{
		// The parent is stored before the init attempt so initializeComponents can already use it.
		this.parentDialog = parentDialog ;

		// Do the initialization for the panel now
		initializeOnShow() ;
	}

	/**
	 * Initialize on panel show
	 */
	private void initializeOnShow()
	{
		// One-time build, deferred until the panel is showing; componentShown calls this again if
		// it was hidden at initialize.
		if (!bInitialized)
		{
			if (isShowing())
			{
				// The flag is set first so a re-entrant call cannot rebuild the components.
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
		// Covers the case where initialize ran before the panel was visible.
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
	 * Return whether this is the first default panel on the list (main panel)
	 */
	public boolean isDefaultPanel()
	{
		// Unlike the other base panels, a subclass can make itself the default by setting
		// bDefaultPanel.
		return bDefaultPanel ;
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
		return null ;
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
	 * Check whether the data has been modified
	 */
	public boolean isModified(int type)
	{
		return false ;
	}

	/**
	 * Set the item data to the panel
	 * @param itemData
	 * @param categoryRef
	 */
	public void setItemData(ModuleItemData itemData, Object categoryRef)
	{
	}

	/**
	 * Default setup page format
	 * @param pageFormat
	 */
	public abstract void setupPageFormat(PageFormat pageFormat) ;

	/**
	 * Check if this print panel is using the Swing native print service
	 */
	public boolean isUsingNativePrint()
	{
		// False by default, so the panel supplies its own document through prepareDocument.
		return false ;
	}

	/**
	 * Prepare printing document object and its corresponding page format
	 * @param printDoc
	 * @param pageFormat
	 * @param pageIndex
	 * @return printDoc printable document to be printed
	 */
	public abstract Object prepareDocument(Object printDoc, PageFormat pageFormat, int pageIndex) ;

	/**
	 * Check if the output format is supported by the registered output printer.
	 * @param outputFormatId defines which format is checked
	 * @return true if the document format is supported by the output printer
	 */
	public boolean isOutputFormatSupported(int outputFormatId)
	{
		// Accepts every output format unless a subclass restricts it.
		return true ;
	}
}
