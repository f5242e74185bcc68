package com.dorritix.ui.color;

import com.dorritix.h.renderer.CheckBoxListCellRenderer;
import com.dorritix.h.renderer.SelectableItem;
import com.dorritix.richtext.EditableList;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

/**
 * A list of SelectableItems drawn with check boxes: a click on an item's check box toggles it,
 * the popup trigger shows the popup menu.
 */
public class CheckList extends EditableList {

  private final CheckBoxListCellRenderer renderer;
  private JPopupMenu popupMenu;

  public CheckList(boolean opaque) {
    super();
    renderer = new CheckBoxListCellRenderer(opaque, false);
    setCellRenderer(renderer);
    addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        // A press that opens the popup does not also toggle an item.
        if (showPopup(e)) {
          return;
        }
        if (SwingUtilities.isLeftMouseButton(e) && isEnabled() && isOnCheckBox(e.getPoint())) {
          // isOnCheckBox has already ruled out -1 and points past the last cell.
          Object value = getModel().getElementAt(locationToIndex(e.getPoint()));
          // Mixed items stay as they are; only items that are plainly selected or unselected
          // toggle.
          if (value instanceof SelectableItem && !((SelectableItem) value).isMixed()) {
            ((SelectableItem) value).toggleSelected();
            repaint();
          }
        }
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        // Some platforms send the popup trigger on press and others on release, so both are
        // checked.
        showPopup(e);
      }
    });
  }

  private boolean showPopup(MouseEvent e) {
    if (popupMenu == null || !e.isPopupTrigger()) {
      return false;
    }
    popupMenu.show(this, e.getX(), e.getY());
    return true;
  }

  public void setPopupMenu(JPopupMenu menu) {
    popupMenu = menu;
  }

  /**
   * Whether the point lies on the check box of the item under it.
   */
  public boolean isOnCheckBox(Point p) {
    int index = locationToIndex(p);
    if (index < 0) {
      return false;
    }
    Rectangle cell = getCellBounds(index, index);
    // locationToIndex gives the nearest cell even below the last item, so the point is checked
    // against that cell's bounds.
    if (cell == null || !cell.contains(p)) {
      return false;
    }
    int width = renderer.checkBoxWidth();
    // The box sits at the leading edge. For example, with cell x 0, width 200 and a box 20 wide,
    // left-to-right hits x below 20 and right-to-left hits x from 180 up.
    return getComponentOrientation().isLeftToRight() ? p.x < cell.x + width
        : p.x >= cell.x + cell.width - width;
  }

  public SelectableItem[] getCheckedItems() {
    List<SelectableItem> checked = new ArrayList<SelectableItem>();
    ListModel model = getModel();
    for (int i = 0; i < model.getSize(); i++) {
      Object value = model.getElementAt(i);
      if (value instanceof SelectableItem && ((SelectableItem) value).isSelected()) {
        checked.add((SelectableItem) value);
      }
    }
    // Items come in list order; the array is empty when none are checked.
    return checked.toArray(new SelectableItem[checked.size()]);
  }

  public void setRendererOption(boolean opaque) {
    renderer.setOpaque(opaque);
  }

  /**
   * Whether items follow the list's enabled state.
   */
  public void setRendererFlag(boolean followListEnabled) {
    renderer.setFollowListEnabled(followListEnabled);
  }
}
