/*
 * Extends the Swing style sheet with its own tree of selector nodes and a cache of resolved styles
 * keyed by lowercased selector. CSS text goes through CssParser, and rules land in the tree
 * through addRuleWithAttributes. getRule walks an element's ancestors, or splits a selector
 * string, into parallel name, class and id arrays. buildRule then gathers matching tree nodes by
 * specificity, appends rules from linked sheets and caches the result. Adding rules, removing
 * styles and linking or unlinking sheets each patch the cached entries in place rather than
 * clearing them, all under the instance lock. Font lookups are adjusted by the host's settings for
 * images, line wrapping and scale.
 */
package com.dorritix.editor.html;

import com.dorritix.WaitableFlag;
import com.dorritix.h.html.CssBorder;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Cursor;
import java.awt.Font;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.plaf.UIResource;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

/**
 * Selectors are stored in the tree from the last simple selector back to the first, so lookups
 * start from the element itself and move outward through its ancestors.
 */
class EditorStyleSheet extends StyleSheet {

   /**
    * Owning kit whose flags and scale are read on every font, painter and import call, so it must
    * be set before any of those are used.
    */
   private HtmlViewKit host;

   static final int MAX_DEPTH = 3;

   /**
    * Root of the selector tree. Each node is reached by a chain of simple selectors taken in
    * reverse order, and a node holds a Style only when a rule ends there.
    */
   private SelectorNode selectorTree;
   /**
    * Maps a lowercased selector to its ResolvedStyle and is updated in place.
    */
   private Hashtable styleCache;
   /**
    * Sheets linked through addStyleSheet, in lookup order. Their position here is the index that
    * ResolvedStyle uses for its per-sheet slots. It stays null until the first sheet is added.
    */
   private Vector linkedSheets;
   /**
    * Kept here as well as in the superclass because getBase is overridden to return this field,
    * and image resolution and CssParser read it from there.
    */
   private URL baseUrl;

   static final int[] DEFAULT_FONT_SIZES = { 8, 10, 12, 14, 18, 24, 36 };
   /**
    * Current size table read by findSizeIndex. It points at the shared default array until
    * setBaseSize builds a scaled copy.
    */
   private int[] fontSizes;
   /**
    * Toggled only by the W3C_LENGTH_UNITS directives handled in applyRuleDirective.
    */
   private boolean w3cLengthUnits;

   EditorStyleSheet(HtmlViewKit host) {
      super();

      this.fontSizes = DEFAULT_FONT_SIZES;
      this.w3cLengthUnits = false;

      this.host = host;
      this.selectorTree = new SelectorNode(0);
      this.styleCache = new Hashtable();
   }

   /**
    * Remote sheets are skipped when the kit suppresses images or holds RTF content; only URLs that
    * isLocalUrl accepts are loaded then.
    */
   public void importStyleSheet(URL url) {
      if ((host.suppressImages || host.rtfContent) &&
         !HtmlViewKit.isLocalUrl(url)) {
         return;
      }

      this.loadSheet(url);
   }

   /**
    * Any failure while parsing is logged and swallowed, so a broken sheet leaves the rules read
    * before the error in place.
    */
   public void loadRules(Reader reader, URL base) {
      try {
         this.parseSheet(reader, base);
      }
      catch (Throwable t) {
         UVCLogger.logException(t, null, true);
      }
   }

   /**
    * Comments are removed before directive checks, so a directive wrapped in a comment is ignored.
    * Failures are logged and not rethrown.
    */
   public void addRule(String rule) {
      try {
         rule = this.stripComments(rule);

         this.applyRuleDirective(rule);
      }
      catch (Throwable t) {
         UVCLogger.logException(t, null, true);
      }
   }

   private String stripComments(String rule) {
      int start; int end;

      String newRule = rule;

      while ((start = newRule.indexOf("/*")) != -1) {
         end = newRule.indexOf("*/", start + 2);

         if (end == -1) {
            newRule = newRule.substring(0, start);
         }
         else {
            newRule = newRule.substring(0, start) + newRule.substring(end + 2);
         }
      }

      return newRule;
   }

   /**
    * Returns true when the property was handled here, and false to let the caller fall back to the
    * standard Swing handling. Shorthand values are split into tokens: a token that
    * CssBorder.parseColor accepts becomes a colour, one that names a painter becomes the style,
    * and any other token becomes a width.
    */
   private boolean addBorderAttribute(MutableAttributeSet attrSet, Object key, String value) {

      String propertyName = key.toString().toLowerCase();

      // Width and colour tokens from any of these shorthands go through the all-sides border-width
      // and border-color keys. The style is then forwarded as "<property>-style". For example,
      // "border-top: 2px dotted" stores width "2px" and then recurses with border-top-style =
      // dotted.
      if (propertyName.equals("border") || propertyName.equals("border-top") || propertyName.equals("border-right") || propertyName.equals("border-bottom") || propertyName.equals("border-left")) {
         String[] values = StringUtils.split(value, ' ');
         String borderStyle = "solid";

         for (int i=0; i < values.length; i++) {
            if (CssBorder.parseColor(values[i], false) != null) {
               this.addBorderAttribute(attrSet, CSS.Attribute.BORDER_COLOR, values[i]);
            }
            else if (CssBorder.painters.get(values[i]) != null) {
               borderStyle = values[i];
            }
            else {
               this.addBorderAttribute(attrSet, CSS.Attribute.BORDER_WIDTH, values[i]);
            }
         }

         // For plain "border" this recurses into the border-style branch, which sets all four
         // sides. For a side shorthand it recurses into the per-side style branch. The style
         // defaults to solid when no token names a painter.
         return this.addBorderAttribute(attrSet, propertyName + "-style", borderStyle);
      }
      else if (propertyName.equals("border-style")) {
         attrSet.addAttribute(CSS.Attribute.BORDER_STYLE, value);
      }
      else if (propertyName.startsWith("border-") && propertyName.endsWith("-style")) {
         // Per-side styles are merged into a four-value top, right, bottom, left string. An
         // existing single value is first copied to all four sides. For example, existing "solid"
         // plus border-top-style dashed gives "dashed solid solid solid".
         String[] newValues = { "none", "none", "none", "none" };
         Object currentValues = attrSet.getAttribute(CSS.Attribute.BORDER_STYLE);

         // Existing values with two or three tokens are not used as a base; the defaults are used
         // instead.
         if (currentValues instanceof String) {
            String[] values = StringUtils.split(currentValues.toString(), ' ');

            if (values.length == 1) {
               newValues[3] = values[0];
               newValues[2] = values[0];
               newValues[1] = values[0];
               newValues[0] = values[0];
            }
            else if (values.length == 4) {
               newValues = values;
            }
         }

         if (propertyName.equals("border-top-style")) {
            newValues[0] = value;
         }
         else if (propertyName.equals("border-right-style")) {
            newValues[1] = value;
         }
         else if (propertyName.equals("border-bottom-style")) {
            newValues[2] = value;
         }
         else if (propertyName.equals("border-left-style")) {
            newValues[3] = value;
         }

         attrSet.addAttribute(CSS.Attribute.BORDER_STYLE, newValues[0] + ' ' + newValues[1] + ' ' + newValues[2] + ' ' + newValues[3]);
      }
      else if (propertyName.equals("border-width")) {
         attrSet.addAttribute(CSS.Attribute.BORDER_WIDTH, value);
      }
      else if (propertyName.startsWith("border-") && propertyName.endsWith("-width")) {
         // Same merge as the per-side styles, starting from "0pt" on every side. For example,
         // existing "1px" plus border-left-width 3px gives "1px 1px 1px 3px".
         String[] newValues = { "0pt", "0pt", "0pt", "0pt" };
         Object currentValues = attrSet.getAttribute(CSS.Attribute.BORDER_WIDTH);

         if (currentValues instanceof String) {
            String[] values = StringUtils.split(currentValues.toString(), ' ');

            if (values.length == 1) {
               newValues[3] = values[0];
               newValues[2] = values[0];
               newValues[1] = values[0];
               newValues[0] = values[0];
            }
            else if (values.length == 4) {
               newValues = values;
            }
         }

         if (propertyName.equals("border-top-width")) {
            newValues[0] = value;
         }
         else if (propertyName.equals("border-right-width")) {
            newValues[1] = value;
         }
         else if (propertyName.equals("border-bottom-width")) {
            newValues[2] = value;
         }
         else if (propertyName.equals("border-left-width")) {
            newValues[3] = value;
         }

         attrSet.addAttribute(CSS.Attribute.BORDER_WIDTH, newValues[0] + ' ' + newValues[1] + ' ' + newValues[2] + ' ' + newValues[3]);
      }
      else if (propertyName.equals("border-color")) {
         attrSet.addAttribute(CSS.Attribute.BORDER_COLOR, value);
      }
      else if (propertyName.startsWith("border-") && propertyName.endsWith("-color")) {
         // Same four-side merge for colours, seeded with the literal defaults shown here when
         // there is no usable existing value.
         String[] newValues = { "#fffff", "#fffff", "#fffff", "#fffff" };
         Object currentValues = attrSet.getAttribute(CSS.Attribute.BORDER_COLOR);

         if (currentValues instanceof String) {
            String[] values = StringUtils.split(currentValues.toString(), ' ');

            if (values.length == 1) {
               newValues[3] = values[0];
               newValues[2] = values[0];
               newValues[1] = values[0];
               newValues[0] = values[0];
            }
            else if (values.length == 4) {
               newValues = values;
            }
         }

         if (propertyName.equals("border-top-color")) {
            newValues[0] = value;
         }
         else if (propertyName.equals("border-right-color")) {
            newValues[1] = value;
         }
         else if (propertyName.equals("border-bottom-color")) {
            newValues[2] = value;
         }
         else if (propertyName.equals("border-left-color")) {
            newValues[3] = value;
         }

         attrSet.addAttribute(CSS.Attribute.BORDER_COLOR, newValues[0] + ' ' + newValues[1] + ' ' + newValues[2] + ' ' + newValues[3]);
      }
      else if (key == CSS.Attribute.BACKGROUND_COLOR || key == CSS.Attribute.COLOR || key == CSS.Attribute.BACKGROUND || key == HTML.Attribute.BGCOLOR) {
         // Only three-digit hex colours are rewritten here, and blank values are swallowed by
         // returning true. Every other colour value returns false, so the caller's superclass call
         // handles it.
         if (value.startsWith("#") && value.length() == 4) {
            // Expand the short #rgb form to #rrggbb
            super.addCSSAttribute(attrSet, (CSS.Attribute)key, "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2) + value.charAt(3) + value.charAt(3));
         }
         else if (value.trim().length() == 0) {
            // Don't do anything
         }
         else {
            return false;
         }
      }
      else {
         return false;
      }

      return true;
   }

   /**
    * Border and short-hex colour properties are intercepted first, and everything else is passed
    * to the Swing implementation unchanged.
    */
   public void addCSSAttribute(MutableAttributeSet attrSet, CSS.Attribute key, String value) {
      if (this.addBorderAttribute(attrSet, key, value)) {
         return;
      }

      super.addCSSAttribute(attrSet, key, value);
   }

   /**
    * Wraps the superclass conversion so that a bad HTML attribute value is logged and reported as
    * not added instead of throwing.
    */
   public boolean addCSSAttributeFromHTML(MutableAttributeSet attrSet, CSS.Attribute key, String value) {
      try {
         return super.addCSSAttributeFromHTML(attrSet, key, value);
      }
      catch (Throwable t) {
         UVCLogger.logException(t, null, true);

         return false;
      }
   }

   /**
    * Parses an inline declaration such as a style attribute. On any error it logs and returns the
    * shared empty set, so callers never receive null from here.
    */
   public AttributeSet getDeclaration(String decl) {
      try {
         return this.parseDeclaration(decl);
      }
      catch (Throwable t) {
         UVCLogger.logException(t, null, true);

         return SimpleAttributeSet.EMPTY;
      }
   }

   /**
    * Unlike getFont, this ignores the host's image suppression, wrapping and scale settings, and
    * applies only the em or percent size.
    */
   public Font getResolvedFont(AttributeSet attributeSet) {
      Font font = super.getFont(attributeSet);

      int newFontSize = this.resolveFontSize(font, attributeSet);

      if (newFontSize == 0) {
         return font;
      }

      return font.deriveFont((float)newFontSize);
   }

   /**
    * With images suppressed, the editor pane's own font replaces the CSS font. Scaling applies
    * only when the host wraps lines; otherwise the font is returned as chosen.
    */
   public Font getFont(AttributeSet attributeSet) {
      Font font;
      float scale;
      int newFontSize;

      if (host.suppressImages) {
         font = host.editorPane.getFont();
      }
      else {
         font = super.getFont(attributeSet);
      }

      if (!host.wrapLines) {
         return font;
      }

      // Adjust the font scale
      scale = host.fontScale;

      newFontSize = this.resolveFontSize(font, attributeSet);

      // Skips deriving a new font when neither the scale nor a relative size changes anything, so
      // unchanged attributes keep the same Font object.
      if ((scale == 1.0f) && (newFontSize == 0)) {
         return font;
      }

      if (newFontSize == 0) {
         newFontSize = font.getSize();
      }

      // The scale multiplies the resolved size. For example, a size of 16 with fontScale 1.25
      // derives a 20-point font.
      return font.deriveFont(newFontSize * scale);
   }

   /**
    * Returns 0 unless font-size is a relative em or percent value that can be turned into points.
    * The font argument is not read. Em is tested before the percent sign, so a value containing
    * both is treated as em.
    */
   private int resolveFontSize(Font font, AttributeSet attrSet) {
      Object fontSize;
      int size = 0;

      fontSize = attrSet.getAttribute(CSS.Attribute.FONT_SIZE);

      if (fontSize != null) {
         String fontSizeStr = fontSize.toString();

         if (fontSizeStr.indexOf("em") != -1) {
            // The number before "em" is a multiplier, defaulting to 1.0 when unparsable. For
            // example, "1.5em" with a parent size of 10 gives 15, and with a parent size of 6
            // (raised to 12) gives 18.
            float percent = NumberUtils.parseFloatOrDefault(fontSizeStr.substring(0, fontSizeStr.indexOf("em")), 1.0f);

            AttributeSet parent = attrSet.getResolveParent();

            if (parent != null) {
               int parentSize = StyleConstants.getFontSize(parent);

               // Fall back to a default size for implausibly small parent sizes
               if (parentSize < 8) {
                  parentSize = 12;
               }

               // When the attribute set has no resolve parent, the size stays 0 and the caller
               // keeps the unchanged font.
               size = (int)(percent * parentSize);
            }
         }
         else if (fontSizeStr.indexOf('%') != -1) {
            int percent;

            // Any fraction is cut off at the dot, so "150.5%" is read as 150. An unparsable number
            // falls back to 100.
            if (fontSizeStr.indexOf('.') != -1) {
               percent = NumberUtils.parseIntOrDefault(fontSizeStr.substring(0, fontSizeStr.indexOf('.')), 100);
            }
            else {
               percent = NumberUtils.parseIntOrDefault(fontSizeStr.substring(0, fontSizeStr.indexOf('%')), 100);
            }

            if (host.editorPane.getFont() != null) {
               // Percentages are taken against the editor pane's font, not the parent element. For
               // example, 150% of a 12-point pane font gives 18, with integer division rounding
               // down.
               size = (host.editorPane.getFont().getSize() * percent) / 100;
            }
            else {
               size = (14 * percent) / 100;
            }
         }
      }

      return size;
   }

   /**
    * Returns the first table slot at least as large as the size, clamped to the last slot. With
    * the default table, 13 gives index 3 (the 14 slot) and 40 gives index 6.
    */
   public int findSizeIndex(int size) {
      int result;

      for (result=0; result < this.fontSizes.length; result++) {
         if (size <= this.fontSizes[result]) {
            return result;
         }
      }

      return this.fontSizes.length - 1;
   }

   /**
    * A list-style-image that cannot be resolved, or any image while the kit is display-only, is
    * removed before painting, so the Swing painter falls back to its non-image bullet.
    */
   public ListPainter getListPainter(AttributeSet attributeSet) {
      try {
         String imgAttrib = (String)attributeSet.getAttribute(CSS.Attribute.LIST_STYLE_IMAGE);

         // Drop the image attribute when it cannot be resolved or is not shown
         if ((imgAttrib != null) && !imgAttrib.equals("none")) {
            URL base = this.getBase();
            URL url = host.resolveUrl(base, imgAttrib);

            if ((url == null) || host.displayOnly) {
               // SmallAttributeSet takes alternating keys and values, so the array holds two slots
               // for every attribute except the one being dropped.
               Object[] attrs = new Object[2 * (attributeSet.getAttributeCount() - 1)];
               Enumeration names = attributeSet.getAttributeNames();

               int pos = 0;
               while (names.hasMoreElements()) {
                  Object key = names.nextElement();

                  if (key.equals(CSS.Attribute.LIST_STYLE_IMAGE)) {
                     continue;
                  }

                  attrs[pos] = key;
                  attrs[pos + 1] = attributeSet.getAttribute(attrs[pos]);
                  pos += 2;
               }

               attributeSet = new StyleContext.SmallAttributeSet(attrs);
            }
         }
      }
      catch (Throwable t) {
         UVCLogger.logException(t, null, true);
      }

      return super.getListPainter(attributeSet);
   }

   /**
    * Same filtering as getListPainter, applied to background-image before the Swing box painter is
    * created.
    */
   public BoxPainter getBoxPainter(AttributeSet attributeSet) {
      try {
         Object imgAttrib = attributeSet.getAttribute(CSS.Attribute.BACKGROUND_IMAGE);

         // Drop the image attribute when it cannot be resolved or is not shown
         if ((imgAttrib != null) && (imgAttrib.toString() != null)) {
            URL base = this.getBase();
            URL url = host.resolveUrl(base, imgAttrib.toString());

            if ((url == null) || host.displayOnly) {
               Object[] attrs = new Object[2 * (attributeSet.getAttributeCount() - 1)];
               Enumeration names = attributeSet.getAttributeNames();

               int pos = 0;
               while (names.hasMoreElements()) {
                  Object key = names.nextElement();

                  if (key.equals(CSS.Attribute.BACKGROUND_IMAGE)) {
                     continue;
                  }

                  attrs[pos] = key;
                  attrs[pos + 1] = attributeSet.getAttribute(attrs[pos]);
                  pos += 2;
               }

               attributeSet = new StyleContext.SmallAttributeSet(attrs);
            }
         }
      }
      catch (Throwable t) {
         UVCLogger.logException(t, null, true);
      }

      return super.getBoxPainter(attributeSet);
   }

   /**
    * Builds a descendant selector from the element's ancestors, root first. For example, html >
    * body > p class="x" gives "html body p.x". An id is appended in preference to a class. The
    * string is the cache key, and the element list drives matching when the key is not yet cached.
    */
   public Style getRule(HTML.Tag tagObj, Element e) {
      ScratchPool pool = ScratchPool.acquire();

      try {
         Vector elements = pool.getVector();
         Element child = e;
         StringBuffer buf;
         AttributeSet attrs;
         int n;

         // Put all of the parents in the vector
         while (child != null) {
            elements.addElement(child);
            child = child.getParentElement();
         }

         // Build up the selector name
         n = elements.size();

         buf = pool.getBuffer();

         // Index 0 is the element itself, so the loop stops at 1, and the element's own part is
         // appended afterwards using the requested tag.
         for (int i = n - 1; i >= 1; i--) {
            Element node = (Element)elements.elementAt(i);
            attrs = node.getAttributes();

            buf.append(attrs.getAttribute(StyleConstants.NameAttribute).toString());

            if (attrs != null) {
               if (attrs.isDefined(HTML.Attribute.ID)) {
                  buf.append('#');
                  buf.append(attrs.getAttribute(HTML.Attribute.ID));
               }
               else if (attrs.isDefined(HTML.Attribute.CLASS)) {
                  buf.append('.');
                  buf.append(attrs.getAttribute(HTML.Attribute.CLASS));
               }
            }

            buf.append(' ');
         }

         // Add in this element
         buf.append(tagObj.toString());

         // Add in HTML attributes
         child = (Element)elements.elementAt(0);
         attrs = child.getAttributes();
         // For leaf content elements the tag's attributes sit in a nested set stored under the tag
         // key. When there is none, no id or class is appended for the element.
         if(child.isLeaf()) {
             Object testAttrs = attrs.getAttribute(tagObj);

             if (testAttrs instanceof AttributeSet) {
                 attrs = (AttributeSet)testAttrs;
             }
             else {
                 attrs = null;
             }
         }

         if (attrs != null) {
            if (attrs.isDefined(HTML.Attribute.ID)) {
               buf.append('#');
               buf.append(attrs.getAttribute(HTML.Attribute.ID));
            }
            else if (attrs.isDefined(HTML.Attribute.CLASS)) {
               buf.append('.');
               buf.append(attrs.getAttribute(HTML.Attribute.CLASS));
            }
         }

         // The element vector belongs to the pooled scratch space, so it is used only inside this
         // call, before the finally block returns it to the pool.
         return this.getOrBuildRule(buf.toString(), elements, tagObj);
      }
      finally {
         ScratchPool.release(pool);
      }
   }

   /**
    * Whitespace is collapsed first so that differently spaced spellings of one selector share a
    * single cache entry.
    */
   public Style getRule(String selector) {
      selector = this.normalizeWhitespace(selector);

      if (selector != null) {
         return this.getNamedRule(selector);
      }

      return null;
   }

   /**
    * Four directive strings change the size table or the W3C flag and are then also passed to the
    * superclass. Any other text is parsed as CSS by CssParser and not passed to the superclass.
    */
   private void applyRuleDirective(String rule) {
      if (rule != null) {
         boolean parseRule = true;

         String bsDisabled = "BASE_SIZE_DISABLE";
         String bsEnabled = "BASE_SIZE ";
         String w3cEnabled = "W3C_LENGTH_UNITS_ENABLE";
         String w3cDisabled = "W3C_LENGTH_UNITS_DISABLE";

         // These directives are compared by reference, so only the very same String instances
         // match here. The base size directive is matched by prefix instead.
         if (rule == bsDisabled) {
            // disable base size processing
            this.fontSizes = DEFAULT_FONT_SIZES;
         }
         else if (rule.startsWith(bsEnabled)) {
            // enable base size processing
            this.setBaseSize(Integer.parseInt(rule.substring(bsEnabled.length())));
         }
         else if (rule == w3cEnabled) {
            // enable w3c length units
            this.w3cLengthUnits = true;
         }
         else if (rule == w3cDisabled) {
            // disable w3c length units
            this.w3cLengthUnits = false;
         }
         else {
            parseRule = false;

            CssParser parser = new CssParser(this);

            try {
                parser.parse(this.getBase(), new StringReader(rule), false, false);
            }
            catch (IOException ioe) {

            }
         }

         if (parseRule) {
            super.addRule(rule);
         }
      }
   }

   /**
    * A null declaration yields the shared empty set rather than a parse.
    */
   private AttributeSet parseDeclaration(String decl) {
      if (decl == null) {
         return SimpleAttributeSet.EMPTY;
      }

      CssParser parser = new CssParser(this);

      return parser.parseDeclaration(decl);
   }

   private void parseSheet(Reader reader, URL base) throws IOException {

      CssParser parser = new CssParser(this);

      parser.parse(base, reader, false, false);
   }

   public AttributeSet getViewAttributes(View view) {
      ScratchPool pool = ScratchPool.acquire();

      try {
         return super.getViewAttributes(view);
      }
      finally {
         ScratchPool.release(pool);
      }
   }

   /**
    * Walks the tree in the same reversed order that addRuleWithAttributes uses, so it reaches the
    * node that holds the style. It then detaches the style there and from every cached resolved
    * style before the superclass removes the named style.
    */
   public void removeStyle(String name) {
      if (this.getStyle(name) != null) {
         String[] rules = this.splitSelectors(this.normalizeWhitespace(name));

         synchronized (this) {
            SelectorNode tree = this.getSelectorTree();

            // Drill down to the leaf
            for (int i = rules.length - 1; i >= 0; i--) {
               tree = tree.getChild(rules[i], true);
            }

            Style style = tree.getStyle();

            if (style != null) {
               tree.setStyle(null);

               if (styleCache.size() > 0) {
                  Enumeration cachedStyles = styleCache.elements();

                  while (cachedStyles.hasMoreElements()) {
                     ResolvedStyle rule = (ResolvedStyle)cachedStyles.nextElement();

                     rule.replaceStyle(style);
                  }
               }
            }
         }
      }

      super.removeStyle(name);
   }

   /**
    * A new sheet normally goes to the front, giving it first place in lookup order. A UIResource
    * sheet goes just before the last sheet once two or more are linked; for example, with 3 linked
    * sheets it is inserted at index 2.
    */
   public void addStyleSheet(StyleSheet styleSheet) {
      synchronized (this) {
         if (linkedSheets == null) {
            linkedSheets = new Vector();
         }

         if (!linkedSheets.contains(styleSheet)) {
            int index = 0;

            if ((styleSheet instanceof UIResource) && (linkedSheets.size() > 1)) {
               // UI resource sheets are inserted just before the last sheet
               index = linkedSheets.size() - 1;
            }

            linkedSheets.insertElementAt(styleSheet, index);

            // Cached resolved styles keep one slot for each linked sheet, so they are told the
            // insertion index to shift their slots to match.
            this.notifySheetAdded(styleSheet, index);
         }
      }
   }

   /**
    * Removing an unlinked sheet does nothing. The list is set back to null only when the removed
    * sheet was at index 0 and none remain.
    */
   public void removeStyleSheet(StyleSheet styleSheet) {
      synchronized (this) {
         if (linkedSheets != null) {
            int index = linkedSheets.indexOf(styleSheet);

            if (index != -1) {
               linkedSheets.removeElementAt(index);

               this.notifySheetRemoved(styleSheet, index);

               if ((index == 0) && linkedSheets.isEmpty()) {
                  linkedSheets = null;
               }
            }
         }
      }
   }

   /**
    * Returns a new array copied from the list, or null when no sheet has ever been linked or all
    * have been removed.
    */
   public StyleSheet[] getStyleSheets() {
      synchronized (this) {
         StyleSheet[] sheets;

         if (linkedSheets != null) {
            sheets = new StyleSheet[linkedSheets.size()];

            linkedSheets.copyInto(sheets);
         }
         else {
            sheets = null;
         }

         return sheets;
      }
   }

   /**
    * On the event thread with a pool available, the load runs in the background and this thread
    * waits for the flag. A wait cursor appears after 1 second, and a warning is logged after 2
    * more seconds. Elsewhere the loader runs inline on the calling thread.
    */
   private void loadSheet(URL url) {
      WaitableFlag sync = new WaitableFlag();
      Cursor waitCursor;

      Runnable sheetLoader = new RemoteSheetLoader(this, url, sync);

      if ((host.threadPool != null) && SwingUtilities.isEventDispatchThread()) {
         // On the event thread, load in the background and wait for it
         host.threadPool.invokeInBackground(sheetLoader);

         if (!sync.waitFor(1000)) {
            // After 1 second, set anticipated wait cursor
            waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
            OptionDialogPane.getOwnerWindow(host.getEditorPane()).setCursor(waitCursor);

            // Allow for another 2 seconds
            if (!sync.waitFor(2000)) {
               UVCLogger.log(UVCLogger.WARNING_LEVEL, "Timed out waiting on remote CSS: " + url.toString());
            }

            // The cursor is reset on every path that set it, including after a timeout, while the
            // loader may still be running.
            OptionDialogPane.getOwnerWindow(host.getEditorPane()).setCursor(null);
         }
      }
      else {
         sheetLoader.run();
      }
   }

   public void setBase(URL base) {
      this.baseUrl = base;

      super.setBase(base);
   }

   public URL getBase() {
      return this.baseUrl;
   }

   /**
    * The selectors array is ordered from outermost to innermost and joined with spaces to form the
    * style name. A rule is created and linked into the tree only when no style of that name
    * exists, and cached resolved styles that match are then told about it.
    */
   void addRuleWithAttributes(String[] selectors, AttributeSet set, boolean resolveParent) {
      int n = selectors.length;

      StringBuffer buf = new StringBuffer();

      buf.append(selectors[0]);

      for (int i = 1; i < n; i++) {
         buf.append(' ');
         buf.append(selectors[i]);
      }

      String selector = buf.toString();
      Style style = this.getStyle(selector);

      if (style == null) {
         Style newStyle = this.addStyle(selector, null);

         synchronized (this) {
            SelectorNode tree = this.getSelectorTree();

            for (int i = n - 1; i >= 0; i--) {
               tree = tree.getChild(selectors[i], true);
            }

            // If the tree node already holds a style, that style is kept and receives the
            // attributes; the new style is attached only to an empty node.
            style = tree.getStyle();

            if (style == null) {
               style = newStyle;
               tree.setStyle(style);

               this.notifyRuleAdded(selector, selectors, style, tree.getSpecificity());
            }
         }
      }

      // With resolveParent set, the attributes go into a lazily created resolve-parent style.
      // Swing consults it only for attributes the rule itself does not define, so these act as
      // fallbacks.
      if (resolveParent) {
         style = this.ensureResolveParent(style);
      }

      style.addAttributes(set);
   }

   /**
    * Gives each cached entry the new sheet's rule for that entry's selector, at the same index the
    * sheet took in linkedSheets.
    */
   private synchronized void notifySheetAdded(StyleSheet sheet, int index) {
      if (this.styleCache.size() > 0) {
         Enumeration cachedStyles = this.styleCache.elements();

         while (cachedStyles.hasMoreElements()) {
            ResolvedStyle rule = (ResolvedStyle)cachedStyles.nextElement();

            rule.insertSheetRule(sheet.getRule(rule.getName()), index);
         }
      }
   }

   private synchronized void notifySheetRemoved(StyleSheet sheet, int index) {
      if (styleCache.size() > 0) {
         Enumeration cachedStyles = styleCache.elements();

         while (cachedStyles.hasMoreElements()) {
            ResolvedStyle rule = (ResolvedStyle)cachedStyles.nextElement();

            rule.removeSheetRule(index);
         }
      }
   }

   /**
    * Splits on single spaces after normalization, so "div  p" becomes ["div", "p"]. A trailing
    * space ends the scan without adding an empty entry.
    */
   String[] splitSelectors(String selectorString) {
      selectorString = this.normalizeWhitespace(selectorString);

      String[] result;
      int start = 0;
      int loc;
      int len = selectorString.length();

      ScratchPool pool = ScratchPool.acquire();
      Vector selectorList = pool.getVector();

      while (start != -1) {
         if ((loc = selectorString.indexOf(' ', start)) != -1) {
            selectorList.addElement(selectorString.substring(start, loc));

            // When a trailing space is encountered, we're done!
            if (++loc == len) {
               start = -1;
            }
            else {
               start = loc;
            }
         }
         else {
            selectorList.addElement(selectorString.substring(start));
            start = -1;
         }
      }

      result = new String[selectorList.size()];

      selectorList.copyInto(result);

      ScratchPool.release(pool);

      return result;
   }

   /**
    * Returns the input unchanged unless it has a tab, newline, carriage return, a leading or
    * trailing space or two spaces in a row; in those cases the string is rebuilt by
    * collapseWhitespace.
    */
   String normalizeWhitespace(String selectorString) {
      int n = selectorString.length();
      boolean wsFound = true;      // initialized to true to catch leading ws

      for (int i = 0; i < n; i++) {
         switch (selectorString.charAt(i)) {
         case '\n':
         case '\r':
         case '\t':
            return this.collapseWhitespace(selectorString);

         case ' ':
            if (wsFound) {
               return this.collapseWhitespace(selectorString);
            }

            wsFound = true;
            break;

         default:
            wsFound = false;
            break;
         }
      }

      if (wsFound) {
         return this.collapseWhitespace(selectorString);
      }

      return selectorString;
   }

   /**
    * Copies each run of non-whitespace followed by one space, then drops the final space or
    * appends the last run. For example, "  a\tb " gives "a b".
    */
   private String collapseWhitespace(String selectorString) {
      ScratchPool pool = ScratchPool.acquire();
      StringBuffer collapsed = pool.getBuffer();

      boolean wsFound = true;
      int start = 0;
      char[] chars = selectorString.toCharArray();
      int n = chars.length;

      String result = null;

      try {
         for (int i = 0; i < n; i++) {
            switch (chars[i]) {
            case '\n':
            case '\r':
            case '\t':
            case ' ':
               if (!wsFound) {
                  wsFound = true;

                  if (start < i) {
                     collapsed.append(chars, start, i - start);
                     collapsed.append(' ');
                  }
               }

               start = i + 1;
               break;

            default:
               wsFound = false;
               break;
            }
         }

         if (wsFound && (collapsed.length() > 0)) {
            // Strip the trailing space
            collapsed.setLength(collapsed.length() - 1);
         }
         else if (start < n) {
            collapsed.append(chars, start, n - start);
         }

         result = collapsed.toString();
      }
      finally {
         ScratchPool.release(pool);
      }

      return result;
   }

   private SelectorNode getSelectorTree() {
      return this.selectorTree;
   }

   /**
    * Counts 10000 for each '#', 100 for each '.', and 1 for each word start after a space or the
    * beginning. For example, "div.x #y" scores 1 + 100 + 10000 + 1 = 10102, because the 'y' after
    * '#' still counts as a word start.
    */
   static int specificity(String selector) {
      int result = 0;

      boolean startWord = true;
      int n = selector.length();

      for (int i = 0; i < n; i++) {
         char ch = selector.charAt(i);

         switch (ch) {
         case '.':
            result += 100;
            break;

         case '#':
            result += 10000;
            break;

         case ' ':
            startWord = true;
            break;

         default:
            if (startWord) {
               startWord = false;
               result++;
            }
            break;
         }
      }

      return result;
   }

   /**
    * Returns the resolve parent rather than the style itself, creating an unnamed style for it
    * when none exists. Callers therefore write into the fallback layer.
    */
   private Style ensureResolveParent(Style style) {
      Style resolver = (Style)style.getResolveParent();

      if (resolver == null) {
         resolver = this.addStyle(null, null);
         style.setResolveParent(resolver);
      }

      return resolver;
   }

   /**
    * The cache key is the lowercased selector. On a miss, the rule is built from the element
    * hierarchy and stored by buildRule.
    */
   private synchronized Style getOrBuildRule(String selector, Vector elementHierarchy, HTML.Tag tagObject) {
      Style rule = (Style)this.styleCache.get(selector.toLowerCase());

      if (rule == null) {
         rule = this.buildRuleFromElements(selector, elementHierarchy, tagObject);
      }

      return rule;
   }

   /**
    * Same cache check as getOrBuildRule, but on a miss the selector string is parsed instead of an
    * element hierarchy.
    */
   private synchronized Style getNamedRule(String selector) {
      Style rule = (Style)this.styleCache.get(selector.toLowerCase());

      if (rule == null) {
         rule = this.buildRuleFromSelector(selector);
      }

      return rule;
   }

   /**
    * Keeps the list in descending specificity order by inserting before the first node of lower or
    * equal specificity. For example, inserting 100 into [10102, 1] gives [10102, 100, 1], and an
    * equal-scoring node goes ahead of earlier ones.
    */
   private void addByspecificity(SelectorNode node, Vector rules) {
      int n = rules.size();

      if (n > 0) {
         int nodeSpecificity = node.getSpecificity();

         for (int i = 0; i < n; i++) {
            int otherSpecificity = ((SelectorNode)rules.elementAt(i)).getSpecificity();

            if (nodeSpecificity >= otherSpecificity) {
               rules.insertElementAt(node, i);
               return;
            }
         }
      }

      rules.addElement(node);
   }

   /**
    * Starting at index i, any later ancestor may match the next tree level, so intermediate
    * ancestors can be skipped, giving descendant rather than child matching. nodesFound stops a
    * node reached by several paths from being added twice.
    */
   private synchronized void collectMatches(SelectorNode tree, Vector matches, String[] ancestors, String[] classes, String[] ids, int i, int n, Hashtable nodesFound) {
      if (nodesFound.contains(tree)) {
         return;
      }

      nodesFound.put(tree, tree);

      Style style = tree.getStyle();

      if (style != null) {
         this.addByspecificity(tree, matches);
      }

      // At each ancestor, the bare tag, tag.class, .class, tag#id and #id children are all tried.
      // Each match continues the search from the next ancestor.
      for (int j = i; j < n; j++) {
         if (ancestors[j] != null) {
            // Check for the child matching the ancestor first
			String name = ancestors[j];
            SelectorNode newTree = tree.getChild(name, false);

            if (newTree != null) {
               this.collectMatches(newTree, matches, ancestors, classes, ids, j + 1, n, nodesFound);
            }

            if (classes[j] != null) {
               String clazz = classes[j];
               newTree = tree.getChild(name + "." + clazz, false);

               if (newTree != null) {
                  this.collectMatches(newTree, matches, ancestors, classes, ids, j + 1, n, nodesFound);
               }

               newTree = tree.getChild((("." + clazz)), false);

               if (newTree != null) {
                  this.collectMatches(newTree, matches, ancestors, classes, ids, j + 1, n, nodesFound);
               }
            }

            if (ids[j] != null) {
               String id = ids[j];
               newTree = tree.getChild(name + ("#" + id), false);

               if (newTree != null) {
                  this.collectMatches(newTree, matches, ancestors, classes, ids, j + 1, n, nodesFound);
               }

               newTree = tree.getChild(("#" + id), false);

               if (newTree != null) {
                  this.collectMatches(newTree, matches, ancestors, classes, ids, j + 1, n, nodesFound);
               }
            }
         }
      }
   }

   /**
    * Index 0 of the arrays is the element being styled. Matches from the local tree fill the front
    * of the array in specificity order, followed by one slot per linked sheet in list order. The
    * combined result is cached under the lowercased selector.
    */
   private synchronized Style buildRule(String selector, String[] ancestors, String[] classes, String[] ids) {
      Vector matches;
      Hashtable nodesFound;

      ScratchPool pool = ScratchPool.acquire();

      matches = pool.getVector();
      nodesFound = pool.getHashtable();

      try {
         AttributeSet[] attrArray;
         SelectorNode tree = this.getSelectorTree();
         String name;
         int i = 0;
         int n = ancestors.length;
         String clazz;

         // Check for the child matching the ancestor first
         name = ancestors[0];
         // The first level of the tree must match the element itself, so only index 0 is tried
         // here, and deeper searches begin at ancestor 1.
         SelectorNode newTree = tree.getChild(name, false);

         if (newTree != null) {
            this.collectMatches(newTree, matches, ancestors, classes, ids, 1, n, nodesFound);
         }

         if (classes[0] != null) {
            clazz = classes[0];
            newTree = tree.getChild(name + "." + clazz, false);

            if (newTree != null) {
               this.collectMatches(newTree, matches, ancestors, classes, ids, 1, n, nodesFound);
            }

            newTree = tree.getChild((("." + clazz)), false);

            if (newTree != null) {
               this.collectMatches(newTree, matches, ancestors, classes, ids, 1, n, nodesFound);
            }
         }

         if (ids[0] != null) {
            String id = ids[0];
            newTree = tree.getChild(name + ("#" + id), false);

            if (newTree != null) {
               this.collectMatches(newTree, matches, ancestors, classes, ids, 1, n, nodesFound);
            }

            newTree = tree.getChild(("#" + id), false);

            if (newTree != null) {
               this.collectMatches(newTree, matches, ancestors, classes, ids, 1, n, nodesFound);
            }
         }

         int sheetCount = (this.linkedSheets != null) ? linkedSheets.size() : 0;
         int matchCount = matches.size();

         // add the styles found in the local selector tree first
         attrArray = new AttributeSet[matchCount + sheetCount];

         for (i = 0; i < matchCount; i++) {
            attrArray[i] = ((SelectorNode)matches.elementAt(i)).getStyle();
         }

         // iterate through linked sheets
         for (i = 0; i < sheetCount; i++) {
            // A sheet without a rule still gets an empty placeholder, so slot positions stay
            // aligned with linkedSheets for later index-based inserts and removals.
            Style rule = ((StyleSheet)linkedSheets.elementAt(i)).getRule(selector);

            if (rule == null) {
               attrArray[i + matchCount] = SimpleAttributeSet.EMPTY;
            }
            else {
               attrArray[i + matchCount] = rule;
            }
         }

         // matchCount tells the resolved style where the local rules end and the per-sheet slots
         // begin.
         ResolvedStyle cachedRule = new ResolvedStyle(selector, attrArray, matchCount);

         styleCache.put((selector.toLowerCase()), cachedRule);

         return cachedRule;
      }
      finally {
         ScratchPool.release(pool);
      }
   }

   /**
    * The arrays are filled in element order, with the element itself first and the root last. The
    * element's name is then forced to the requested tag, because a leaf's own name is not that
    * tag.
    */
   private Style buildRuleFromElements(String selector, Vector elementList, HTML.Tag tagObject) {
      int n = elementList.size();

      String[] ancestors = new String[n];
      String[] classes = new String[n];
      String[] ids = new String[n];

      for (int i = 0; i < n; i++) {
         Element p = (Element)elementList.elementAt(i);
         AttributeSet attrs = p.getAttributes();

         if ((i == 0) && p.isLeaf()) {
            Object testAttrs = attrs.getAttribute(tagObject);

            if (testAttrs instanceof AttributeSet) {
               attrs = (AttributeSet)testAttrs;
            }
            else {
               attrs = null;
            }
         }

         if (attrs != null) {
            HTML.Tag name = (HTML.Tag)attrs.getAttribute(StyleConstants.NameAttribute);

            if (name != null) {
               ancestors[i] = name.toString();
            }
            else {
               ancestors[i] = null;
            }

            if (attrs.isDefined(HTML.Attribute.CLASS)) {
               classes[i] = attrs.getAttribute(HTML.Attribute.CLASS).toString();
            }
            else {
               classes[i] = null;
            }

            if (attrs.isDefined(HTML.Attribute.ID)) {
               ids[i] = attrs.getAttribute(HTML.Attribute.ID).toString();
            }
            else {
               ids[i] = null;
            }
         }
         else {
            classes[i] = null;
            ids[i] = null;
            ancestors[i] = null;
         }
      }

      ancestors[0] = tagObject.toString();

      return this.buildRule(selector, ancestors, classes, ids);
   }

   /**
    * Parses each space-separated simple selector into a name, class and id triple, using "" for a
    * missing name and null for a missing class or id. For example, "div.x p#y" yields (div, x,
    * null) then (p, null, y).
    */
   private Style buildRuleFromSelector(String selector) {
      ScratchPool pool = ScratchPool.acquire();
      Vector entries = pool.getVector();

      int dotIndex = 0;
      int poundIndex = 0;
      int spaceIndex;
      int n = selector.length();

      try {
         // The dot and pound positions are searched again only when they fall on the current
         // start. Otherwise an earlier find beyond this word is reused.
         for (int i = 0; i < n; i = spaceIndex + 1) {
            // Look for a '.' or a ' '
            if (dotIndex == i) {
               dotIndex = selector.indexOf('.', i);
            }

            if (poundIndex == i) {
               poundIndex = selector.indexOf('#', i);
            }

            spaceIndex = selector.indexOf(' ', i);

            if (spaceIndex == -1) {
               spaceIndex = n;
            }

            if ((dotIndex != -1 && poundIndex != -1) && (dotIndex < spaceIndex) && (poundIndex < spaceIndex)) {
               // When both marks appear in a word with '#' first, the name ends at '#', the class
               // runs from '.' to the space and the id runs between the two marks.
               if (poundIndex < dotIndex) {
                  if (i == poundIndex) {
                     entries.addElement("");
                  }
                  else {
                     entries.addElement(selector.substring(i, poundIndex));
                  }

                  if (dotIndex + 1 < spaceIndex) {
                     entries.addElement(selector.substring(dotIndex + 1, spaceIndex));
                  }
                  else {
                     entries.addElement(null);
                  }

                  if (poundIndex + 1 == dotIndex) {
                     entries.addElement(null);
                  }
                  else {
                     entries.addElement(selector.substring(poundIndex + 1, dotIndex));
                  }
               }
               else if (poundIndex < spaceIndex) {
                  if (i == dotIndex) {
                     entries.addElement("");
                  }
                  else {
                     entries.addElement(selector.substring(i, dotIndex));
                  }

                  if (dotIndex + 1 < poundIndex) {
                     entries.addElement(selector.substring(dotIndex + 1, poundIndex));
                  }
                  else {
                     entries.addElement(null);
                  }

                  if (poundIndex + 1 == spaceIndex) {
                     entries.addElement(null);
                  }
                  else {
                     entries.addElement(selector.substring(poundIndex + 1, spaceIndex));
                  }
               }

               // Both positions are reset to the start of the next word, so the next pass searches
               // for them again.
               dotIndex = poundIndex = spaceIndex + 1;
            }
            else if (dotIndex != -1 && (dotIndex < spaceIndex)) {
               if (i == dotIndex) {
                  entries.addElement("");
               }
               else {
                  entries.addElement(selector.substring(i, dotIndex));
               }

               if ((dotIndex + 1) == spaceIndex) {
                  entries.addElement(null);
               }
               else {
                  entries.addElement(selector.substring(dotIndex + 1, spaceIndex));
               }

               entries.addElement(null);

               dotIndex = spaceIndex + 1;
            }
            else if (poundIndex != -1 && (poundIndex < spaceIndex)) {
               if (i == poundIndex) {
                  entries.addElement("");
               }
               else {
                  entries.addElement(selector.substring(i, poundIndex));
               }

               entries.addElement(null);

               if ((poundIndex + 1) == spaceIndex) {
                  entries.addElement(null);
               }
               else {
                  entries.addElement(selector.substring(poundIndex + 1, spaceIndex));
               }

               poundIndex = spaceIndex + 1;
            }
            else {
               // A word with neither mark becomes a bare name with no class or id.
               String name = selector.substring(i, spaceIndex);
               entries.addElement(name);
               entries.addElement(null);
               entries.addElement(null);
            }
         }

         n = entries.size();
         int count = n / 3;

         String[] ancestors = new String[count];
         String[] ids = new String[count];
         String[] classes = new String[count];

         int i = 0;

         // The triples are reversed so that index 0 is the last simple selector, matching the
         // order buildRule expects. For the example above, the ancestors are [p, div], the classes
         // [null, x] and the ids [y, null].
         for (int j = n - 3; i < count; j -= 3, i++) {
            ancestors[i] = (String)entries.elementAt(j); // name
            classes[i] = (String)entries.elementAt(j + 1); // class
            ids[i] = (String)entries.elementAt(j + 2); // id
         }

         return this.buildRule(selector, ancestors, classes, ids);
      }
      finally {
         ScratchPool.release(pool);
      }
   }

   /**
    * Each cached entry decides through matches whether the new rule's selector applies to it. Only
    * those entries receive the rule and its specificity, so the rest of the cache stays valid.
    */
   private synchronized void notifyRuleAdded(String selString, String[] selectors, Style rule, int specificity) {
      if (this.styleCache.size() > 0) {
         Enumeration cachedStyles = this.styleCache.elements();

         while (cachedStyles.hasMoreElements()) {
            ResolvedStyle cached = (ResolvedStyle)cachedStyles.nextElement();

            if (cached.matches(selString)) {
               cached.addStyle(rule, specificity);
            }
         }
      }
   }

   /**
    * Rebuilds the size table by scaling each default in proportion to baseSize relative to the
    * default entry at FontSizeDefaults.DEFAULT_INDEX. The multiplication comes before the integer
    * division, and no entry drops below 4.
    */
   void setBaseSize(int baseSize) {
      this.fontSizes = new int[DEFAULT_FONT_SIZES.length];

      for (int i = 0; i < DEFAULT_FONT_SIZES.length; i++) {
         this.fontSizes[i] = Math.max(baseSize * DEFAULT_FONT_SIZES[i] / DEFAULT_FONT_SIZES[FontSizeDefaults.DEFAULT_INDEX], 4);
      }
   }

   /**
    * Returns the live array, not a copy, so callers share the table until the next base size
    * change replaces it.
    */
   int[] getFontSizes() {
      return this.fontSizes;
   }

   boolean isW3cLengthUnits() {
      return this.w3cLengthUnits;
   }

}
