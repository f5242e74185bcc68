package app.login;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * Border drawing two lines at the top of a component.
 */
class TopLineBorder extends AbstractBorder
{
	/**
	 * Insets of the border: two pixels at the top.
	 */
	protected static Insets topInsets = new Insets( 2, 0, 0, 0 ) ;
	/**
	 * Both colours are the same; the second has alpha 100 of 255, so the second line is lighter.
	 */
	private Color topColor = new Color( 86,88,72) ;
	private Color bottomColor = new Color( 86,88,72, 100) ;


	/**
	 * very basic implementation just drawing two lines
	 * @param c Component
	 * @param g Graphics
	 * @param x int
	 * @param y int
	 * @param width int
	 * @param height int
	 */
	@Override
	public void paintBorder( Component c, Graphics g, int x, int y, int width, int height )
	{
		// Draw the border
		g.translate( x, y ) ;
		// The rows drawn at y 0 and 1 fill exactly the 2-pixel top inset.
		g.setColor( topColor );
		g.drawLine( 0, 0, width, 0 );
		g.setColor( bottomColor );
		g.drawLine( 0, 1, width, 1 );
		g.translate( - x, - y ) ;
	}

	/**
	 * Returns the insets of the border.
	 * @param c the component for which this border insets value applies
	 */
	@Override
	public Insets getBorderInsets( Component c )
	{
		// topInsets is static and returned directly, so every TopLineBorder shares one Insets
		// object and a change to it affects all of them.
		return topInsets ;
	}

	/**
	 * Reinitializes the <code>insets</code> parameter
	 * with this Border's current Insets.
	 *
	 * @param c the component for which this border insets value applies
	 * @param insets the <code>Insets</code> object to be reinitialized
	 */
	@Override
	public Insets getBorderInsets( Component c, Insets insets )
	{
		// Same values as topInsets, written into the caller's object.
		insets.top    = 2 ;
		insets.bottom = 0 ;
		insets.right  = 0 ;
		insets.left   = 0 ;
		return insets ;
	}
}
