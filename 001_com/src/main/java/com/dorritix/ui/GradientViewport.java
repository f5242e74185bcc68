package com.dorritix.ui;

import com.dorritix.utils.LookUtils;
import com.dorritix.utils.SystemUtils;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JViewport;
import javax.swing.plaf.ViewportUI;
import javax.swing.plaf.basic.BasicViewportUI;

/**
 * Viewport that can paint a vertical gradient background or a plain look asked for by its view.
 */
public class GradientViewport extends JViewport
{

	/**
	 * plain look requested by the viewed component
	 */
	private boolean plainLook = false;
	
	/**
	 * render in mode gradient
	 */
	private boolean gradientMode=false;

	private static final int DEFAULT_SIZE = 10;
	
	
	public void setGradient(boolean enable,Color origin)
	{
		gradientMode=enable;
		setBackground(origin);
		// Either mode paints its own background, so the viewport then stops being opaque.
		setOpaque(!plainLook && !gradientMode);
	}

	/**
	 * paints the gradient background, or a plain one on high DPI Mac
	 */
	protected void paintGradient(Graphics g)
	{
		Rectangle clipBounds = g.getClipBounds();
		Graphics2D in = (Graphics2D) g;

		// High DPI Mac fills a flat background instead of the gradient.
		if (SystemUtils.isHighDpiMac())
		{
			g.setColor(this.getBackground());
			in.fillRect(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);

			return;
		}

		int center = this.getHeight() / 2;

		if (clipBounds.y < center)
		{
			// Upper half: gradient from a brighter tone at the top to the background at the
			// middle.
			in.setPaint(new GradientPaint(0, 0, this.getBackground().brighter(), 0, center,
					this.getBackground(), true));
			in.fillRect(clipBounds.x, clipBounds.y, clipBounds.width, center - clipBounds.y);
		}

		// Lower half is filled with the flat background colour.
		if (clipBounds.y + clipBounds.height > center)
		{
			g.setColor(getBackground());
			in.fillRect(clipBounds.x, center, clipBounds.width, this.getHeight() - center - 1);
		}
	}

	/**
	 * paints the gradient background when gradient mode is on
	 */
	@Override
	public void paintComponent(Graphics g)
	{
		if (gradientMode)
		{
			paintGradient(g);
		}
		else
		{
			super.paintComponent(g);
		}
	}

	/**
	 * Look request from the viewed component
	 * 
	 * @param plain
	 *            plain look (opaque widget)
	 */
	public void setPlainLook(boolean plain)
	{
		if (plainLook != plain)
		{
			plainLook = plain;
			updateUI(); // we have affected the background and/or ui, repaint
		}
	}

	/**
	 * 
	 * in right-to-left orientation the rectangle is shifted before scrolling
	 */
	@Override
	public void scrollRectToVisible(Rectangle r)
	{
		if (!this.getComponentOrientation().isLeftToRight())
			r.translate(DEFAULT_SIZE * 100, 0);

		super.scrollRectToVisible(r);
	}

	/**
	 * uses the basic viewport UI for the plain look under some looks
	 */
	@Override
	public void setUI(ViewportUI ui)
	{
		if (plainLook && (LookUtils.isNativeLook() || LookUtils.isAlternateNativeLook()))
			ui = new BasicViewportUI();

		super.setUI(ui);
	}

	/**
	 * update the ui, and set opaque flag
	 */
	@Override
	public void updateUI()
	{
		super.updateUI();

		// Reapplied after updateUI because a UI install can reset opacity.
		if (plainLook || gradientMode)
			setOpaque(false);
	}
}
