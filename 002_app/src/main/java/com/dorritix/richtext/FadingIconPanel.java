package com.dorritix.richtext;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * A class simply inheriting panel which draws an icon image on it in a 'fadeable' manner.
 * Also displays text below the image.
 */
public class FadingIconPanel extends JPanel {
	/**
	 * Constructor.
	 * 
	 * @param text Text to display with the logo.
	 * @param icon Image icon to display on this panel.
	 */
    public FadingIconPanel(String text, ImageIcon icon) {
        this.text = text;

        // Try and get the default font for our component, and increase it to 14 points.
        this.font = getFont().deriveFont(14.0f);

        // Convert our image into a buffered image; we'll filter this later.
        Image image = icon.getImage();

        // Create our source image for filtering ops.
        sourceImage = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);

        // Create our final source image.
        blurredImage = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);

        // Copy starting image to our buffered buffered.
        Graphics g = sourceImage.createGraphics();
        // Drawing into the ARGB buffer keeps the icon's transparency; the blur(1.0f) that follows
        // copies it unchanged, so the first paint shows the plain icon.
        g.drawImage(image, 0, 0, this);
        g.dispose();

        // Filter the image into our destination buffer.
        blur(1.0f);

        // Non-opaque, don't paint what's underneath us.
        setOpaque(false);
    }

    /**
     * Paint our image.
     * 
     * @param g The graphics context to draw on.
     */
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (blurredImage == null) {
            return;
        }

        int panelWidth = getWidth();
        int panelHeight = getHeight();

        // Create our paint brush.
        Graphics2D g2d = (Graphics2D)g;

        // Tell it all about us.
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

        // Compute a text layout object for our text.
        FontRenderContext ctx = g2d.getFontRenderContext();
        // TextLayout rejects empty text, so the panel needs non-empty text to paint.
        TextLayout textLayout = new TextLayout(text, font, ctx);

        // Compute some dimension info required for both drawing and positioning the displayables.
        Rectangle2D bounds = textLayout.getBounds();
        int blurWidth = blurredImage.getWidth(null);
        int blurHeight = blurredImage.getHeight(null);
        int blurX = (panelWidth - blurWidth) / 2;
        // Centers icon and text together. Example: panel 200 high, icon 64, text bounds 14 and
        // ascent 13 give (200 - 91) / 2 = 54.
        int blurY = (int)(panelHeight - (blurHeight + bounds.getHeight() + textLayout.getAscent())) / 2;

        // Draw our icon.
        g2d.drawImage(blurredImage, blurX, blurY, this);

        // Draw our text.
        int bright = (int)(alpha * 255);
        // alpha must stay within 0 to 1 or Color rejects it; before startFade it is 0, so the text
        // is invisible.
        Color textColor = new Color(0, 0, 0, bright);
        g2d.setColor(textColor);
        float textX = (float)(panelWidth - bounds.getWidth()) / 2f;
        // With the numbers above, the baseline falls at 54 + 64 + 14 + 13 = 145.
        float textY = (float)(blurY + blurHeight + bounds.getHeight() + textLayout.getAscent());
        textLayout.draw(g2d, textX, textY);
    }

    /**
     * Apply a 1x1 convolution kernel scaling our source image into our destination image.
     * 
     * @param factor The scale factor to apply.
     */
    final void blur(float factor) {
        // Create a convolution kernel.
        float[] blurMatrix = {factor};
        RenderingHints hints = new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // A 1x1 kernel multiplies each sample by factor, clamped to range: 1.0 copies, larger
        // values brighten. It has no edge pixels, so the edge mode has no effect.
        ConvolveOp ops = new ConvolveOp(new Kernel(1, 1, blurMatrix), ConvolveOp.EDGE_NO_OP, hints);

        // Apply the op.
        ops.filter(sourceImage, blurredImage);

        // Trigger a repaint.
        repaint();
    }

    /**
     * Called from our pulse listener to set our current alpha level.
     * 
     * @param value An alpha value from 0 to 1.
     */
    final void setAlpha(float value) {
        // No repaint here; the repaint queued by the blur call just before picks up the new alpha.
        alpha = value;
    }

    /**
     * Start a pulsing fade/flash.
     */
    public void startFade() {
        // 40 ms gives 25 ticks a second.
        fadeTimer = new Timer(40, new PulseListener(this));
        fadeTimer.start();
    }

    /**
     * Stop a pulsing fade/flash.
     */
    public void stopFade() {
        // Requires a prior startFade, as fadeTimer is null otherwise.
        fadeTimer.stop();
        fadeTimer = null;
    }

    private BufferedImage          sourceImage;    // Our unfiltered image.
    private BufferedImage          blurredImage;   // Our filtered version of our image.
    private Timer                  fadeTimer;      // Our fade/flash timer.
    private Font                   font;           // Text font to draw our text below the icon.
    private float                  alpha;          // Changing alpha for our text.
    private String                 text;           // Static text to display.
    private static AlphaComposite overComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER); // Source-over composite.
}
