/*
 * Window form of the mini dashboard that mirrors the dialog. On open it tells panels that are
 * ComponentListeners they are shown. On close it saves its bounds, disposes itself, clears the
 * panel group, tells those panels they are hidden, and clears owner.myDayWindow.
 */
package com.dorritix;

import com.dorritix.services.UserPreferenceDataInterface.StoreType;
import com.dorritix.ui.BaseWindow;
import com.dorritix.ui.SwingHelper;

import java.awt.event.ComponentListener;

import app.login.OptionsPanel;

import javax.swing.JPanel;

class MiniDashboardWindow extends BaseWindow
{
	final JPanel[] panels;
	final OptionsPanel panelGroup;
	final WebDev owner;
	
	MiniDashboardWindow(WebDev owner, JPanel[] panels, OptionsPanel panelGroup)
	{
		super();
		this.owner = owner;
		this.panels = panels;
		this.panelGroup = panelGroup;
	}

	@Override
	protected void onOpened()
	{
		super.onOpened();

		for(JPanel panel: panels)
		{
			if(panel instanceof ComponentListener)
				((ComponentListener)panel).componentShown(null);
		}
	}

	@Override
	protected void onClosing()
	{
		// A close from the window frame takes the same path as an explicit close, passing
		// classReset false; doClose does not read that flag.
		doClose(false);
	}
	
	@Override
	public void doClose(boolean classReset)
	{
		SwingHelper.saveWindowBounds(this, owner.preferences.getUserProperties(StoreType.LOCALSTORE), "MiniDashboardWinPos", 0);
		

		dispose();

		panelGroup.clearPanels();

		for(JPanel panel: panels)
		{
			if(panel instanceof ComponentListener)
				((ComponentListener)panel).componentHidden(null);
		}

		owner.myDayWindow = null;
	}
}
