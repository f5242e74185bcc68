/*
 * Wraps one login input as either an editable combo box or, when the owner panel is in kiosk mode,
 * a plain text field, so callers set, read and focus it without checking which one exists. Exactly
 * one of the two component fields is non-null, and which one is fixed at construction.
 */
package app.login;

import com.dorritix.richtext.FontSizeComboBox;
import com.dorritix.h.autocomplete.ComboBoxDocument;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTextField;

class LoginInputField {
  final LoginPanel owner;
  JComboBox comboBox;
  JTextField textField;

  LoginInputField(LoginPanel owner, boolean autocomplete)
  {
    this.owner = owner;
    // Kiosk mode is read only here, so changing it later does not swap the component.
    if (owner.kioskMode) {
      textField = new JTextField();
    }
    else {
      comboBox = new FontSizeComboBox();
      comboBox.setEditable(true);
      // Autocomplete is installed only on the combo box; in kiosk mode the flag has no effect.
      if (autocomplete) {
        ComboBoxDocument.install(comboBox);
      }
    }
  }

  Component getComponent()
  {
    if (comboBox != null) {
      return comboBox;
    }
    else {
      return textField;
    }
  }

  void addItem(Object name)
  {
    // In kiosk mode added items are dropped, so getItemCount stays 0.
    if (comboBox != null) {
      comboBox.addItem(name);
    }
  }

  void setValue(Object value)
  {
    if (comboBox != null) {
      comboBox.setSelectedItem(value);
    }
    else if (value != null) {
      textField.setText(value.toString());
    }
  }

  Object getValue()
  {
    if (comboBox != null) {
      return comboBox.getSelectedItem();
    }
    else {
      return textField.getText();
    }
  }

  void requestInputFocus()
  {
    if (comboBox != null) {
      comboBox.requestFocus();
    }
    else {
      textField.requestFocus();
    }
  }

  int getItemCount()
  {
    int result = 0;
    if (comboBox != null) {
      result = comboBox.getItemCount();
    }
    return result;
  }

  /**
   * Precondition: only valid in combo-box form, with an index below getItemCount; in kiosk mode
   * comboBox is null.
   */
  Object getItemAt(int index)
  {
    return comboBox.getItemAt(index);
  }

}
