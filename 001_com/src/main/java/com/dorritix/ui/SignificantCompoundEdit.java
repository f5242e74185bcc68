/*
 * Compound edit whose significance is fixed at construction instead of being taken from the edits
 * it holds.
 */
package com.dorritix.ui;

import javax.swing.undo.CompoundEdit;

class SignificantCompoundEdit
extends CompoundEdit {

  private final boolean significant;

  SignificantCompoundEdit( boolean significant ) {
    this.significant = significant;
  }

  public boolean isSignificant() {

    return significant;
  }
}
