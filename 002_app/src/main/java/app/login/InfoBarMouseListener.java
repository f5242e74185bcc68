package app.login;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * handler for the mouse hovering the quick links (resp. components switch) button.
 */
class InfoBarMouseListener extends MouseAdapter
{
	/**
	 * Entering the button starts the popup delay; leaving before it fires cancels the open.
	 */
	final InfoBarPanel owner ;

	InfoBarMouseListener(InfoBarPanel owner)
	{
		super() ;
		this.owner = owner;
	}

	@Override
	public void mouseEntered( MouseEvent e )
	{
		owner.startHoverTimer( e ) ;
	}

	@Override
	public void mouseExited( MouseEvent e )
	{
		owner.stopHoverTimer( e ) ;
	}
}
