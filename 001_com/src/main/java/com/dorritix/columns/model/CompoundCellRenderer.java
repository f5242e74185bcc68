/*
 * Renders one list cell as a row of RendererLabel parts placed along the line axis, so that their
 * order follows the component orientation. It is built either with a number of parts and optional
 * widths in characters, or as two parts that split a String at a fixed character index. Each
 * getListCellRendererComponent call accepts null, an array of ListItem fields or a String,
 * restyles the same parts and returns this panel. The list of the latest call is kept for getList.
 * Indentation is an empty border on the leading side, INDENT_UNIT pixels per level.
 */
package com.dorritix.columns.model;

import com.dorritix.h.renderer.ListItem;
import com.dorritix.h.renderer.ShrinkableText;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

public class CompoundCellRenderer extends ShrinkableText
  implements ListCellRenderer
{
  /**
   * Pixels of leading border per indent level; the border arrays and the border built for deeper
   * levels use the literal 16 in step with it.
   */
  public static final int INDENT_UNIT = 16;
  /**
   * Character index where a String value is cut; it stays 0 with the multi-part constructor, which
   * puts the whole String in the second part.
   */
  private int splitIndex = 0;
  private RendererLabel[] parts;
  private Color unselectedForeground;
  /**
   * Shared borders for depth 0 and 1 in left-to-right orientation; deeper levels get a new border
   * on each call.
   */
  private Border[] leftBorders = { BorderFactory.createEmptyBorder(1, 1, 1, 1), 
    BorderFactory.createEmptyBorder(1, 16, 1, 1) };
  
  /**
   * Mirror of leftBorders for right-to-left orientation, with the indent on the right side.
   */
  private Border[] rightBorders = { BorderFactory.createEmptyBorder(1, 1, 1, 1), 
    BorderFactory.createEmptyBorder(1, 1, 1, 16) };
  private JList list;
  
  /**
   * When fieldWidths is given, it needs at least parts - 1 entries, since the last part has no
   * width entry.
   */
  public CompoundCellRenderer(int parts, int[] fieldWidths) {
    super(false, false);
    initComponents(parts, fieldWidths);
    buildLayout();
  }
  
  /**
   * The first part is splitIndex characters wide and the second fills the rest; the String branch
   * of getListCellRendererComponent writes only these two parts.
   */
  public CompoundCellRenderer(int splitIndex) {
    super(false, false);
    this.splitIndex = splitIndex;
    this.parts = new RendererLabel[2];
    this.parts[0] = new RendererLabel(this, splitIndex);
    this.parts[1] = new RendererLabel(this, -1);
    
    this.parts[0].setBorder(this.leftBorders[0]);
    this.parts[1].setBorder(this.leftBorders[0]);
    buildLayout();
  }
  
  private void initComponents(int parts, int[] fieldWidths)
  {
    this.parts = new RendererLabel[parts];
    // The last index is left out on purpose; for example, parts 3 with widths {10, 5} gives
    // columns 10, 5 and then -1 for the last part.
    for (int i = 0; i < this.parts.length - 1; i++) {
      if (fieldWidths == null) {
        this.parts[i] = new RendererLabel(this);
      } else
        this.parts[i] = new RendererLabel(this, fieldWidths[i]);
    }
    // the last part takes the remaining width
    this.parts[(this.parts.length - 1)] = new RendererLabel(this, -1);
  }
  
  private void buildLayout() {
    // Taken before any restyling; the right-hand part of an unselected String value goes back to
    // this colour.
    this.unselectedForeground = this.parts[0].getForeground();
    // LINE_AXIS follows the component orientation.
    setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
    for (RendererLabel part : this.parts) {
      add(part);
    }
  }
  
  public JList getList() {
    return this.list;
  }
  
  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    this.list = list;
    String leftText;
    Border border;
    // Only the text is cleared, so colours, icons and borders from the previous row stay on the
    // parts.
    if (value == null) {
      for (RendererLabel part : this.parts) {
        part.setText("");
      }
    } else if ((value instanceof ListItem[])) {
      ListItem[] fields = (ListItem[])value;
      // The array must not be longer than the parts array, or indexing parts[i] throws; surplus
      // parts keep their previous state.
      for (int i = 0; i < fields.length; i++) {
        Color fg = fields[i].getForeground();
        // The first field decides shading for the whole row, and index -1, which a combo box uses
        // for its display area, is never shaded.
        if ((isSelected) && (index >= 0) && (fields[0].isShowSelection())) {
          if (fg == null) fg = list.getSelectionForeground();
          this.parts[i].setOpaque(true);
          this.parts[i].setBackground(list.getSelectionBackground());
        } else {
          if (fg == null) fg = list.getForeground();
          Color bg = fields[i].getBackground();
          // A part is opaque only when its field has a background, so a null background lets the
          // list show through.
          this.parts[i].setOpaque(bg != null);
          this.parts[i].setBackground(bg);
        }
        this.parts[i].setIcon(fields[i].getIcon());
        this.parts[i].setForeground(fg);
        this.parts[i].setFont(fields[i].getFont() != null ? fields[i].getFont() : list.getFont());
        this.parts[i].setText(fields[i].toString());
        int depth = 0;
        // Indentation is applied only to real rows, so the index -1 display area is drawn
        // unindented.
        if (index >= 0) {
          depth = fields[i].getIndent();
        }
        if (getComponentOrientation().isLeftToRight()) {
          // For example, depth 2 in left-to-right orientation builds a border with a 32-pixel left
          // inset.
          border = depth < this.leftBorders.length ? this.leftBorders[depth] : 
            BorderFactory.createEmptyBorder(1, 16 * depth, 1, 1);
        } else {
          border = depth < this.rightBorders.length ? this.rightBorders[depth] : 
            BorderFactory.createEmptyBorder(1, 1, 1, 16 * depth);
        }
        this.parts[i].setBorder(border);
      }
      
    } else {
      // Any value that is neither null nor a ListItem array is cast to String, so other types
      // throw ClassCastException.
      if (isSelected) {
        this.parts[0].setOpaque(true);
        this.parts[0].setForeground(list.getSelectionForeground());
        this.parts[0].setBackground(list.getSelectionBackground());
        this.parts[1].setOpaque(true);
        this.parts[1].setForeground(list.getSelectionForeground());
        this.parts[1].setBackground(list.getSelectionBackground());
      } else {
        this.parts[0].setOpaque(false);
        this.parts[0].setForeground(list.getForeground());
        this.parts[1].setOpaque(false);
        this.parts[1].setForeground(this.unselectedForeground);
      }
      int index1 = this.splitIndex;
      // Clamps the cut point; for example, splitIndex 5 and "abc" give left "abc" and right "".
      if (index1 > ((String)value).length()) {
        index1 = ((String)value).length();
      }
      leftText = ((String)value).substring(0, index1);
      this.parts[0].setFont(list.getFont());
      this.parts[0].setText(leftText);
      String rightText = ((String)value).substring(index1);
      this.parts[1].setFont(list.getFont());
      this.parts[1].setText(rightText);
    }
    return this;
  }
  
  @Override
  public void setBounds(int x, int y, int width, int height) {
    super.setBounds(x, y, width, height);
    // Lays the parts out again at the new size right away, because the renderer is painted
    // straight after the list sizes it.
    validate();
  }
}
