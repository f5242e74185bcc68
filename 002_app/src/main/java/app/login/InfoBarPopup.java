package app.login;

import app.ui.EdgeFadePanel;
import com.dorritix.richtext.ContextPopupMenu;
import com.dorritix.richtext.LafHelper;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.MenuSelectionManager;

/**
 * Container for the UI for the popup on the InfoBarPanel.
 */
class InfoBarPopup extends ContextPopupMenu
{
	EdgeFadePanel menuContent ;
	final InfoBarPanel owner ;

	/**
	 * Creates a new Popup, using the given panel as content.
	 * @param menuContent EdgeFadePanel
	 */
	public InfoBarPopup(InfoBarPanel owner, EdgeFadePanel menuContent )
	{
		super( ) ;
		this.owner = owner;
		// construct the contents of the panel
		putClientProperty( "JPopupMenu.noMargin",true ) ;

		this.menuContent = menuContent ;
		this.add( this.menuContent ) ;
	}

	/**
	 * Displays the popup panel above the quick links button.
	 */
	@Override
	public void show()
	{
		// calculate bounds for the panel
		Rectangle newBounds = new Rectangle( menuContent.getPreferredSize( ) ) ;
		// set the new bounds for the container
		menuContent.setBounds( newBounds ) ;
		// Content is sized to its preferred size first, so getHeight below is current.
		Insets ins = getInsets( ) ;
		// A negative y places the popup above the button with a 4-pixel gap: content 200 high with
		// insets 2 and 2 gives y = -208.
		LafHelper.showPopupSafely( this, owner.quickLinksButton,
							new Point( 1, - ( menuContent.getHeight( ) + ins.top + ins.bottom + 4 ) ) ) ;
	}

	@Override
	public void hide()
	{
		// Hiding clears the menu selection path, which closes the popups on it, not just this one.
		MenuSelectionManager.defaultManager().clearSelectedPath() ;
	}
}
