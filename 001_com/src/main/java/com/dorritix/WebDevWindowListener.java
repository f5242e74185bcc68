package com.dorritix;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forwards open, closing, iconify and deiconify window events to the owner.
 */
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
		owner.windowOpened(e);
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		owner.windowClosing(e);
	}

	@Override
	public void windowIconified(WindowEvent e)
	{
		owner.windowIconified(e);
	}

	@Override
	public void windowDeiconified(WindowEvent e)
	{
		owner.windowDeiconified(e);
	}
}
