/*
 * Draws a date badge: an abbreviated month name over the day number, with a tinted rounded top
 * band and a white rounded border. It is both a panel and an Icon; paint and paintIcon share one
 * drawing path, and the icon size is the panel's padded preferred size.
 */
package app.contacts;

import com.dorritix.ui.OpaquePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Date icon class. When specified as an icon in a label it displays the correct
 * date.
 */
class DateIconPanel extends OpaquePanel implements Icon
{
	// colors
	private final Color background = new Color(204, 204, 255);

	// components
	private final JLabel monthLabel;
	private final JLabel dayLabel;
	private final DateFormat monthFormat = new SimpleDateFormat("MMM");

	DateIconPanel()
	{
		// initialize layout
		setLayout(new BorderLayout());

		// month label
		monthLabel = new JLabel();
		dayLabel = new JLabel();
		monthLabel.setFont(new Font("Arial", Font.PLAIN, 18));
		monthLabel.setForeground(new Color(0, 0, 51));
		monthLabel.setHorizontalAlignment(SwingConstants.CENTER);
		add(monthLabel, BorderLayout.NORTH);

		// day label
		dayLabel.setFont(new Font("Arial", Font.PLAIN, 24));
		dayLabel.setForeground(new Color(255, 255, 255));
		dayLabel.setHorizontalAlignment(SwingConstants.CENTER);
		add(dayLabel, BorderLayout.CENTER);
	}

	final void setDate(Calendar cal)
	{
		// Month text uses the default locale; the day is the plain number, for example 7 rather
		// than 07.
		monthLabel.setText(monthFormat.format(cal.getTime()));
		dayLabel.setText(Integer.toString(cal.get(Calendar.DAY_OF_MONTH)));
	}

	@Override
	public void paint(Graphics g)
	{
		// Painting as a component is the icon drawing at the origin.
		paintIcon(this, g, 0, 0);
	}

	@Override
	public Dimension getPreferredSize()
	{
		// add some padding around the labels
		Dimension d = super.getPreferredSize();
		// Example: labels needing 40 by 50 pixels give a 60 by 54 badge.
		d.width += 20;
		d.height += 4;
		return d;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		// draw at the requested position
		g.translate(x, y);

		// Uses the laid-out sizes of the month label and panel, which are zero before layout, so
		// nothing is tinted until then.
		int monthHeight = monthLabel.getHeight();

		// paint month background
		g.setColor(background);
		Rectangle oldClip = g.getClipBounds();
		// The clip limits the rounded fill to the month band, giving rounded top corners and a
		// straight lower edge.
		g.clipRect(0, 0, getWidth(), monthHeight);
		g.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 12, 12);
		// Restoring the clip lets the labels and border draw over the whole area.
		g.setClip(oldClip);

		// paint nested components
		super.paint(g);

		// paint border
		Graphics2D g2d = (Graphics2D) g;
		Object aa = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.white);
		g.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 12, 12);
		// The previous antialiasing hint is put back so later painting with this Graphics is
		// unaffected.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aa);
		// Undoes the initial translation, leaving the Graphics origin as the caller passed it.
		g.translate(-x, -y);
	}

	@Override
	public int getIconWidth()
	{
		// Icon size follows the preferred size, padding included.
		return getPreferredSize().width;
	}

	@Override
	public int getIconHeight()
	{
		return getPreferredSize().height;
	}
}
