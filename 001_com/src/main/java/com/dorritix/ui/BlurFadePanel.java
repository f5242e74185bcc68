/*
 * Shows an image centred in the panel with a caption under it, and lets a timer vary the image
 * filter and the caption's opacity. The constructor copies the icon into an ARGB buffer, then
 * filters it once into a second buffer of the same size. blur() refilters the source into that
 * buffer and repaints. startFade runs a Swing Timer every 40 ms whose FadeTimerListener calls blur
 * and then setAlpha. stopFade assumes startFade ran first, since it stops the stored timer.
 */
package com.dorritix.ui;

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

public class BlurFadePanel extends JPanel {

  public BlurFadePanel(String caption, ImageIcon image) {
    this.caption = caption;
    captionFont = getFont().deriveFont(14f);
    Image baseImage = image.getImage();
    // Both buffers take the icon's size, so an icon with zero width or height makes BufferedImage
    // throw here.
    sourceImage =
        new BufferedImage(image.getIconWidth(), image.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
    blurredImage =
        new BufferedImage(image.getIconWidth(), image.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
    Graphics g = sourceImage.createGraphics();
    g.drawImage(baseImage, 0, 0, this);
    g.dispose();
    blur(1f); // Simple blur.
    // Not opaque, so the parent's background shows through the image's transparent pixels and
    // around the caption.
    setOpaque(false);
  }

  @Override
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (blurredImage != null) {
      int width = getWidth();
      int height = getHeight();
      Graphics2D g2 = (Graphics2D) g;
      g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
      FontRenderContext frc = g2.getFontRenderContext();
      TextLayout tl = new TextLayout(caption, captionFont, frc);
      Rectangle2D r = tl.getBounds();
      int x = (width - blurredImage.getWidth(null)) / 2;
      // Centres the image plus the caption block vertically; e.g. height 200, image 100, text
      // bounds 12, ascent 14 gives (200 - 126) / 2 = 37.
      int y =
          (int) ((height - (blurredImage.getHeight(null) + r.getHeight() + tl.getAscent())) / 2);
      g2.drawImage(blurredImage, x, y, this);
      // alpha starts at 0, so the caption is fully transparent until setAlpha runs.
      g2.setColor(new Color(0, 0, 0, (int) (alpha * 255)));
      // Baseline sits below the image by the text height plus ascent; with the numbers above that
      // is 37 + 100 + 12 + 14 = 163.
      tl.draw(g2, (float) (width - r.getWidth()) / 2, (float) (y + blurredImage.getHeight(null) + r.getHeight() + tl.getAscent()));
    }
  }

  final void blur(float blurFactor) {
    // With a single-entry 1x1 kernel, each output sample is the input sample times blurFactor; 1f
    // reproduces the source.
    float[] blurKernel = new float[] {blurFactor};
    RenderingHints hints = new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    ConvolveOp blurOp = new ConvolveOp(new Kernel(1, 1, blurKernel), ConvolveOp.EDGE_NO_OP, hints);
    blurOp.filter(sourceImage, blurredImage);
    repaint();
  }

  final void setAlpha(float alpha) {
    // Does not repaint by itself; the listener calls blur, which repaints, just before this.
    this.alpha = alpha;
  }

  public void startFade() {
    fadeTimer = new Timer(40, new FadeTimerListener(this));
    fadeTimer.start();
  }

  public void stopFade() {
    fadeTimer.stop();
    fadeTimer = null;
  }

  private String caption; // Text over the image when faded.
  private BufferedImage sourceImage; // Unblurred source image. 
  private BufferedImage blurredImage; // sourceImage when blurred.
  private Timer fadeTimer; // Timer controlling image fading.
  private float alpha; // 0..1 for alpha blend that mimics image fade.
  private Font captionFont; // Font used to draw caption.
  private static AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER);
}
