/*
 * Wraps one text input that is either an editable combo box or, when the owning LoginPanel is in
 * shared mode, a plain text field, so callers can read, set and focus it without checking which.
 * The constructor picks one, and only that field is ever set.
 */
package app.login;

import com.dorritix.ui.ComboBase;
import com.dorritix.ui.combo.ComboDecorator;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTextField;

class InputField {
   final LoginPanel owner;
   JComboBox comboBox;
   JTextField textField;

   InputField(LoginPanel mainFrame, boolean decorate) {
      this.owner = mainFrame;
      if (mainFrame.sharedMode) {
         this.textField = new JTextField();
      } else {
         this.comboBox = new ComboBase();
         this.comboBox.setEditable(true);
         if (decorate) {
            ComboDecorator.decorate(this.comboBox);
         }
      }

   }

   Component getComponent() {
      return this.comboBox != null ? this.comboBox : this.textField;
   }

   void addItem(Object item) {
      if (this.comboBox != null) {
         this.comboBox.addItem(item);
      }

   }

   /**
    * With a text field a null value is ignored and the old text stays; a combo gets null passed
    * through as the selection.
    */
   void setValue(Object value) {
      if (this.comboBox != null) {
         this.comboBox.setSelectedItem(value);
      } else if (value != null) {
         this.textField.setText(value.toString());
      }

   }

   Object getValue() {
      return this.comboBox != null ? this.comboBox.getSelectedItem() : this.textField.getText();
   }

   void requestFocusOnInput() {
      if (this.comboBox != null) {
         this.comboBox.requestFocus();
      } else {
         this.textField.requestFocus();
      }

   }

   /**
    * A text field has no list and reports zero items, so callers must check this count before
    * getItemAt, which reads the combo directly.
    */
   int getItemCount() {
      return this.comboBox != null ? this.comboBox.getItemCount() : 0;
   }

   Object getItemAt(int index) {
      return this.comboBox.getItemAt(index);
   }
}
