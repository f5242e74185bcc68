/*
 * Button model whose arming, in Windows-styled mode, flips only the armed bit and fires a change,
 * with no enabled check.
 */
package com.dorritix.ui;

import javax.swing.DefaultButtonModel;

class ArmableButtonModel extends DefaultButtonModel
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
