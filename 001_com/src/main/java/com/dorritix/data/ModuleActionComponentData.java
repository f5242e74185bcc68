/*
 * Describes one Swing component that a module contributes to the application's menus: which parent
 * it belongs under, at which index, and whether it belongs to the global menu set. The addMenuItem
 * and removeMenuItem methods both act only when the caller's globalMenus flag equals this item's
 * global flag, so one item list can be walked once for global menus and once for local ones.
 */
package com.dorritix.data;

import com.dorritix.module.ModuleActionComponentInterface.ParentType;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

public class ModuleActionComponentData
{
	private JComponent component;
	private ParentType parentType;
	private int location;
	private boolean global;
	
	
	
	
		public ModuleActionComponentData(ParentType parentID,int location,JComponent component)
		{
			this(parentID,location,component,false);
		}
		
	
	/**
	 * The parent type picks the target menu in addMenuItem, and location is the insertion index
	 * passed to JMenu.add. Items built with the three-argument constructor are non-global.
	 */
	public ModuleActionComponentData(ParentType parentID,int location,JComponent component,boolean global)
	{
		this.component=component;
		this.parentType=parentID;
		this.location=location;
		this.global=global;
	}

	public JComponent getComponent()
	{
		return component;
	}
	
	public ParentType getParentID()
	{
		return parentType;
	}
	
	public int getLocation()
	{
		return location;
	}
	
	public boolean isGlobal()
	{
		return global;
	}
	
	
	public boolean addMenuItem(boolean globalMenus,JMenuBar menuBar,JMenu fileMenu,JMenu editMenu,JMenu viewMenu,JMenu toolbarsMenu,JMenu goMenu,JMenu toolsMenu,JMenu helpMenu,JMenu messengerMenu)
	{
		// Taken with the next check, this returns false unless globalMenus and isGlobal() are
		// equal.
		if (globalMenus & !isGlobal()) return false;
		if (!globalMenus & isGlobal()) return false;
		
		
		if(getParentID()==ParentType.MENUBAR)
		{
			// Menu bar items always go in at index 2, and location is ignored here.
			menuBar.add(getComponent(),2);
		}
		else if(getParentID()==ParentType.FILE)
		{
			fileMenu.add(getComponent(), getLocation());
		}
		else if(getParentID()==ParentType.VIEW)
		{
			viewMenu.add(getComponent(), getLocation());
		}
		else if(getParentID()==ParentType.TOOLBARS)
		{
			toolbarsMenu.add(getComponent(), getLocation());
		}
		else if(getParentID()==ParentType.MESSENGER)
		{
			messengerMenu.add(getComponent(), getLocation());
		}
		
		else if(getParentID()==ParentType.GO)
		{
			goMenu.add(getComponent(), getLocation());
		}
		else if(getParentID()==ParentType.TOOLS)
		{
			toolsMenu.add(getComponent(), getLocation());
		}
		else if(getParentID()==ParentType.HELP)
		{
			helpMenu.add(getComponent(), getLocation());
		}
		else
			return false;
		// Reapplies the current look and feel to the newly added component and its children.
		SwingUtilities.updateComponentTreeUI(getComponent());
		return true;
		}
	
	
	public boolean removeMenuItem(boolean globalMenus)
	{
		if (globalMenus & !isGlobal()) return false;
		if (!globalMenus & isGlobal()) return false;
		
		// A component that was never added, or was already removed, has no parent, so this reports
		// false instead of failing on a null parent.
		if(getComponent().getParent()==null) return false;
		getComponent().getParent().remove(getComponent());
		return true;
	}

}
