/*
 * A scroll pane that paints its background, a header strip, an optional corner image and optional
 * scaled, slanted text. When a custom background is set, the target view is made see-through so
 * these show behind it. applyViewportSettings keeps the target's transparency in step and runs on
 * each look-and-feel update and on each background change.
 */
package app.ui;

import com.dorritix.richtext.EnhancedTable;
import com.dorritix.richtext.EnhancedTree;
import com.dorritix.richtext.GradientViewport;
import com.dorritix.ui.RichTextPane;
import com.dorritix.richtext.StyledScrollPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.UIManager;

public class WatermarkScrollPane 
	extends StyledScrollPane
{

	private static final Color textColor = new Color(224, 224, 224);

	private JComponent target;
	private ImageIcon image;

	private int alignment;

	private String text;
	private boolean rotated = true;

	private Dimension viewSize = new Dimension();
	private Dimension headerSize = new Dimension();

	private Color background;
	private Font font;


	public
	WatermarkScrollPane()
	{
		super();
	}

	public
	WatermarkScrollPane(URL iconURL, int alignment, 
						JComponent targetComponent,
						Color backgroundColor)
	{
		super();
		// setWatermark alone neither reapplies the viewport settings nor repaints, so it is the
		// background call that follows which updates the target.
		setWatermark(iconURL, alignment, targetComponent);

		setBackgroundColor(backgroundColor);
	}

	public
	void updateUI()
	{
		super.updateUI();

		applyViewportSettings();
	}

	public
	void applyViewportSettings()
	{
		setOpaque(true);

		if ( background == null )
			setBackground(UIManager.getColor("ScrollPane.background"));
		else
			setBackground(background);

		if ( target == null ) return;

		JViewport viewport = getViewport();
		if ( viewport instanceof GradientViewport )
		{
			((GradientViewport)viewport).setFlatLook(true);
		}
		// A background color makes the known rich components transparent. Any other target is made
		// non-opaque instead.
		if ( target instanceof RichTextPane )
		{
			((RichTextPane)target).setTransparent(background != null);
		}
		else if ( target instanceof EnhancedTree )
		{
			((EnhancedTree)target).setTransparent(background != null);
		}
		else if ( target instanceof EnhancedTable )
		{
			((EnhancedTable)target).setTransparent(background != null);
		}
		else
		{
			target.setOpaque(background == null);
		}
	}

	public 
	Color getBackgroundColor()
	{
		return background;
	}

	public 
	void setBackgroundColor(Color color)
	{
		background = color;

		applyViewportSettings();
	}

	public 
	void setWatermark(URL iconURL, int alignment, JComponent targetComponent)
	{
		image = null;

		if ( iconURL != null )
		{
			image = new ImageIcon(iconURL);
		}
		this.alignment = alignment;

		this.target = targetComponent;
	}

	public 
	void setWatermarkText(String text, boolean rotated)
	{
		// Equal text, or null in both places, returns early, so a change to the rotation alone is
		// not applied.
		if (( this.text == null && this.text == text ) ||
			( this.text != null && this.text.equals(text) )) return;

		this.text = text;
		this.rotated = rotated;
	
		if ( font == null ) 
		{
			font = new Font("Monospaced", Font.PLAIN, 12);
		}

		repaint();
	}

	public
	void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		int offsetX = 0;
		int offsetY = 0;
		// The two reused dimensions avoid an allocation on every paint. The row header width is
		// read before headerSize is reused for the column header.
		getViewport().getSize(viewSize);
		JViewport rowHeader = getRowHeader();
		if ( rowHeader != null )
		{
			rowHeader.getSize(headerSize);
			offsetX = headerSize.width;
		}
		JViewport header = getColumnHeader();
		if ( header != null )
		{
			header.getSize(headerSize);
			// The strip reaches one pixel below the header and 20 pixels past the view width, and
			// the image and text are offset below it.
			offsetY = headerSize.height + 1;
			g.setColor(UIManager.getColor("TableHeader.background"));
			g.fillRect(offsetX, 0, viewSize.width + 20, offsetY);
		}
		if ( image != null )
		{
			int w = image.getIconWidth();
			int h = image.getIconHeight();
			// The image sits on the viewport's bottom edge: at its left for a nonzero alignment,
			// at its right for 0.
			if ( alignment != 0 )	// bottom-left
			{
				g.drawImage(image.getImage(), offsetX, offsetY + viewSize.height - h, w, h,
							this);
			}
			else	// bottom-right
			{
				g.drawImage(image.getImage(), offsetX + viewSize.width - w,  offsetY + viewSize.height - h, w, h,
							this);
			}
		}
		if (text != null ) 
		{
			g.setColor(textColor);
			g.setFont(font);
			Graphics2D g2 = (Graphics2D)g;
			AffineTransform oldXForm = g2.getTransform();

			Rectangle r = getFontMetrics(font).getStringBounds(text, g).getBounds();
			if ( r.width > 0 ) 
			{
				AffineTransform xForm = new AffineTransform();
				double scale;
				// The scale fits the text to the larger view side divided by 1.7 text widths. A
				// 600-wide view and a 100-pixel string give about 3.5.
				if ( viewSize.width > viewSize.height )
					scale = viewSize.width / (r.width * 1.7);
				else
					scale = viewSize.height / (r.width * 1.7);

				if ( scale > 20. )
				{
					// Above 20 the scale is capped and the text is moved right instead. An
					// 800-wide view and a 10-pixel string give about 47, so the text shifts about
					// 135 pixels, truncated to an int.
					offsetX += (float)(scale - 20.) / 20f * viewSize.width / 8f;
					scale = 20.;
				}
				xForm.setToTranslation(offsetX + viewSize.width / 4,
									   offsetY + viewSize.height * 0.85f);
				g2.transform( xForm );

				xForm.setToScale(scale, scale);
				g2.transform( xForm );

				if ( rotated && viewSize.height > 0 ) 
				{
					// Integer division sets the slant: a 600 by 400 view gives 3, so the angle is
					// -π/6, and a square view gives -π/5. The height check avoids dividing by
					// zero.
					double angle = -Math.PI / (3 + viewSize.width * 2/ viewSize.height );
					xForm.setToRotation(angle);
					g2.transform( xForm );
				}
			}
			g2.drawString(text, 0, 0);

			// Restoring the saved transform keeps later painting free of the scale and rotation.
			g2.setTransform(oldXForm);
		}
	}
}
