package com.dorritix.plaf.deepblue;

import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

/**
 * The application's own look: Metal with the DeepBlueTheme. Variant 0 is the plain deep blue
 * look, variant 1 ("Silver Deep Blue", DeepBlueLookAndFeel2) uses the theme on silver
 * backgrounds.
 */
public class DeepBlueLookAndFeel extends MetalLookAndFeel {

  private final int variant;

  public DeepBlueLookAndFeel() {
    this(0);
  }

  /**
   * Any value other than 1 gives the plain "Deep Blue" name.
   */
  public DeepBlueLookAndFeel(int variant) {
    super();
    this.variant = variant;
  }

  public int getVariant() {
    return variant;
  }

  @Override
  public String getName() {
    return variant == 1 ? "Silver Deep Blue" : "Deep Blue";
  }

  /**
   * Both variants share this ID.
   */
  @Override
  public String getID() {
    return "DeepBlue";
  }

  @Override
  public String getDescription() {
    return "Deep blue Metal look";
  }

  @Override
  protected void createDefaultTheme() {
    // setCurrentTheme is static on MetalLookAndFeel, so the theme also applies to any other Metal
    // look and feel in use.
    MetalTheme theme = new DeepBlueTheme();
    setCurrentTheme(theme);
  }
}
