/*
 * Tree-table node holding its depth, its position within its branch, a child list and an expanded
 * flag that starts false; it passes the label and optional root to ParentNode and returns itself
 * as its child-node view.
 */
package app.preferences;

import com.dorritix.h.treetable.ChildNode;
import com.dorritix.h.treetable.ParentNode;

import java.util.ArrayList;

public class TreeNode2 extends ParentNode
        implements ChildNode {
    public int depth;
    public int position;
    public ArrayList children;
    public boolean expanded;

    public TreeNode2(int depth, String label, int branchIndex) {
        this(depth, label, branchIndex, null);
    }

    public TreeNode2(int depth, String label, int branchIndex, ParentNode root) {
        super(label, root);
        this.depth = depth;
        this.position = branchIndex;
        this.expanded = false;
    }

    public Object asNode() {
        return this;
    }
}
