package com.dorritix.ui;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Glass pane that draws a drag image under the mouse where the platform shows none. The image
 * follows setPosition (screen coordinates) at the given offset; at the end of a drag it either
 * sinks into the drop target (slideToTarget) or slides back to where the drag started while it
 * fades (fadeOut), with the fraction running from 1 to 0.
 */
public class AbstractDragOverlay extends JComponent {

  private Image image;
  private Point offset = new Point();
  private Point startScreen;
  private Point lastScreen;
  private float alpha = 1.0f;
  private float scale = 1.0f;
  private Point drawScreen;

  public AbstractDragOverlay() {
    setOpaque(false);
  }

  /**
   * @param dragImage the image to draw
   * @param visible whether the pane is shown at once
   * @param startPt screen point where the drag started
   * @param imageOffset offset of the image's corner from the mouse
   */
  public void startOverlay(Image dragImage, boolean visible, Point startPt, Point imageOffset) {
    image = dragImage;
    // The points are copied, so later changes by the caller do not move the image.
    offset = imageOffset != null ? new Point(imageOffset) : new Point();
    startScreen = startPt != null ? new Point(startPt) : null;
    // A fadeOut before any setPosition keeps the image at the start point.
    lastScreen = startScreen;
    drawScreen = startScreen;
    alpha = 1.0f;
    scale = 1.0f;
    setVisible(visible);
    repaint();
  }

  public void setPosition(Point screenPoint) {
    lastScreen = new Point(screenPoint);
    drawScreen = lastScreen;
    repaint();
  }

  /**
   * A successful drop: the image shrinks and fades into the drop point.
   */
  public void slideToTarget(float fraction) {
    alpha = fraction;
    scale = fraction;
    drawScreen = lastScreen;
    repaint();
  }

  /**
   * A refused drop: the image slides back to the drag origin while it fades.
   */
  public void fadeOut(float fraction) {
    alpha = fraction;
    scale = 1.0f;
    if (startScreen != null && lastScreen != null) {
      // Linear from the origin: start (100,100), last (300,200) and fraction 0.5 draw at
      // (200,150).
      drawScreen = new Point(startScreen.x + Math.round((lastScreen.x - startScreen.x) * fraction),
          startScreen.y + Math.round((lastScreen.y - startScreen.y) * fraction));
    }
    repaint();
  }

  public void cleanup() {
    image = null;
    startScreen = null;
    lastScreen = null;
    drawScreen = null;
    setVisible(false);
  }

  @Override
  protected void paintComponent(Graphics g) {
    if (image == null || drawScreen == null || !isShowing()) {
      return;
    }
    Point p = new Point(drawScreen);
    SwingUtilities.convertPointFromScreen(p, this);
    // A 64x32 image at scale 0.5 draws 32x16; an image whose size is not yet known reports -1 and
    // is skipped.
    int w = Math.round(image.getWidth(null) * scale);
    int h = Math.round(image.getHeight(null) * scale);
    if (w <= 0 || h <= 0) {
      return;
    }
    // A copy, so the composite does not leak into later painting.
    Graphics2D g2 = (Graphics2D) g.create();
    // AlphaComposite rejects values outside 0 to 1, so the fraction is clamped.
    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
        Math.max(0f, Math.min(1f, alpha))));
    g2.drawImage(image, p.x + offset.x, p.y + offset.y, w, h, null);
    g2.dispose();
  }
}
