/*
 * Searches a tree table by walking its tree nodes in depth-first pre-order instead of scanning
 * table rows, so nodes inside collapsed branches can be found too. nextNode and previousNode give
 * the pre-order neighbours, firstNode and lastNode give the two ends of the walk, and matchesNode
 * tests one node against the search text. Every find method lower-cases the text when the search
 * ignores case, walks the nodes, and on a hit calls rowForNode, which turns the node into a
 * visible row and returns its index. The cursor-based methods start from the node at the cursor
 * row, or at the selected row when no cursor is set, and can wrap round to the other end of the
 * tree.
 */
package com.dorritix.swingext;

import com.dorritix.h.treetable.JideTreeTable;
import com.dorritix.table.model.ChildTreeNode;
import com.dorritix.table.model.CustomCellValue;
import com.dorritix.table.model.TreeColumnModel;
import com.dorritix.table.model.TreeRowModel;

import javax.swing.tree.TreePath;

public class JideTreeTableSearchable extends JideTableSearchable {

    /**
     * The same component given to the superclass, kept with its tree-table type so the tree and
     * its model can be reached.
     */
    JideTreeTable treeTable;
    
    public JideTreeTableSearchable(JideTreeTable table) {
        super(table);
        treeTable = table;
    }
    
    /**
     * Returns the pre-order successor: the first child when the node has children, otherwise the
     * next sibling of the nearest node on the way up that is not a last child. Returns null past
     * the last node, for a root without children, and for any node that is neither a
     * CustomCellValue nor a ChildTreeNode.
     */
    private Object nextNode(Object node) {
        CustomCellValue parent = null;
        if (node instanceof CustomCellValue) {
            if (((CustomCellValue) node).getChildren().size() > 0)
                return ((CustomCellValue) node).getChild(0);
            parent = ((CustomCellValue) node).getParent();
        }
        else if (node instanceof ChildTreeNode) { 
            parent = ((ChildTreeNode) node).getParent();
        }
        
        if (parent == null)
            return null;
        
        // Climbs while the node is its parent's last child; for a last child whose parent is also
        // a last child, the loop moves up two levels and yields the grandparent's next sibling,
        // and reaching the root this way ends the walk with null.
        while (parent.indexOf(node) == parent.getChildren().size() - 1) {
            node = parent;
            parent = parent.getParent();
            if (parent == null)
                return null;
        }
        return parent.getChild(parent.indexOf(node) + 1);
    }
    
    /**
     * Returns the pre-order predecessor: the parent when the node is a first child, otherwise the
     * deepest last descendant of the previous sibling. The root and nodes of other types yield
     * null.
     */
    private Object previousNode(Object node) {
        CustomCellValue parent = null;
        if (node instanceof CustomCellValue) {
            parent = ((CustomCellValue) node).getParent();
        }
        else if (node instanceof ChildTreeNode) { 
            parent = ((ChildTreeNode) node).getParent();
        }
        
        if (parent == null) {
            return null;
        }

        if (parent.indexOf(node) == 0) {
            return parent;
        }

        Object result = parent.getChild(parent.indexOf(node) - 1);
        int childrenCount = 0;
        // Descends through last children until it reaches a node that has no children or is not a
        // CustomCellValue; the assignment inside the condition keeps the child count for the index
        // of the last child.
        while (result instanceof CustomCellValue && 
                (childrenCount = ((CustomCellValue) result).getChildren().size()) != 0) {
            result = ((CustomCellValue) result).getChild(childrenCount - 1);
        }
        return result;
    }
    
    /**
     * When the root is hidden the walk starts at its first child, and a hidden root with no
     * children leaves nothing to search, giving null.
     */
    private Object firstNode() {
        if (treeTable.getTree().isRootVisible())
            return treeTable.getTree().getModel().getRoot();
        CustomCellValue parent = (CustomCellValue) treeTable.getTree().getModel().getRoot();
        return parent.getChildren().isEmpty() ? null : parent.getChild(0);
    }
    
    /**
     * Follows last children down from the given node, or from the root when null is passed, and
     * returns the deepest last node; a last child that is not a CustomCellValue ends the descent.
     * A hidden root with no children gives null.
     */
    private Object lastNode(CustomCellValue last) {
        CustomCellValue parent = (CustomCellValue) treeTable.getTree().getModel().getRoot();
        if (last == null) {
            last = parent;
        }
        if (last.getChildren().isEmpty()) {
            return treeTable.getTree().isRootVisible() || last != parent ? last : null;
        }
        if (last.getChild(last.getChildren().size() - 1) instanceof CustomCellValue)
            return lastNode((CustomCellValue)last.getChild(last.getChildren().size() - 1));
        else return last.getChild(last.getChildren().size() - 1);
    }
    
    // Expands the node's path so that it has a visible row, then returns that row
    private int rowForNode(Object node) {
        TreeColumnModel tm = (TreeColumnModel) treeTable.getTree().getModel();
        Object[] objectsPath = tm.getPathToRoot(node, 0);
        TreePath path = new TreePath(objectsPath);
        if (!treeTable.getTree().isExpanded(path)) {
            // A leaf cannot be expanded, so its parent path is expanded to show it; for a branch,
            // expanding its own path also expands its ancestors, which makes the branch itself
            // visible.
            if (tm.isLeaf(path.getLastPathComponent())) {
                treeTable.getTree().expandPath(path.getParentPath());
            }
            else {
                treeTable.getTree().expandPath(path);
            }
        }
        // If the path still has no visible row, JTree returns -1 here.
        return treeTable.getTree().getRowForPath(path);
    }

    
    @Override
    public int findFirst(String searchingText) {
        // When the search ignores case only the text is lower-cased here; matchesNode then adds an
        // asterisk in front before handing it to compare and matchRow.
        String str = isCaseSensitive() ? searchingText : searchingText.toLowerCase();
        // An empty table gives 0 for empty text and -1 otherwise, the same convention the other
        // find methods use.
        if(JideTreeTableSearchable.this.treeTable.getRowCount() == 0) {
            return searchingText.length() > 0 ? -1 : 0;
        }

        Object rootNode = firstNode();
        while (rootNode != null) {
            if (matchesNode(rootNode, str))
                return rowForNode(rootNode);
            rootNode = nextNode(rootNode);
        }
        return -1;
    }

    
    @Override
    public int findLast(String searchingText) {
        String str = isCaseSensitive() ? searchingText : searchingText.toLowerCase();
        if(JideTreeTableSearchable.this.treeTable.getRowCount() == 0) {
            return searchingText.length() > 0 ? -1 : 0;
        }

        // lastNode(null) starts from the deepest last node of the whole tree, and previousNode
        // walks back towards the first.
        Object rootNode = lastNode(null);
        while (rootNode != null) {
            if (matchesNode(rootNode, str))
                return rowForNode(rootNode);
            rootNode = previousNode(rootNode);
        }
        return -1;
    }

    
    @Override
    public int findNext(String searchingText) {
        String str = isCaseSensitive() ? searchingText : searchingText.toLowerCase();
        Object rootNode, rootNodeInitial;
        if(treeTable.getRowCount() == 0) {
            return searchingText.length() > 0 ? -1 : 0;
        }

        // The start row is the cursor when one is set (not -1), otherwise the selected row.
        int n = getCursor() != -1 ? getCursor() : getSelectedIndex();
        rootNode = ((TreeRowModel) treeTable.getModel()).getNodeAt(n);
        rootNodeInitial = rootNode;
        // With no node at the start row the result is 0 for empty text and -1 otherwise.
        if (rootNode == null) {
            return searchingText.length() > 0 ? -1 : 0;
        }
        // The start node itself is skipped here; it is only checked at the end, after every other
        // node.
        rootNode = nextNode(rootNode);
        while (rootNode != null) {
            if (matchesNode(rootNode, str))
                return rowForNode(rootNode);
            rootNode = nextNode(rootNode);
        }
        // When repeating, the search wraps to the first node and stops on reaching the start node,
        // compared by identity, so no node is visited twice.
        if (isRepeats()) {
            rootNode = firstNode();
            while (rootNode != null && rootNode != rootNodeInitial) {
                if (matchesNode(rootNode, str))
                    return rowForNode(rootNode);
                rootNode = nextNode(rootNode);
            }
        }

        // If nothing else matched, the start row itself is returned when its node matches, so a
        // lone match keeps the current position; for n = 4 and a matching start node the result is
        // 4.
        return n == -1 ? -1 : matchesNode(rootNodeInitial, str) ? n : -1;
    }

    
    @Override
    public int findPrevious(String searchingText) {
        String str = isCaseSensitive() ? searchingText : searchingText.toLowerCase();
        Object rootNode, rootNodeInitial;
        if(treeTable.getRowCount() == 0) {
            return searchingText.length() > 0 ? -1 : 0;
        }

        int n = getCursor() != -1 ? getCursor() : getSelectedIndex();
        rootNode = ((TreeRowModel) treeTable.getModel()).getNodeAt(n);
        rootNodeInitial = rootNode;
        if (rootNode == null) {
            return searchingText.length() > 0 ? -1 : 0;
        }
        // Mirror of findNext: steps backwards from the start node, and when repeating wraps to
        // lastNode(null) and walks back to the start node.
        rootNode = previousNode(rootNode);
        while (rootNode != null) {
            if (matchesNode(rootNode, str))
                return rowForNode(rootNode);
            rootNode = previousNode(rootNode);
        }
        if (isRepeats()) {
            rootNode = lastNode(null);
            while (rootNode != null && rootNode != rootNodeInitial) {
                if (matchesNode(rootNode, str))
                    return rowForNode(rootNode);
                rootNode = previousNode(rootNode);
            }
        }

        return n == -1 ? -1 : matchesNode(rootNodeInitial, str) ? n : -1;
    }

    
    @Override
    public int findFromCursor(String searchingText) {
        // findFromCursor and reverseFindFromCursor hand off to each other on the reverse-order
        // flag, which each tests in the opposite sense, so at most one hand-off happens.
        if (isReverseOrder())
            return reverseFindFromCursor(searchingText);
        else {
            _component.repaint();
            String str = isCaseSensitive() ? searchingText : searchingText.toLowerCase();
            Object rootNode, rootNodeInitial;
            // Unlike findNext, a missing cursor and selection clamp to row 0, and the walk below
            // starts with the start node itself.
            int n = getCursor() != -1 ? getCursor() : getSelectedIndex();
            if (n < 0)
                n = 0;
            if(treeTable.getRowCount() == 0)
                return -1;

            rootNode = ((TreeRowModel) treeTable.getModel()).getNodeAt(n);
            rootNodeInitial = rootNode;
            if (rootNode == null) {
                return -1;
            }
            while (rootNode != null) {
                if (matchesNode(rootNode, str))
                    return rowForNode(rootNode);
                rootNode = nextNode(rootNode);
            }

            // The wrap to the first node here does not depend on isRepeats; it stops before the
            // start node, which was already tested.
            rootNode = firstNode();
            while (rootNode != null && rootNode != rootNodeInitial) {
                if (matchesNode(rootNode, str))
                    return rowForNode(rootNode);
                rootNode = nextNode(rootNode);
            }            
            return -1;
        }
    }

    
    @Override
    public int reverseFindFromCursor(String searchingText) {
        if (!isReverseOrder())
            return findFromCursor(searchingText);
        else {
            _component.repaint();
            String str = isCaseSensitive() ? searchingText : searchingText.toLowerCase();
            Object rootNode, rootNodeInitial;
            int n = getCursor() != -1 ? getCursor() : getSelectedIndex();
            if (n < 0)
                n = 0;
            if(treeTable.getRowCount() == 0)
                return -1;

            rootNode = ((TreeRowModel) treeTable.getModel()).getNodeAt(n);
            rootNodeInitial = rootNode;
            if (rootNode == null) {
                return -1;
            }
            // Walks backwards from the start node inclusive, then wraps to the deepest last node
            // and continues back until the start node is reached again.
            while (rootNode != null) {
                if (matchesNode(rootNode, str))
                    return rowForNode(rootNode);
                rootNode = previousNode(rootNode);
            }

            rootNode = lastNode(null);
            while (rootNode != null && rootNode != rootNodeInitial) {
                if (matchesNode(rootNode, str))
                    return rowForNode(rootNode);
                rootNode = previousNode(rootNode);
            }
            
            return -1;
        }
    }

    
    private boolean matchesNode(Object node, String searchingText) {
        // Both checks below get the search text with an asterisk in front.
        String str = "*" + searchingText;
        TreeColumnModel rowModel = (TreeColumnModel) treeTable.getTree().getModel();
        // When the tree model can match a whole row itself it is asked first, with -1 as the row
        // since the search works on nodes, not row indexes; a false answer still lets the
        // per-column check run.
        if (rowModel instanceof RowSearchableInterface) {
            if(((RowSearchableInterface) rowModel).matchRow(-1, node, str, this))
                return true;
        }
        
        // Only the columns shown in the table are tested, each mapped from view to model index, so
        // columns removed from the view are skipped and moved ones are read from the right model
        // column.
        for(int j = 0; j < treeTable.getColumnCount(); j++) {
            Object value = rowModel.getValueAt(node, treeTable.convertColumnIndexToModel(j));
            if(compare(value, str)) 
                return true;
        }
        return false;
    }
}
