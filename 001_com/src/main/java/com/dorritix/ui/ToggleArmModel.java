/*
 * Toggle button model with the same arming rule as ArmableButtonModel: in Windows-styled mode only
 * the armed bit changes.
 */
package com.dorritix.ui;

import javax.swing.JToggleButton;

class ToggleArmModel extends JToggleButton.ToggleButtonModel
  {
    public void setArmed(boolean b)
    {
      if (!ActionMenuItem.isWindowsStyled()) {
        super.setArmed(b);
        return;
      }
      if (isArmed() == b) {
        return;
      }

      if (b)
        this.stateMask |= 1;
      else {
        this.stateMask &= -2;
      }

      fireStateChanged();
    }
  }
