package com.dorritix.border;

/**
 * The 002 name of ColorResource.
 */
public class ColorRgba extends ColorResource {

  /**
   * The four components go unchanged to ColorResource.
   */
  public ColorRgba(int r, int g, int b, int a) {
    super(r, g, b, a);
  }
}
