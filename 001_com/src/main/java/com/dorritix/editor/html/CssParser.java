package com.dorritix.editor.html;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

/**
 * Parses CSS text into an EditorStyleSheet. The text is read by the JDK's CSS parser into a scratch
 * StyleSheet whose property conversion (addCSSAttribute) and imports go to the owner; each rule
 * found there is then added to the owner's selector tree with addRuleWithAttributes.
 */
class CssParser {

   private final EditorStyleSheet owner;
   private final StyleSheet scratch;

   CssParser(final EditorStyleSheet owner) {
      this.owner = owner;
      // The overrides send property conversion and @import to the owner, so the scratch sheet's
      // own conversion and imports are never used.
      this.scratch = new StyleSheet() {
         public void addCSSAttribute(MutableAttributeSet attr, CSS.Attribute key, String value) {
            owner.addCSSAttribute(attr, key, value);
         }

         public void importStyleSheet(URL url) {
            owner.importStyleSheet(url);
         }
      };
   }

   /**
    * Reads the rules of r (relative URLs against base). With isLink the declarations go onto the
    * styles' resolve parents, as for a linked sheet.
    */
   void parse(URL base, Reader r, boolean parseDeclaration, boolean isLink) throws IOException {
      // The base is set before loading so relative URLs in the text resolve against it.
      scratch.setBase(base);
      scratch.loadRules(r, base);

      Enumeration names = scratch.getStyleNames();

      while (names.hasMoreElements()) {
         String selector = (String)names.nextElement();

         // The default style exists in every StyleContext and holds no rule, so it is skipped.
         if (StyleContext.DEFAULT_STYLE.equals(selector)) {
            continue;
         }

         Style rule = scratch.getStyle(selector);
         SimpleAttributeSet declaration = new SimpleAttributeSet();
         Enumeration keys = rule.getAttributeNames();

         while (keys.hasMoreElements()) {
            Object key = keys.nextElement();

            // The name and resolve parent are the scratch sheet's bookkeeping, not declarations,
            // so they are not copied.
            if ((key != StyleConstants.NameAttribute) && (key != StyleConstants.ResolveAttribute)) {
               declaration.addAttribute(key, rule.getAttribute(key));
            }
         }

         // The owner gets a fresh attribute set for each rule, not the scratch sheet's Style.
         owner.addRuleWithAttributes(owner.splitSelectors(selector), declaration, isLink);
      }
   }

   /**
    * Parses a declaration block such as "color: red; font-size: 12pt".
    */
   AttributeSet parseDeclaration(String decl) {
      return scratch.getDeclaration(decl);
   }
}
