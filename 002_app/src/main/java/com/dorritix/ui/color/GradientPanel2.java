package com.dorritix.ui.color;

import com.dorritix.utils.LookUtils;
import com.dorritix.utils.SystemUtils;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Shades the panel background with a color gradient.
 */
public class GradientPanel2 extends JPanel {

  private Color    startColor;
  private Color    endColor;
  /**
   * These remember that a color was the UIManager "control" color, so updateUI can pick up the new
   * value after a look-and-feel change.
   */
  private boolean  startIsControl, endIsControl;
  private int      width, height;
  private int      offsetX = 0, offsetY = 0;
  private boolean  cyclic;
  private boolean  opaque = true;

  /**
   * @param startColor Color of the upper left top corner.
   * @param endColor Color of the bottom right corner.
   * @param width_ Width of the gradient in pixels, may be -1 for panelwidth.
   * @param height_ Height of the gradient in pixels, may be -1 for panelheight.
   * @param cyclic_ true = the gradient repeats cyclically;
   *        false = beyond height the color doesn´t change anymore.
   * @param opaque whether the panel is painted opaque.
   */
  public GradientPanel2(final Color startColor, final Color endColor, final int width_, final int height_, final boolean cyclic_, final boolean opaque)
  {
      width = width_;
      height = height_;
      cyclic = cyclic_;
      this.opaque = opaque;
    this.setStartColor(startColor);
    this.setEndColor(endColor);
    updateOpaque();
  }

  private void updateOpaque() {
    // Under GTK the panel is always opaque, whatever was requested.
    if(opaque || LookUtils.isGtk())
      setOpaque(true);
    else
      setOpaque(false);
  }

  @Override
public void updateUI () {
    super.updateUI();
    if(startIsControl) startColor = new Color(UIManager.getColor("control").getRGB());
    if(endIsControl  ) endColor   = new Color(UIManager.getColor("control").getRGB());
    updateOpaque();
  }

  public final void setStartColor(final Color color) {
    // This is an identity comparison: only the exact instance from UIManager counts, not an equal
    // color. Such a color is stored as a plain Color copy.
    startIsControl = (color == UIManager.getColor("control"));
    startColor     = startIsControl ? new Color(color.getRGB()) : color;
  }

  public final void setEndColor(final Color color) {
    endIsControl = (color == UIManager.getColor("control"));
    endColor     = endIsControl ? new Color(color.getRGB()) : color;
  }

  public void setOffsetX(final int x) {
    this.offsetX = x;
  }

  public void setOffsetY(final int y) {
    this.offsetY = y;
  }

  public void setHeight(final int height) {
    this.height = height;
  }

  @Override
public
  void paintComponent(final Graphics g) {

    super.paintComponent(g);
    Graphics2D g2d = (Graphics2D) g;

    // -1 means the panel's size. An offset of -1 aligns the gradient's end with the right or
    // bottom edge. For example, a panel 200 high with height 50 and offsetY -1 gives y_=150.
    final int w_ = width == -1 ? getWidth()            : width;
    final int h_ = height== -1 ? getHeight()           : height;
    final int x_ = offsetX== -1? getWidth() - w_ : offsetX;
    final int y_ = offsetY== -1? getHeight()- h_ : offsetY;

    // A non-cyclic panel with nonzero height is painted in three bands: start color above,
    // gradient, end color below. When Quartz is enabled, a single acyclic fill is used instead.
    boolean wakeUpToQuartz = !cyclic && h_ != 0;// true-> continue with endColor beyond height.
    if(SystemUtils.isQuartzEnabled()) wakeUpToQuartz = false;

    // In the banded case the paint is cyclic, but it is only drawn inside the gradient band, so
    // the repetition never shows.
    GradientPaint paint = new GradientPaint(
        x_, y_, startColor,
        (x_ + w_),
        (y_ + h_),
        endColor,
        cyclic || wakeUpToQuartz);
    g2d.setPaint(paint);

    // !cyclic is already implied when wakeUpToQuartz is true.
    if(!cyclic && wakeUpToQuartz) {

    	// from startColor up to startPoint
    	if (y_ != 0) {
    		g2d.setColor(startColor);
    		g2d.fillRect(0, 0, getWidth(), y_);
    		// Restores the gradient paint, because setColor replaced it.
    		g2d.setPaint(paint);
    	}
    	// gradient up from startPoint to endPoint
    	g2d.fillRect(0, y_, getWidth(), h_);
    	// endColor up to lower Border
    	g2d.setColor(endColor);
    	// If the gradient extends below the panel, the height here is zero or negative and
    	// fillRect draws nothing.
    	g2d.fillRect(0, y_ + h_, getWidth(), getHeight() - y_ - h_);
    } else {
    	// only gradient:
    	g2d.fillRect(0, 0, getWidth(), getHeight());
    }
  }
}
