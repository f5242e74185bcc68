package com.dorritix.ui;

import java.awt.Color;

/**
 * A colour in hue, saturation and luminance (HSL; saturation and luminance 0 to 100), so its
 * brightness can be changed without changing its hue. Alpha is kept.
 */
public class ColorHsl {

  private final float hue;
  private final float saturation;
  private final float luminance;
  private final int alpha;

  /**
   * Pure red (255,0,0) gives hue 0, saturation 100, luminance 50; greys have hue and saturation 0.
   */
  public ColorHsl(Color c) {
    float r = c.getRed() / 255f;
    float g = c.getGreen() / 255f;
    float b = c.getBlue() / 255f;
    float max = Math.max(r, Math.max(g, b));
    float min = Math.min(r, Math.min(g, b));
    float l = (max + min) / 2f;
    float h = 0f;
    float s = 0f;
    if (max != min) {
      float d = max - min;
      s = l > 0.5f ? d / (2f - max - min) : d / (max + min);
      if (max == r) {
        // Adding 6 keeps the hue positive when blue exceeds green, so the hue stays in 0 to 360.
        h = (g - b) / d + (g < b ? 6f : 0f);
      } else if (max == g) {
        h = (b - r) / d + 2f;
      } else {
        h = (r - g) / d + 4f;
      }
      h *= 60f;
    }
    hue = h;
    saturation = s * 100f;
    luminance = l * 100f;
    alpha = c.getAlpha();
  }

  public float getLuminance() {
    return luminance;
  }

  /**
   * The same hue and saturation at another luminance (0 to 100).
   */
  public Color withLuminance(float newLuminance) {
    // Red at luminance 25: q is 0.5 and p is 0, giving (128,0,0).
    float l = Math.max(0f, Math.min(100f, newLuminance)) / 100f;
    float s = saturation / 100f;
    float q = l < 0.5f ? l * (1f + s) : l + s - l * s;
    float p = 2f * l - q;
    float h = hue / 360f;
    return new Color(toRgb(p, q, h + 1f / 3f), toRgb(p, q, h), toRgb(p, q, h - 1f / 3f), alpha);
  }

  private static int toRgb(float p, float q, float t) {
    // Shifts t from the range -1/3 to 4/3 back into 0 to 1.
    if (t < 0f) {
      t += 1f;
    }
    if (t > 1f) {
      t -= 1f;
    }
    float v;
    if (t < 1f / 6f) {
      v = p + (q - p) * 6f * t;
    } else if (t < 0.5f) {
      v = q;
    } else if (t < 2f / 3f) {
      v = p + (q - p) * (2f / 3f - t) * 6f;
    } else {
      v = p;
    }
    return Math.max(0, Math.min(255, Math.round(v * 255f)));
  }
}
