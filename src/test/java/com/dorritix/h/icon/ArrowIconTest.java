package com.dorritix.h.icon;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * The filled arrow of the messenger collapse button and the quick-find popup.
 */
public class ArrowIconTest {

  /** Which corners of a 9-pixel arrow painted black on white are filled: TL, TR, BL, BR. */
  private static String filledCorners(int direction) {
    BufferedImage image = new BufferedImage(9, 9, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, 9, 9);
    new ArrowIcon(Color.black, Color.black, Color.black, 9, direction).paintIcon(null, g, 0, 0);
    g.dispose();
    String corners = "";
    if ((image.getRGB(1, 1) & 0xff) < 128) corners += "TL ";
    if ((image.getRGB(6, 1) & 0xff) < 128) corners += "TR ";
    if ((image.getRGB(1, 6) & 0xff) < 128) corners += "BL ";
    if ((image.getRGB(6, 6) & 0xff) < 128) corners += "BR ";
    return corners.trim();
  }

  @Test
  public void eachDirectionPointsItsOwnWay() {
    // The flat edge fills the two corners on its side; the tip lies between the other two.
    assertEquals("TR BR", filledCorners(ArrowIcon.LEFT));
    assertEquals("TL BL", filledCorners(ArrowIcon.RIGHT));
    assertEquals("TL TR", filledCorners(ArrowIcon.DOWN));
    assertEquals("BL BR", filledCorners(ArrowIcon.UP));
  }
}
