package app.calendar;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Container whose top and bottom edges fade into its background, so content scrolled or cut off
 * at an edge ends softly (the main content panel and the quick-links popup).
 */
public class FadeEdgePanel extends JPanel
{
	private static final int FADE_HEIGHT = 8;

	public FadeEdgePanel()
	{
		super();
	}

	@Override
	protected void paintChildren(Graphics g)
	{
		super.paintChildren(g);

		int height = getHeight();
		if (height < 4 * FADE_HEIGHT)
			return;

		Color solid = getBackground();
		Color clear = new Color(solid.getRed(), solid.getGreen(), solid.getBlue(), 0);
		Graphics2D g2 = (Graphics2D)g.create();
		g2.setPaint(new GradientPaint(0, 0, solid, 0, FADE_HEIGHT, clear));
		g2.fillRect(0, 0, getWidth(), FADE_HEIGHT);
		g2.setPaint(new GradientPaint(0, height - FADE_HEIGHT, clear, 0, height, solid));
		g2.fillRect(0, height - FADE_HEIGHT, getWidth(), FADE_HEIGHT);
		g2.dispose();
	}
}
