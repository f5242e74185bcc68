/*
 * Routes window events to the owning WebDev: opened goes to showTipsOnActivate, closing to
 * onWindowClosing, iconified to onWindowEvent and deiconified to onWindowRestored. All other
 * window events are ignored.
 */
package com.dorritix;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WebDevWindowListener extends WindowAdapter
{
	final WebDev owner;
	
	WebDevWindowListener(WebDev owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void windowOpened(WindowEvent e)
	{
		owner.showTipsOnActivate(e);
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		owner.onWindowClosing(e);
	}

	@Override
	public void windowIconified(WindowEvent e)
	{
		owner.onWindowEvent(e);
	}

	@Override
	public void windowDeiconified(WindowEvent e)
	{
		owner.onWindowRestored(e);
	}
}
