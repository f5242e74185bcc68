/*
 * Moves a counter between 10 and 35 by one on each tick, reversing at either end. It passes the
 * counter to the panel as filter factor current / 10 and alpha current / 35. For example, 36
 * clamps to 35 and turns the step to -1, while 9 clamps to 10 and turns it to +1.
 */
package com.dorritix.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FadeTimerListener implements ActionListener {

  FadeTimerListener(BlurFadePanel panel) {
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent e) {
    current += step;
    if (current > maxValue) {
      current = maxValue;
      step = -1;
    } else if (current < minValue) {
      current = minValue;
      step = 1;
    }
    panel.blur((float) current / 10);
    panel.setAlpha((float) current / maxValue);
  }

  private int step = 1;
  private final int minValue = 10;
  private final int maxValue = 35;
  private int current = minValue;
  final BlurFadePanel panel;
  
}
