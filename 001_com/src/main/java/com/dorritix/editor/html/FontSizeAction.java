/*
 * Shifts the font size one step along the style sheet's size table while HTML is read: start
 * pushes a FONT character style and sets its CSS size in pixels, and end pops it, so the two calls
 * must pair up.
 */
package com.dorritix.editor.html;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class FontSizeAction
  extends HTMLDocument.HTMLReader.CharacterAction
{
  final DocumentReader reader;
  
  public FontSizeAction(DocumentReader reader)
  {
    reader.super();
    this.reader = reader;
  }
  
  @Override
  public void start(HTML.Tag tag, MutableAttributeSet attrSet)
  {
    super.start(HTML.Tag.FONT, attrSet);
    EditorStyleSheet styleSheet = (EditorStyleSheet)this.reader.document.getStyleSheet();
    int i = styleSheet.findSizeIndex(styleSheet.getResolvedFont(this.reader.getCharAttr()).getSize());
    // With a size index of 2, BIG gives 3 and any other tag gives 1; shrinking from 0 stays at 0,
    // and growing past the last entry is clamped to it.
    if (tag == HTML.Tag.BIG) {
      i++;
    } else if (i > 0) {
      i--;
    }
    if (i >= styleSheet.getFontSizes().length) {
      i = styleSheet.getFontSizes().length - 1;
    }
    int j = styleSheet.getFontSizes()[i];
    this.reader.document.getStyleSheet().addCSSAttribute(this.reader.getCharAttr(), CSS.Attribute.FONT_SIZE, j + "px");
  }
  
  @Override
  public void end(HTML.Tag tag)
  {
    this.reader.popCharacterStyle();
  }
}
