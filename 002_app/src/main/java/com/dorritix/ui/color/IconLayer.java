package com.dorritix.ui.color;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Places IconButtons inside a text field: slot 0 at the leading end, slot 1 at the trailing end.
 * The field's border gets room for them, so the text does not run under an icon.
 */
public class IconLayer implements LayoutManager {

  private static final int GAP = 2;

  private final JTextField field;
  private final Border originalBorder;
  /**
   * At most one icon per slot: 0 leading, 1 trailing. slot must be 0 or 1.
   */
  private final IconButton[] slots = new IconButton[2];

  public IconLayer(JTextField field) {
    this.field = field;
    // The border from before any icon. Each addIcon builds on this one, so room is never added
    // twice.
    this.originalBorder = field.getBorder();
    field.setLayout(this);
  }

  public void addIcon(IconButton icon, int slot) {
    // An icon being replaced is removed from the field first.
    if (slots[slot] != null) {
      field.remove(slots[slot]);
    }
    slots[slot] = icon;
    field.add(icon);
    Dimension lead = slots[0] != null ? slots[0].getPreferredSize() : new Dimension();
    Dimension trail = slots[1] != null ? slots[1].getPreferredSize() : new Dimension();
    boolean ltr = field.getComponentOrientation().isLeftToRight();
    // Leading means left in left-to-right order and right otherwise, so the two sides swap here.
    int left = (ltr ? lead.width : trail.width);
    int right = (ltr ? trail.width : lead.width);
    // Room is the icon width plus GAP, and none for an empty slot. For example, a 16 pixel leading
    // icon gives a left inset of 18.
    Border room = BorderFactory.createEmptyBorder(0, left > 0 ? left + GAP : 0, 0,
        right > 0 ? right + GAP : 0);
    // The original border stays on the outside, with the room inside it.
    field.setBorder(originalBorder != null ? BorderFactory.createCompoundBorder(originalBorder, room)
        : room);
    field.revalidate();
    field.repaint();
  }

  /**
   * Another name of addIcon.
   */
  public void addButton(IconButton icon, int slot) {
    addIcon(icon, slot);
  }

  /**
   * Position of the icon within the slot (a slot holds one icon), or -1 when it is not there.
   */
  public int indexOfIcon(IconButton icon, int slot) {
    return slots[slot] == icon ? 0 : -1;
  }

  /**
   * Puts the icon into the slot in place of the one there (a slot holds one icon, at index 0).
   */
  public void insertIcon(IconButton icon, int slot, int index) {
    addIcon(icon, slot);
  }

  public void addLayoutComponent(String name, Component comp) {
  }

  public void removeLayoutComponent(Component comp) {
  }

  public Dimension preferredLayoutSize(Container parent) {
    return parent.getSize();
  }

  public Dimension minimumLayoutSize(Container parent) {
    return new Dimension();
  }

  public void layoutContainer(Container parent) {
    Insets outer = originalBorder != null ? originalBorder.getBorderInsets(field) : new Insets(0, 0, 0, 0);
    boolean ltr = field.getComponentOrientation().isLeftToRight();
    for (int slot = 0; slot < slots.length; slot++) {
      IconButton icon = slots[slot];
      if (icon == null) {
        continue;
      }
      Dimension d = icon.getPreferredSize();
      boolean atLeft = (slot == 0) == ltr;
      // Half of GAP sits between the icon and the original border. For example, with a left inset
      // of 3, a leading icon starts at x 4.
      int x = atLeft ? outer.left + GAP / 2 : field.getWidth() - outer.right - d.width - GAP / 2;
      // The icon is centred vertically in the field's height.
      int y = (field.getHeight() - d.height) / 2;
      icon.setBounds(x, y, d.width, d.height);
    }
  }
}
