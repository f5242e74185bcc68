/*
 * Forwards each component-shown event to the owner's onFirstLayout; all other component events are
 * ignored.
 */
package com.dorritix;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class WebDevComponentListener extends ComponentAdapter
{
	final WebDev owner;
	
	WebDevComponentListener(WebDev owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void componentShown(ComponentEvent e)
	{
		owner.onFirstLayout(e);
	}
}
