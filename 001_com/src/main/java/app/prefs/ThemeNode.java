/*
 * Row value for a tree table holding display text plus order, depth, hidden and selected flags and
 * a child list, which is left null by the constructors. getNodeObject returns the node itself.
 */
package app.prefs;

import java.util.ArrayList;

import com.dorritix.table.model.ChildTreeNode;
import com.dorritix.table.model.CustomCellValue;

public class ThemeNode extends CustomCellValue implements ChildTreeNode {
  public int order;
  public int depth;
  public boolean hidden;
  public ArrayList subItems;
  public boolean selected;
  
  public ThemeNode(int order, String text, int depth) {
      this(order, text, depth, null);
  }

  public ThemeNode(int order, String text, int depth, CustomCellValue cni) {
      super(text, cni);
      this.order = order;
      this.depth = depth;
      selected = false;
  }

  @Override
  public Object getNodeObject() {
    return this;
  }
  
}
