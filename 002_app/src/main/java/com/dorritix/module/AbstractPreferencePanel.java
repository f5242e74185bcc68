/*
 * Base for preference panels that builds its child components lazily. initializeComponents runs at
 * most once: on the first call to initialize or componentShown made while the panel is on screen.
 * Until then, each call returns without setting the flag, so a later call can still retry. The
 * background is a light gray or white, depending on LookUtils. The no-argument isModified combines
 * four per-type checks; each check returns false until a subclass overrides isModified(int).
 */
package com.dorritix.module;

import com.dorritix.CompletionFlag;
import com.dorritix.data.ModuleItemData;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.utils.LookUtils;

import java.awt.Color;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public abstract class AbstractPreferencePanel extends LayoutPanel implements PluggablePanelInterface{

	/**
	 * Set before initializeComponents runs, so any later initialize or componentShown call returns
	 * at once.
	 */
	protected boolean bInitialized = false;
	
	/**
	 * Public and assigned by initialize before the lazy build is tried, so initializeComponents
	 * can already use it.
	 */
	public Window parentDialog;
	private static final Color backgroundColor = new Color(228, 228, 228);
		
	/**
	 * Public and starts as null; getSaveWaitObject returns whatever has been assigned to it.
	 */
	public CompletionFlag saveWaitObj;
	
	
	public AbstractPreferencePanel(){
		super(true);
		if (LookUtils.useGrayBackground()){
			this.setBackground(backgroundColor);
		}else{
			this.setBackground(Color.white);
		}
	}

	public void initialize(Window parentDialog, Object oParentInterface){
		this.parentDialog = parentDialog;
		initializeIfNeeded();
	}

	public CompletionFlag getSaveWaitObject(){
		return saveWaitObj;
	}

	/**
	 * Example: initialize on a hidden panel returns with the flag still false; the first
	 * componentShown after the panel appears sets it and builds; any call after that returns at
	 * once.
	 */
	private void initializeIfNeeded(){
		if (bInitialized){
			return;
		}
		
		// isShowing is false until the panel and all its ancestors are displayed, so components
		// are never built for a panel that is off screen.
		if (!isShowing()){
			return;
		}
		
		bInitialized = true;
		initializeComponents();
		
		
	}

	public void componentShown(){
		initializeIfNeeded();
	}
	
	//called once, the first time the panel is initialized or shown while it is showing.
	protected abstract void initializeComponents();
	
	public JPanel getPanel(){
		return this;
	}

	public boolean isDefaultPanel(){
		return false;
	}
	
	public String getTitle(){
		return "Default Panel";
	}


	public ImageIcon getIcon(IconType iType){
		return null;
	}

	public boolean componentClosing(boolean bCancel){
		return true;
	}

	public boolean isModified(){
		// Short-circuit OR in the order 0, 1, 2, 10: if the user type already reports true, the
		// other three overrides are never called.
		return isModified(PluggablePanelInterface.MODIFIEDTYPEUSER)||
			isModified(PluggablePanelInterface.MODIFIEDTYPEUSERPREF) ||
			isModified(PluggablePanelInterface.MODIFIEDTYPEUSERPREFLOCAL)||
			isModified(PluggablePanelInterface.MODIFIEDTYPESPECIFIC);
	}
	
	public boolean isModified(int iModifiedType){
		return false;
	}
	
	public void setItemData(ModuleItemData itemData, Object oParentInterfaceData){
	}


}
