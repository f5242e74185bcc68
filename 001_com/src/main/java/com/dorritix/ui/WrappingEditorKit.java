/*
 * Styled editor kit that is its own view factory, building a FixedLabelView with the kit's wrap
 * and indent settings for text runs and for unnamed elements, and using StyledEditorKit's factory
 * for every other element.
 */
package com.dorritix.ui;

import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

//Text wrapping for JTextPane
public class WrappingEditorKit
extends StyledEditorKit
implements ViewFactory {

  private final boolean wrap;
  private int indent = 0;

  public WrappingEditorKit( int indent, boolean wrap ) {

    super();
    this.indent = indent;
    this.wrap = wrap;
  }

  public ViewFactory getViewFactory() {
    return this;
  }

  /**
   * A copy keeps the same indent and wrap settings.
   */
  public Object clone() {
    return new WrappingEditorKit( indent, wrap );
  }

  public View create( Element elem ) {

    String elementName = elem.getName();

    if( elementName != null ) {

      if( elementName.equals( AbstractDocument.ContentElementName ) ) {
        return new FixedLabelView( elem, wrap, indent );
      }
      return super.getViewFactory().create( elem );
    }

    return new FixedLabelView( elem, wrap, indent );
  }
}
