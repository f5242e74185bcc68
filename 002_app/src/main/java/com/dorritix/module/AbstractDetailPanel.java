/*
 * Base for detail panels built on LayoutPanel that plug into the host through
 * PluggablePanelInterface. initialize stores the host window and parent interface for subclasses
 * to use. The other methods are defaults: a generic title, no icon, not the default panel, never
 * modified, and closing always allowed. doOk and componentShown are not implemented here, so each
 * concrete subclass must supply them.
 */
package com.dorritix.module;

import com.dorritix.data.ModuleItemData;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.services.WindowInterface;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public abstract class AbstractDetailPanel extends LayoutPanel implements PluggablePanelInterface{
	
	protected WindowInterface parentInterface;
	protected Frame parentFrame;

	public AbstractDetailPanel()
	{
		super(false);
	}

	public void initialize(Window mainFrame, Object oParentInterface){
		// Both casts throw ClassCastException if the window is not a Frame or the parent object is
		// not a WindowInterface.
		parentInterface = (WindowInterface)oParentInterface;
		parentFrame = (Frame)mainFrame;
	}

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

	public boolean isModified(int iModifiedType){
		return false;
	}
	
	public void setItemData(ModuleItemData itemData, Object oParentInterfaceData){
	}
}
