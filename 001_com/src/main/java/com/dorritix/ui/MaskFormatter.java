/*
 * A DefaultFormatter driven by a mask string, where U, A, # and * match classes of characters and
 * any other character is a literal. applyMask fills in missing literals and drops characters that
 * fail their slot, and isValidAt checks text against the mask from an offset. stringToValue strips
 * the literals back out, while valueToString upper-cases by default and reapplies the mask. Its
 * MaskDocumentFilter calls these on every edit.
 */
package com.dorritix.ui;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;
import javax.swing.text.DocumentFilter;

class MaskFormatter extends DefaultFormatter {
   String mask;
   /**
    * On by default, so both typed input and displayed values are upper-cased.
    */
   boolean forceUpperCase = true;
   private String lastValue;
   private MaskDocumentFilter filter;

   void setForceUpperCase(boolean forceUpperCase) {
      this.forceUpperCase = forceUpperCase;
   }

   public void setMask(String mask) {
      this.mask = mask;
   }

   // Positions past the end of the mask reuse its last character
   private char maskCharAt(int index) {
      // Requires a non-empty mask.
      char c;
      if(index >= this.mask.length()) {
         c = this.mask.charAt(this.mask.length() - 1);
      } else {
         c = this.mask.charAt(index);
      }

      return c;
   }

   // Mask characters: 'U' letter, 'A' letter or digit, '#' digit, '*' anything; others are literals
   private boolean matchesMaskChar(char mask, char c) {
      boolean match = false;
      if(mask == 85) {
         match = Character.isLetter(c);
      } else if(mask == 65) {
         match = Character.isLetterOrDigit(c);
      } else if(mask == 35) {
         match = Character.isDigit(c);
      } else if(mask == 42) {
         match = true;
      } else {
         match = mask == c;
      }

      if(!match) {
         return false;
      } else {
         String alpha = null;
         if(alpha != null && alpha.indexOf(c) == -1) {
            match = false;
         }

         return match;
      }
   }

   boolean isValidAt(int offset, String text) {
      boolean valid = true;
      if(text != null && this.mask != null) {
         // Stops at the first mismatch. Example: from offset 0, mask "##-##" accepts "12-3" but
         // rejects "1a".
         for(int index = 0; valid && index < text.length(); ++index) {
            char maskChar = this.maskCharAt(offset + index);
            char c = text.charAt(index);
            valid = this.matchesMaskChar(maskChar, c);
         }

         return valid;
      } else {
         return true;
      }
   }

   final String applyMask(int offset, String text) {
      if(text == null) {
         return text;
      } else if(this.mask == null) {
         return text;
      } else {
         StringBuilder ret = new StringBuilder(text);

         // Example: with mask "##-##" from offset 0, "1234" becomes "12-34" when the literal is
         // inserted at index 2, and "1x2" loses the x and becomes "12".
         for(int i = 0; i < ret.length(); ++i) {
            char c = this.maskCharAt(offset + i);
            if(c != 85 && c != 65 && c != 35) {
               // '*' accepts any character. Other literals within the mask are inserted unless they
               // are already in place.
               if(c != 42 && c != ret.charAt(i) && offset + i < this.mask.length()) {
                  // The bound on the mask length stops endless insertion, since maskCharAt repeats
                  // a trailing literal past the end.
                  ret.insert(i, c);
               }
            } else if(!this.matchesMaskChar(c, ret.charAt(i))) {
               // The index steps back so the character shifted into this slot is checked against
               // the same mask position.
               ret.deleteCharAt(i--);
            }
         }

         return ret.toString();
      }
   }

   public Object stringToValue(String text) {
      StringBuilder result = new StringBuilder(text);

      int offset = 0;
      // offset walks the mask while i walks the text, so a removed literal still uses up its mask
      // position. Example: "12-34" with mask "##-##" gives "1234". Non-empty text needs the mask
      // to be set.
      for(int i = 0; i < result.length(); ++offset) {
         char c = this.maskCharAt(offset);
         if(c != 85 && c != 65 && c != 35 && c != 42 && c == result.charAt(i)) {
            result.deleteCharAt(i);
         } else {
            ++i;
         }
      }

      this.lastValue = result.toString();
      return this.lastValue;
   }

   public String valueToString(Object object) throws ParseException {
      // For a null value the superclass gives an empty string, which stays empty after masking.
      String value = super.valueToString(object);
      if(this.forceUpperCase) {
         value = value.toUpperCase();
      }

      value = this.applyMask(0, value);
      return value.trim();
   }

   protected DocumentFilter getDocumentFilter() {
      // Created lazily, so each formatter has one filter that is reused on every install.
      if(this.filter == null) {
         this.filter = new MaskDocumentFilter(this);
      }

      return this.filter;
   }

   /**
    * Opened to the package, for the MaskDocumentFilter this formatter installs.
    */
   @Override
   protected void invalidEdit() {
      super.invalidEdit();
   }

   @Override
   protected javax.swing.JFormattedTextField getFormattedTextField() {
      return super.getFormattedTextField();
   }
}
