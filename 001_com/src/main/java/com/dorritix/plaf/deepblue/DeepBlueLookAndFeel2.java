package com.dorritix.plaf.deepblue;

/**
 * The "Silver Deep Blue" entry the start installs by class name: DeepBlueLookAndFeel variant 1.
 */
public class DeepBlueLookAndFeel2 extends DeepBlueLookAndFeel {

  /**
   * A public no-argument constructor lets the class be installed by name.
   */
  public DeepBlueLookAndFeel2() {
    super(1);
  }
}
