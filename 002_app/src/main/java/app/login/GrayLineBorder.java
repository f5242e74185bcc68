package app.login;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * Border drawing gray lines: edge 0 draws top, left and bottom lines,
 * any other edge draws right and bottom lines with wider insets for edge 1.
 */
class GrayLineBorder
		extends AbstractBorder
{
	/**
	 * Insets for the border
	 */
	protected Insets insets = new Insets( 0, 1, 1, 0 ) ;
	private int edge = 0;
	GrayLineBorder( int edge )
	{
		this.edge = edge;
		// Edge 1 widens the insets to (2, 2, 2, 10); other edges keep (0, 1, 1, 0).
		if ( edge == 1 )
		{
			insets = new Insets( 2, 2, 2, 10 ) ;
		}
	}
	/**
	 * very basic implementation just drawing grey lines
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
		// Edge 0 leaves the right side open; any other edge draws only the right and bottom lines.
		if ( edge == 0 )
		{
			g.setColor( Color.gray );
			g.drawLine( 0, 0, width, 0 );
			g.drawLine( 0, 0, 0, height-1 );
			g.drawLine( 0, height-1, width, height-1 );
		} else
		{
			g.setColor( Color.gray );
			g.drawLine( width-1, 0, width-1, height-1 );
			g.drawLine( 0, height-1, width, height-1 );
		}
		// Undo the translate so the caller's Graphics is returned as it was passed.
		g.translate( - x, - y ) ;
	}

	/**
	 * Returns the insets of the border.
	 * @param c the component for which this border insets value applies
	 */
	@Override
	public Insets getBorderInsets( Component c )
	{
		// Returns the field itself, so a caller changing it changes this border's insets.
		return insets ;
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
		// Fills the caller's object instead of allocating a new one.
		insets.top    = this.insets.top ;
		insets.left   = this.insets.left ;
		insets.bottom = this.insets.bottom ;
		insets.right  = this.insets.right ;
		return insets ;
	}
}
