/*
 * Draws a string turned a quarter turn as a Swing icon, in the look and feel's Label.font and
 * always in black. The constructor measures the text once, and the icon reports the line height as
 * its width and the string length as its height. paintIcon saves the font, colour and transform,
 * moves the origin to a corner of the icon's box, rotates, draws the string and then restores all
 * three.
 */
package com.dorritix.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class RotatedTextIcon implements Icon, SwingConstants {

	private final Font labelFont;
    private final FontMetrics fontMetrics;
    private final String text;
    private final int textWidth;
    private final int textHeight;
    private final boolean vertical;

    public RotatedTextIcon(final String text, final boolean vertical) {
    	this.labelFont = UIManager.getFont("Label.font");
    	this.fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(this.labelFont);
        this.text = text;
        // Measured once here, so the icon keeps these sizes even if the look and feel's label font
        // changes later.
        this.textWidth = SwingUtilities.computeStringWidth(this.fontMetrics, text);
        this.textHeight = this.fontMetrics.getHeight();
        this.vertical = vertical;
    }

    @Override
	public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
        final Graphics2D g2d = (Graphics2D) g;
        final Font oldFont = g.getFont();
        final Color oldColor = g.getColor();

        final AffineTransform oldTransform = g2d.getTransform();

        g.setFont(this.labelFont);
        g.setColor(Color.black);

        // Vertical text rotates clockwise about the top-right corner and reads top to bottom.
        // Otherwise it rotates counter-clockwise about the bottom-left corner and reads bottom to
        // top. In both cases the rotated string fills the textHeight by textWidth box.
        if (this.vertical) {
            g2d.translate(x + this.getIconWidth(), y);
            g2d.rotate(Math.PI / 2);
        }
        else {
            g2d.translate(x, y + this.getIconHeight());
            g2d.rotate(-Math.PI / 2);
        }

        // The baseline sits at leading plus ascent below the rotated origin, so the glyphs stay
        // inside the icon's narrow dimension instead of spilling above it.
        g.drawString(this.text,
        		0,
        		this.fontMetrics.getLeading() + this.fontMetrics.getAscent());

        g.setFont(oldFont);
        g.setColor(oldColor);

        // Restoring the transform keeps the rotation from affecting anything the caller paints
        // afterwards with the same Graphics.
        g2d.setTransform(oldTransform);
    }

    @Override
	public int getIconWidth() {
        return this.textHeight;
    }

    @Override
	public int getIconHeight() {
        return this.textWidth;
    }

}
