package com.dorritix.ui.combo;

import java.awt.Component;

import javax.swing.JComboBox;

/**
 * Carries a combo box's background over to its editor, so an editable combo shows one colour.
 */
public final class ComboSetup {

  private ComboSetup() {
  }

  public static void apply(JComboBox combo) {
    // A combo without an editor component is left as it is. Only the current background is copied;
    // later changes are not followed.
    Component editor = combo.getEditor() != null ? combo.getEditor().getEditorComponent() : null;
    if (editor != null) {
      editor.setBackground(combo.getBackground());
    }
  }
}
