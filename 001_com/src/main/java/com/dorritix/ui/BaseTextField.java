/*
 * A formatted text field whose formatter is either a plain DefaultFormatter in insert mode or,
 * once setMask is given a non-empty mask, the package's MaskFormatter. setMask reads the current
 * text through getTrimmedText, swaps or reconfigures the formatter, and writes the text back
 * through setValue, which by default selects all of it. Calling setMask also locks component
 * orientation for good, so later orientation changes from the window are ignored.
 */
package com.dorritix.ui;

import com.dorritix.utils.UVCLogger;

import java.awt.ComponentOrientation;
import java.awt.Dimension;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.Document;

public class BaseTextField extends JFormattedTextField {
   private MaskFormatter maskFormatter = null;
   private final TextEditPopup documentListener;
   private boolean orientationLocked = false;

   public BaseTextField() {
      this.documentListener = new TextEditPopup(this, true);
      DefaultFormatter defaultFormatter = new DefaultFormatter();
      defaultFormatter.setOverwriteMode(false);
      this.setFormatterFactory(new DefaultFormatterFactory(defaultFormatter));
   }

   public void setDocument(Document doc) {
      super.setDocument(doc);
      // The superclass constructor can call this before documentListener is assigned, when it is
      // still null; later document swaps reinstall the undo manager on the new document.
      if(this.documentListener != null) {
         this.documentListener.installUndoManager();
      }

   }

   /**
    * Optionally commits pending edits first and ignores any failure, so the result reflects typed
    * text when it parses; expects the value to be a String and returns null unchanged.
    */
   public String getTrimmedText(boolean checkEditResult) {
      if(checkEditResult) {
         try {
            this.commitEdit();
         } catch (Throwable e) {
            ;
         }
      }

      String str = (String)this.getValue();
      return str == null?str:str.trim();
   }

   public void setValue(Object value) {
      super.setValue(value);
      // Setting this client property to any non-null value keeps the caret and selection as they
      // are.
      if(this.getClientProperty("WebDev.disableSelectAllOnSetText") == null) {
         this.selectAll();
      }

   }

   public Dimension getMinimumSize() {
      // Layouts cannot shrink the field below its preferred size.
      return this.getPreferredSize();
   }

   public void setComponentOrientation(ComponentOrientation o) {
      if(!this.orientationLocked) {
         super.setComponentOrientation(o);
      }

   }

   public void setMask(String mask) {
      // Set before any other step, so even a null mask with no mask formatter installed locks
      // orientation.
      this.orientationLocked = true;
      String saveText = this.getTrimmedText(true);

      try {
         if(mask != null && mask.length() > 0) {
            boolean newMask = false;
            if(this.maskFormatter == null) {
               this.maskFormatter = new MaskFormatter();
               newMask = true;
            }

            this.maskFormatter.setMask(mask);
            this.maskFormatter.setOverwriteMode(false);
            // An existing MaskFormatter is already the factory's formatter, so only a newly
            // created one needs installing.
            if(newMask) {
               this.setFormatterFactory(new DefaultFormatterFactory(this.maskFormatter));
            }

            this.setValue(saveText);
         } else if(this.maskFormatter != null) {
            DefaultFormatter formatter = new DefaultFormatter();
            formatter.setOverwriteMode(false);
            this.setFormatterFactory(new DefaultFormatterFactory(formatter));
            this.maskFormatter = null;
            this.setValue(saveText);
         }
      } catch (Throwable e) {
         UVCLogger.logException(e, "formatter is bad: " + e.getMessage(), true);
      }

   }
}
