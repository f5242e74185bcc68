/*
 * Builds the Skin menu from two radio groups. The first holds installed look-and-feels, leaving
 * out Metal and any class whose name contains "Nimbus2". After a separator come the owner's
 * extraItems themes. Choosing a look-and-feel stores its class name in
 * userAccount.lookAndFeelClass and applies it through webDev. Choosing a theme finds the SkinTheme
 * whose name equals the item text and sets it as the skin. menuSelected re-marks the current
 * choice each time the menu opens.
 */
package com.dorritix;

import com.dorritix.richtext.LocalizedMenu;
import com.dorritix.richtext.MenuSeparator;
import com.dorritix.richtext.GoMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import skin.SkinTheme;

class SkinMenuListener implements ActionListener, MenuListener
{
	final MenuBuilder owner;

	//Skin Menu
	LocalizedMenu skinMenu;

	SkinMenuListener(MenuBuilder o)
	{	
		owner=o;

		skinMenu = new LocalizedMenu("Resources/LocaleInfo", "Skin", "SkinMenuAction",true);

    	ButtonGroup bg=new ButtonGroup();

    	// The list comes from UIManager, so the entries depend on the look-and-feels installed in
    	// the running JVM.
    	UIManager.LookAndFeelInfo lafInfo[]=UIManager.getInstalledLookAndFeels();


              	for (int i=0;i<lafInfo.length;i++)
    	{
    		if (!lafInfo[i].getClassName().equals("javax.swing.plaf.metal.MetalLookAndFeel") &&
                    lafInfo[i].getClassName().indexOf("Nimbus2")==-1 )
    		{

    			GoMenuItem m=new GoMenuItem();
    			m.setText(lafInfo[i].getName());
    			skinMenu.add(m);
    			bg.add(m);
    			// The class name is the action command, so actionPerformed can store it directly.
    			m.setActionCommand(lafInfo[i].getClassName());
      			m.addActionListener(this);
    		}
    	}
		
    	skinMenu.add(new MenuSeparator());
    	
    	// A second group, so a theme and a look-and-feel can be selected at the same time.
    	ButtonGroup bgs=new ButtonGroup();
       ArrayList<SkinTheme> v=owner.extraItems;
    	for (int i=0;i<v.size();i++)
    	{	
			GoMenuItem m=new GoMenuItem();
			SkinTheme s=v.get(i);
			m.setText(s.name);
			// Every theme item shares this command, so actionPerformed identifies the theme by the
			// item's text.
			m.setActionCommand("SkinThemeAction");
			skinMenu.add(m);
			bgs.add(m);
			// The item whose name equals the stored skinTheme starts out selected.
			if ((s.name).equals(owner.userAccount.skinTheme)) m.setSelected(true);
	  		m.addActionListener(this);
    		
    	}
    		skinMenu.addMenuListener(this);
	}
	
	public LocalizedMenu getSkinMenu()
	{

		return skinMenu;
	}

	public void actionPerformed(ActionEvent arg0)
	{	String actionCommand=arg0.getActionCommand();
		if (actionCommand=="SkinThemeAction")
		{
			// Searches by name; if two themes share a name, the first one found is applied.
			for (int i=0;i<owner.extraItems.size();i++)
			{
				SkinTheme t=(SkinTheme)owner.extraItems.get(i);
				if (((GoMenuItem)arg0.getSource()).getText().equals(t.name))
				{
					owner.userAccount.skinTheme=t.name;
					owner.webDev.setSkin(t,true);
					break;
				}
			}
			
			return;
		}
		// Any command other than the theme command is a look-and-feel class name.
		owner.userAccount.lookAndFeelClass=arg0.getActionCommand();		
		owner.webDev.applyLookAndFeel();
	}


	public void menuCanceled(MenuEvent arg0)
	{

	}

	public void menuDeselected(MenuEvent arg0)
	{

	}

	public void menuSelected(MenuEvent arg0)
	{	String currentLAF=UIManager.getLookAndFeel().getClass().getName();
		
		
		// Walks every component and skips the separator, which is not a GoMenuItem.
		for (int j=0;j<skinMenu.getMenuComponentCount();j++)
		{
			if (skinMenu.getMenuComponent(j) instanceof GoMenuItem ) 
			{

				GoMenuItem i=((GoMenuItem)skinMenu.getMenuComponent(j));
				if ("com.sun.java.swing.plaf.windows.WindowsLookAndFeel".equals(i.getActionCommand()) && currentLAF.equals(owner.webDev.userAccount.getClass().getName()))
				{
					i.setSelected(true);
				} else if (currentLAF.equals("com.dorritix.plaf.deepblue.DeepBlueLookAndFeel")) {
            if ((UIManager.getLookAndFeel() == owner.webDev.defaultLookAndFeel)
                    && "com.dorritix.plaf.deepblue.DeepBlueLookAndFeel2"
                    .equals(i.getActionCommand())) {
                i.setSelected(true);
            }
        } else if (currentLAF.equals(i.getActionCommand()))
				{
					i.setSelected(true);
				}else if (owner.userAccount.skinTheme.equals(i.getText()))
				{
					i.setSelected(true);
				}
			}	
		}

	}
	
	
}
