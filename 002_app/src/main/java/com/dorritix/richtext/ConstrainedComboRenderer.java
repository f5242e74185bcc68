package com.dorritix.richtext;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JList;

import com.dorritix.h.renderer.ComboBoxListRenderer;

/**
 * This subclass controls cell height in the drop down
 */
class ConstrainedComboRenderer extends ComboBoxListRenderer
{
    /**
     * The first call renders through the superclass with placeholder text to initialize the cell
     * UI. Later calls return this without passing val on.
     */
    boolean primed = false;
    private int rowIndex = -1;
    final FontSizeComboBox owner;

    ConstrainedComboRenderer(FontSizeComboBox owner)
    {
      super();
      this.owner = owner;
    }

    public Component getListCellRendererComponent(JList list, Object val, int index, boolean selected, boolean focus)
    {
      // Swing renders the combo's own display area with index -1. The last index seen decides
      // whether getPreferredSize overrides the height.
      rowIndex = index;

      // We need an initial render call via the super class to fully initialize the cell UI.  We then bypass
      // further attempts.
      // Its kind of hacky, but it works.
      if(!primed) {
        primed = true;  //prevent further calls to the super class
        return super.getListCellRendererComponent(list, "Dummy", index, selected, focus); //dummy text for the initialization
      }

      return this;      //prevents interractions with the super class
    }

    /**
     * <p>We want to override the height processing</p>
     *
     * @return Dimension - The fixed dimension assuming we are inside the list paint procedure (detected by calls to the list render method
     */
    public Dimension getPreferredSize()
    {
      Dimension dim = super.getPreferredSize();
      // The height is forced only for list rows and only when the owner has a cell height.
      if(owner.cellHeight!=0&&rowIndex!=-1)  //detects if we are inside the list paint procedure (e.g.  list handling sizing)
        dim.height = owner.cellHeight;

      return dim;
    }
}
