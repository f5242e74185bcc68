/*
 * A document filter that enforces its MaskFormatter's mask on every edit. Inserts are capped at
 * the mask length, upper-cased when the formatter asks, run through applyMask and checked with
 * isValidAt; replacements go through the same insert path. After each change enforceMask rechecks
 * the whole text and rewrites it from the start of the mask when it no longer fits.
 */
package com.dorritix.ui;

import java.awt.Toolkit;
import java.io.Serializable;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

class MaskDocumentFilter extends DocumentFilter implements Serializable {
   final MaskFormatter formatter;

   MaskDocumentFilter(MaskFormatter formatter) {
      this.formatter = formatter;
   }

   public void insertString(DocumentFilter.FilterBypass fb, int offs, String str, AttributeSet a) throws BadLocationException {
      if(this.formatter.mask == null) {
         fb.insertString(offs, str, a);
      } else if(fb.getDocument().getLength() >= this.formatter.mask.length()) {
         // A full field rejects the insertion with a beep.
         Toolkit.getDefaultToolkit().beep();
      } else {
         // Example: with mask "##-##" (length 5) and 3 characters present, an insert of "789" is
         // cut to "78".
         if(fb.getDocument().getLength() + str.length() > this.formatter.mask.length()) {
            str = str.substring(0, this.formatter.mask.length() - fb.getDocument().getLength());
         }

         if(this.formatter.forceUpperCase) {
            str = str.toUpperCase();
         }

         str = this.formatter.applyMask(offs, str);
         if(!this.formatter.isValidAt(offs, str)) {
            // Invalid input is dropped, and the formatter's invalid-edit feedback runs instead.
            this.formatter.invalidEdit();
         } else {
            fb.insertString(offs, str, a);
            this.enforceMask(fb);
         }

      }
   }

   public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
      if(length > 0) {
         fb.remove(offset, length);
      }

      if(text != null && text.length() > 0) {
         this.insertString(fb, offset, text, attrs);
      } else {
         this.enforceMask(fb);
      }
   }

   public void remove(DocumentFilter.FilterBypass fb, int offset, int length) throws BadLocationException {
      fb.remove(offset, length);
      this.enforceMask(fb);
   }

   private void enforceMask(DocumentFilter.FilterBypass fb) throws BadLocationException {
      if(!this.formatter.isValidAt(0, fb.getDocument().getText(0, fb.getDocument().getLength()))) {
         JTextComponent component = this.formatter.getFormattedTextField();
         int cursorPos = component.getCaretPosition();
         String nstr = this.formatter.applyMask(0, fb.getDocument().getText(0, fb.getDocument().getLength()));
         // The rewrite goes through the bypass, so it does not re-enter this filter.
         fb.replace(0, fb.getDocument().getLength(), nstr, (AttributeSet)null);
         component.setCaretPosition(cursorPos);
      }

   }
}
