package com.dorritix.editor.html;

/**
 * The HTML font size table's default entry: size 3 (14 in EditorStyleSheet.DEFAULT_FONT_SIZES), the
 * base size HtmlViewKit gives new documents; "BASE_SIZE n" scales the table so this entry becomes n.
 */
class FontSizeDefaults {

   /**
    * An index into the size table, not a size in points or pixels.
    */
   static final int DEFAULT_INDEX = 3;
}
