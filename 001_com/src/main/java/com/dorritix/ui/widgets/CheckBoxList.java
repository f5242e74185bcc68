package com.dorritix.ui.widgets;

import com.dorritix.columns.model.CheckListCellRenderer;
import com.dorritix.columns.model.SelectableItem;
import com.dorritix.ui.ColumnJList;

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
 * The 001 check box list: SelectableItems drawn by a CheckListCellRenderer; when checkable, a
 * click on an item's check box toggles it; the popup trigger shows the popup menu.
 */
public class CheckBoxList extends ColumnJList {

  private final boolean opaque;
  private CheckListCellRenderer renderer;
  private JPopupMenu popupMenu;
  private boolean checkable = true;
  private boolean checkBoxOnly = true;

  public CheckBoxList(boolean opaque) {
    super();
    this.opaque = opaque;
    addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        // A popup trigger never toggles an item. Where the trigger comes on press, the event ends
        // here.
        if (showPopup(e)) {
          return;
        }
        if (checkable && SwingUtilities.isLeftMouseButton(e) && isEnabled()
            && (checkBoxOnly ? isOverCheckBox(e.getPoint()) : isOverRow(e.getPoint()))) {
          Object value = getModel().getElementAt(locationToIndex(e.getPoint()));
          // Items that report isMixed are left as they are by a click.
          if (value instanceof SelectableItem && !((SelectableItem) value).isMixed()) {
            ((SelectableItem) value).toggle();
            repaint();
            boolean checked = ((SelectableItem) value).isSelected();
            // The old and new values always differ, so the property change is always delivered.
            firePropertyChange("CheckActionEvent", !checked, checked);
          }
        }
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        // Some platforms give the popup trigger on release rather than press, so both events are
        // checked.
        showPopup(e);
      }
    });
  }

  /**
   * The renderer is made once the list (and a subclass's own fields) are set up.
   */
  protected CheckListCellRenderer createRenderer() {
    return new CheckListCellRenderer(opaque, false);
  }

  /**
   * Made lazily so that createRenderer runs after construction, when a subclass's own fields are
   * set. Both addNotify and the first hit test create it.
   */
  private CheckListCellRenderer getCheckRenderer() {
    if (renderer == null) {
      renderer = createRenderer();
      setCellRenderer(renderer);
    }
    return renderer;
  }

  @Override
  public void addNotify() {
    // The renderer must be in place before the list is first shown and laid out.
    getCheckRenderer();
    super.addNotify();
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

  public void setCheckable(boolean checkable) {
    this.checkable = checkable;
  }

  /**
   * Whether only a click on the check box toggles an item (true, the default) or a click anywhere
   * on its row.
   */
  public void setCheckBoxOnly(boolean checkBoxOnly) {
    this.checkBoxOnly = checkBoxOnly;
  }

  private boolean isOverRow(Point p) {
    // locationToIndex gives the nearest row even below the last one, so the point is also checked
    // against the cell bounds.
    int index = locationToIndex(p);
    Rectangle cell = index < 0 ? null : getCellBounds(index, index);
    return cell != null && cell.contains(p);
  }

  public boolean isOverCheckBox(Point p) {
    int index = locationToIndex(p);
    if (index < 0) {
      return false;
    }
    Rectangle cell = getCellBounds(index, index);
    if (cell == null || !cell.contains(p)) {
      return false;
    }
    int width = getCheckRenderer().getCheckBoxWidth();
    // Right-to-left lists have the check box at the cell's right end. For example, with cell x 0,
    // width 200 and box width 20, a left-to-right hit is x < 20 and a right-to-left hit is x >=
    // 180.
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
    // The result is an empty array when nothing is checked, never null.
    return checked.toArray(new SelectableItem[checked.size()]);
  }

  protected String getItemToolTip(int index, Object item) {
    return item != null ? item.toString() : null;
  }

  public void setRendererOpaque(boolean rendererOpaque) {
    getCheckRenderer().setOpaque(rendererOpaque);
  }

  public void setRendererBorderVisible(boolean visible) {
    if (!visible) {
      getCheckRenderer().setBorder(null);
    }
  }
}
