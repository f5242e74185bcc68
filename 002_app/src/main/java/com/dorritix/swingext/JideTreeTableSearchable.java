/*
 * Searches a tree table by walking its node model in depth-first pre-order rather than scanning
 * visible rows, so nodes inside collapsed branches are still reached. nextNode and previousNode
 * step through that order using parent links, and firstNode and lastNode give its ends depending
 * on root visibility. Each find method takes a start node from the cursor or selection row through
 * the RowModel and tests nodes with matchesNode. On a hit it expands the tree so the node has a
 * row and returns that row.
 */
package com.dorritix.swingext;

import com.dorritix.h.treetable.ChildNode;
import com.dorritix.ui.treetable.JideTreeTable;
import com.dorritix.h.treetable.ParentNode;
import com.dorritix.h.treetable.RowModel;
import com.dorritix.h.treetable.TreeTableModel;

import javax.swing.tree.TreePath;

public class JideTreeTableSearchable extends JideTableSearchable {
    /**
     * Same component given to the superclass, kept with its tree-table type so the tree and its
     * model can be reached.
     */
    JideTreeTable table;

    public JideTreeTableSearchable(JideTreeTable jTreeTable) {
        super(jTreeTable);
        this.table = jTreeTable;
    }

    /**
     * Pre-order successor: a ParentNode with children yields its first child; otherwise it climbs
     * while the node is its parent's last child and returns the next sibling. Example: with root
     * holding A(a1, a2) and B, a2 climbs to A, which is not last, so B is returned; after B the
     * root has no parent, giving null.
     */
    private Object nextNode(Object next) {
        ParentNode parNode = null;
        if (next instanceof ParentNode) {
            if (((ParentNode) next).getChildren().size() > 0) {
                return ((ParentNode) next).getChild(0);
            }
            parNode = ((ParentNode) next).getParent();
        }
        else if (next instanceof ChildNode) {
            parNode = ((ChildNode) next).getParent();
        }

        if (parNode==null) return null;
        while (parNode.indexOf(next) == parNode.getChildren().size() - 1) {
            next = parNode;
            parNode = parNode.getParent();
            if (parNode==null) return null;
        }
        return parNode.getChild(parNode.indexOf(next)+1);
    }

    /**
     * Pre-order predecessor: a first child yields its parent, any other node the deepest last
     * descendant of its previous sibling. Example: in root holding A(a1, a2) and B, B gives a2 and
     * a1 gives A.
     */
    private Object previousNode(Object previous) {
        ParentNode parNode = null;
        if (previous instanceof ParentNode) {
            parNode = ((ParentNode) previous).getParent();
        }
        else if (previous instanceof ChildNode) {
            parNode = ((ChildNode) previous).getParent();
        }

        if (parNode==null) return null;
        if (parNode.indexOf(previous) == 0) return parNode;
        Object ret = parNode.getChild(parNode.indexOf(previous)-1);
        while (ret instanceof ParentNode) {
            int sz=((ParentNode) ret).getChildren().size();
            if (sz==0) break;
            ret = ((ParentNode) ret).getChild(sz-1);
        }

        return ret;
    }

    /**
     * The root when it is shown, otherwise its first child, or null for a hidden childless root;
     * the model root must be a ParentNode.
     */
    private Object firstNode() {
        if (table.getTree().isRootVisible()) return table.getTree().getModel().getRoot();
        //first child of root:
        ParentNode rootNode = (ParentNode) table.getTree().getModel().getRoot();
        if (rootNode.getChildren().isEmpty()) return null;
        return rootNode.getChild(0);
    }

    /**
     * Recurses through last children; null starts at the model root. A childless node is the
     * answer, except a hidden root, which has no row and gives null.
     */
    private Object lastNode(ParentNode node) {
        ParentNode rootNode = (ParentNode) table.getTree().getModel().getRoot();
        if (node==null) node=rootNode;
        if (node.getChildren().isEmpty()) {
            if (!table.getTree().isRootVisible()) {
                if (node==rootNode) return null;
            }
            return node;
        }

        if (node.getChild(node.getChildren().size()-1) instanceof ParentNode) {
            return lastNode((ParentNode) node.getChild(node.getChildren().size()-1));
        }

        return node.getChild(node.getChildren().size()-1);
    }

    /**
     * Expanding a leaf path has no effect in JTree, so a leaf gets its parent expanded instead.
     * expandPath also makes ancestors viewable, letting getRowForPath find the row.
     */
    private int expandAndGetRow(Object nodeAt) {
        TreeTableModel model =(TreeTableModel)table.getTree().getModel();
        Object[] ret = model.getPathTo(nodeAt,0);
        TreePath path = new TreePath(ret);

        if (!table.getTree().isExpanded(path)) {
            if (model.isLeaf(path.getLastPathComponent())) {
                table.getTree().expandPath(path.getParentPath());
            } else {
                table.getTree().expandPath(path);
            }
        }

        return table.getTree().getRowForPath(path);
    }

    /**
     * On an empty table the result is -1 for non-empty text and 0 for empty text.
     */
    @Override
    public int findFirst(String searchingText) {
        String textToFind = isCaseSensitive() ? searchingText : searchingText.toLowerCase();
        if (table.getRowCount() == 0)
            return ((searchingText.length() > 0) ? -1 : 0);
        Object firstNode=firstNode();
        for (Object node = firstNode; node!=null; node=nextNode(node)) {
            if (matchesNode(node, textToFind)) {
                return expandAndGetRow(node);
            }
        }

        return -1;
    }

    @Override
    public int findLast(String searchingText) {
        String textToFind = isCaseSensitive() ? searchingText : searchingText.toLowerCase();
        if (table.getRowCount() == 0)
            return ((searchingText.length() > 0) ? -1 : 0);
        for (Object node = lastNode(null); node!=null; node=previousNode(node)) {
            if (matchesNode(node, textToFind)) {
                return expandAndGetRow(node);
            }
        }

        return -1;
    }

    /**
     * Starts after the cursor row, or the selected row when the cursor is -1. With repeats on it
     * wraps from the first node up to the current one. If nothing else matched, the current row is
     * returned when its own node matches, so a lone match keeps its place.
     */
    @Override
    public int findNext(String searchingText) {
        String textToFind = isCaseSensitive() ? searchingText : searchingText.toLowerCase();
        if (table.getRowCount() == 0)
            return ((searchingText.length() > 0) ? -1 : 0);
        int row = getCursor() != -1 ? getCursor() : getSelectedIndex();
        Object firstNode=((RowModel)table.getModel()).getNodeAt(row);
        Object curNode = firstNode;
        if (curNode==null) return ((searchingText.length() > 0) ? -1 : 0);

        for (Object node = nextNode(curNode); node!=null; node=nextNode(node)) {
            if (matchesNode(node, textToFind)) {
                return expandAndGetRow(node);
            }
        }

        if (isRepeats()) {
            for (Object node = firstNode(); node!=null; node=nextNode(node)) {
                if (node==curNode) break;
                if (matchesNode(node, textToFind)) {
                    return expandAndGetRow(node);
                }
            }
        }

        return row==-1?-1:(matchesNode(firstNode, textToFind) ? row : -1);
    }

    /**
     * Backward counterpart of findNext, wrapping from lastNode.
     */
    @Override
    public int findPrevious(String searchingText) {
        String textToFind = isCaseSensitive() ? searchingText : searchingText.toLowerCase();
        if (table.getRowCount() == 0)
            return ((searchingText.length() > 0) ? -1 : 0);
        int row = getCursor() != -1 ? getCursor() : getSelectedIndex();
        Object firstNode=((RowModel)table.getModel()).getNodeAt(row);
        Object curNode = firstNode;
        if (curNode==null) return ((searchingText.length() > 0) ? -1 : 0);

        for (Object node = previousNode(curNode); node!=null; node=previousNode(node)) {
            if (matchesNode(node, textToFind)) {
                return expandAndGetRow(node);
            }
        }

        if (isRepeats()) {
            for (Object node = lastNode(null); node!=null; node=previousNode(node)) {
                if (node==curNode) break;
                if (matchesNode(node, textToFind)) {
                    return expandAndGetRow(node);
                }
            }
        }

        return row==-1?-1:(matchesNode(firstNode, textToFind) ? row : -1);
    }

    /**
     * Unlike findNext, the current node is tested too and the scan always wraps, whatever
     * isRepeats says. It and reverseFindFromCursor hand off to each other by the reverse flag, so
     * each call runs one direction.
     */
    @Override
    public int findFromCursor(String searchingText) {
        if (isReverseOrder()) return reverseFindFromCursor(searchingText);

        _component.repaint();
        String textToFind = isCaseSensitive() ? searchingText : searchingText.toLowerCase();

        int row = (getCursor() != -1 ? getCursor() : getSelectedIndex());
        // With neither cursor nor selection the search starts at row 0.
        if (row < 0) row = 0;

        // Here an empty table gives -1 even for empty text.
        if (table.getRowCount() == 0) return -1;
        Object firstNode=((RowModel)table.getModel()).getNodeAt(row);
        Object curNode = firstNode;
        if (firstNode==null) return -1;

        for (Object node = firstNode; node!=null; node=nextNode(node)) {
            if (matchesNode(node, textToFind)) {
                return expandAndGetRow(node);
            }
        }

        // Wraps from the first node, stopping before the start node already tested above.
        for (Object node = firstNode(); node!=null; node=nextNode(node)) {
            if (node==curNode) break;
            if (matchesNode(node, textToFind)) {
                return expandAndGetRow(node);
            }
        }

        return -1;
    }

    @Override
    public int reverseFindFromCursor(String searchingText) {
        if (!isReverseOrder()) return findFromCursor(searchingText);

        _component.repaint();
        String textToFind = isCaseSensitive() ? searchingText : searchingText.toLowerCase();

        int row = (getCursor() != -1 ? getCursor() : getSelectedIndex());
        if (row < 0) row = 0;

        if (table.getRowCount() == 0) return -1;
        Object firstNode=((RowModel)table.getModel()).getNodeAt(row);
        Object curNode = firstNode;
        if (firstNode==null) return -1;

        for (Object node = firstNode; node!=null; node=previousNode(node)) {
            if (matchesNode(node, textToFind)) return expandAndGetRow(node);
        }

        for (Object node = lastNode(null); node!=null; node=previousNode(node)) {
            if (node==curNode) break;
            if (matchesNode(node, textToFind)) return expandAndGetRow(node);
        }

        return -1;
    }

    /**
     * Matches when the model, if it implements RowSearchableInterface, accepts the node with
     * column -1, or when any shown column's value passes the inherited compare. The text gets a
     * leading asterisk for both checks; view columns are converted to model indices because
     * columns may be reordered.
     */
    private boolean matchesNode(Object nodeAt, String textToFind1) {
        String textToFind = "*"+textToFind1;
        TreeTableModel model = (TreeTableModel)table.getTree().getModel();
        if (model instanceof RowSearchableInterface) {
            if (((RowSearchableInterface)model).matchRow(-1, nodeAt, textToFind, this)) return true;
        }

        for (int i=0; i<table.getColumnCount(); i++) {
            Object val = model.getValueFor(nodeAt, table.convertColumnIndexToModel(i));
            if (compare(val, textToFind)) return true;
        }
        return false;
    }
}
