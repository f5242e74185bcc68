package com.dorritix.plaf.deepblue;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Metal theme in deep blue: dark blue primaries on silver secondaries.
 */
public class DeepBlueTheme extends DefaultMetalTheme {

  /**
   * Shared, unchanging instances, so every getter call returns the same object.
   */
  private static final ColorUIResource PRIMARY1 = new ColorUIResource(0x1B, 0x3A, 0x6B);
  private static final ColorUIResource PRIMARY2 = new ColorUIResource(0x3D, 0x6A, 0xB0);
  private static final ColorUIResource PRIMARY3 = new ColorUIResource(0xA9, 0xC4, 0xE8);
  private static final ColorUIResource SECONDARY1 = new ColorUIResource(0x7A, 0x86, 0x96);
  private static final ColorUIResource SECONDARY2 = new ColorUIResource(0xB8, 0xC2, 0xCE);
  private static final ColorUIResource SECONDARY3 = new ColorUIResource(0xE4, 0xE8, 0xEE);

  @Override
  public String getName() {
    return "Deep Blue";
  }

  @Override
  protected ColorUIResource getPrimary1() {
    return PRIMARY1;
  }

  @Override
  protected ColorUIResource getPrimary2() {
    return PRIMARY2;
  }

  @Override
  protected ColorUIResource getPrimary3() {
    return PRIMARY3;
  }

  @Override
  protected ColorUIResource getSecondary1() {
    return SECONDARY1;
  }

  @Override
  protected ColorUIResource getSecondary2() {
    return SECONDARY2;
  }

  @Override
  protected ColorUIResource getSecondary3() {
    return SECONDARY3;
  }
}
