/*
 * Dialog form of the mini dashboard. When it is shown, it tells each hosted panel that is a
 * ComponentListener that it is visible. On close it saves its bounds, clears the panel group, and
 * tells those panels they are hidden. Last, it clears owner.myDayWindow so that a new dashboard
 * can be created later.
 */
package com.dorritix;

import app.login.OptionsPanel;

import com.dorritix.services.UserPreferenceDataInterface.StoreType;
import com.dorritix.table2.BaseDialog;
import com.dorritix.table2.DialogButtonType;
import com.dorritix.ui.SwingHelper;

import java.awt.Frame;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;

class MiniDashboardDialog extends BaseDialog
{
	final JPanel[] panels;
	final OptionsPanel panelGroup;
	final WebDev owner;
	
	MiniDashboardDialog(WebDev owner, Frame parent, boolean modal, JPanel mainContent, String title, String description, DialogButtonType buttonType, JPanel[] panels, OptionsPanel panelGroup)
	{
		super(parent, modal, mainContent, title, description, buttonType);
		this.owner = owner;
		this.panels = panels;
		this.panelGroup = panelGroup;
	}

	@Override
	protected void dialogShown()
	{
		for(JPanel panel: panels)
		{
			if(panel instanceof ComponentListener)
				((ComponentListener)panel).componentShown(null);
		}
	}

	@Override
	public void closeDialog()
	{
		// Bounds are written to the local store under MiniDashboardWinPos before the dialog
		// closes, so they capture the dialog's final size and position.
		SwingHelper.saveWindowBounds(this, owner.preferences.getUserProperties(StoreType.LOCALSTORE), "MiniDashboardWinPos", 0);
		
		super.closeDialog();

		panelGroup.clearPanels();

		for(JPanel panel: panels)
		{
			if(panel instanceof ComponentListener)
				((ComponentListener)panel).componentHidden(null);
		}

		owner.myDayWindow = null;
	}
}
