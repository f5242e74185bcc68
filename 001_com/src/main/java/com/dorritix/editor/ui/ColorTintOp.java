/*
 * Tints an image towards a colour by a fraction from 0 to 1. filter reads every source pixel as a
 * packed int through ImageLoader, blends each pixel, and writes the result to the destination,
 * creating one of the source's size when dest is null.
 */
package com.dorritix.editor.ui;

import java.awt.Color;
import java.awt.image.BufferedImage;

public class ColorTintOp
  extends AbstractImageOp
{
  private final Color tintColor;
  private final float amount;
  
  public ColorTintOp(Color mixColor, float amount)
  {
    if (mixColor == null) {
      throw new IllegalArgumentException("mixColor cannot be null");
    }
    this.tintColor = mixColor;
    // Clamps amount to 0..1; for example, 1.5 becomes 1, which replaces each colour channel with
    // the tint.
    this.amount = (amount < 0.0F ? 0.0F : amount > 1.0F ? 1.0F : amount);
  }
  
  public float getAmount()
  {
    return this.amount;
  }
  
  public Color getTintColor() {
    return this.tintColor;
  }
  
  @Override
  public BufferedImage filter(BufferedImage src, BufferedImage dest)
  {
    if (dest == null) dest = createCompatibleDestImage(src, null);
    // The destination is written over the full source area, so a given dest must be at least as
    // large as src.
    int[] pixels = new int[src.getWidth() * src.getHeight()];
    ImageLoader.getPixels(src, 0, 0, src.getWidth(), src.getHeight(), pixels);
    tintPixels(pixels);
    ImageLoader.setPixels(dest, 0, 0, src.getWidth(), src.getHeight(), pixels);
    return dest;
  }
  
  // blends each channel towards the tint colour, keeping alpha
  private void tintPixels(int[] pixels)
  {
    // The tint share is taken once per call and truncated; for example, red 200 at amount 0.25
    // gives 50.
    int mixRed = (int)(this.tintColor.getRed() * this.amount);
    int mixGreen = (int)(this.tintColor.getGreen() * this.amount);
    int mixBlue = (int)(this.tintColor.getBlue() * this.amount);
    float invAmount = 1.0F - this.amount;
    for (int i = 0; i < pixels.length; i++) {
      int rgb = pixels[i];
      // Each channel becomes channel * (1 - amount) + tint share, so red 100 with the figures
      // above gives 75 + 50 = 125; the result stays at or below 255, and the top byte is copied
      // unchanged.
      pixels[i] = (rgb & ~0xFFFFFF | (int)((rgb >> 16 & 0xFF) * invAmount + mixRed) << 16 | 
        (int)((rgb >> 8 & 0xFF) * invAmount + mixGreen) << 8 | 
        (int)((rgb & 0xFF) * invAmount + mixBlue));
    }
  }
}
