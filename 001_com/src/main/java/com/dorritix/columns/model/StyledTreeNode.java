package com.dorritix.columns.model;

import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Logical node used in a JTree, styled in a simple way different from the default JTree nodes.
 * 
 */
public class StyledTreeNode extends DefaultMutableTreeNode implements TreeNodeAppearance,
        Comparable {

    protected Icon icon;
    protected Color color;
    protected Font  font;

    /**
     * Create empty tree node.
     */
    public StyledTreeNode() {
        super();
    }

    /**
     * Create tree node with specified data value.
     * @param obj
     */
    public StyledTreeNode(Object obj) {
        super(obj);
    }

    /**
     * Create tree node with specified data value.
     * @param obj
     * @param icon
     * @param foregroundColor
     * @param font
     */
    public StyledTreeNode(Object obj, Icon icon, Color foregroundColor, Font font) {
        super(obj);
        this.icon = icon;
        this.color = foregroundColor;
        this.font = font;
    }

    /**
     * Set the Icon shown when node is opened.
     * @param icon
     */
    public final void setIcon(Icon icon) {
        this.icon = icon;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Icon getOpenIcon() {
        return icon;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Color getTextColor() {
        return color;
    }

    /**
     * Sets the color of the text.
     * @param foregroundColor
     */
    public final void setColor(Color foregroundColor) {
        this.color = foregroundColor;
    }

    /**
     * Gets the font set for the text.
     */
    public Font getFont2() {
        // The stored font is exposed only here. getFont returns null, so the renderer falls back
        // to the tree font.
        return font;
    }

    /**
     * Sets the font used for the text.
     * @param font
     */
    public final void setFont(Font font) {
        this.font = font;
    }

    /**
     * Gets array of child nodes as an Object array.
     * @return array of child nodes.
     */
    @SuppressWarnings("unchecked")
    public Object[] getChildArray() {
        // Returns a new array, or an empty one if no child was ever added. Reordering the array
        // does not change the node until setChildren is called.
        return children == null ? new Object[0] : children.toArray();
    }

    /**
     * Replaces the child Vector as a whole with the given order. The parent links are not touched,
     * so o must hold exactly the current children.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void setChildren(Object[] o) {
        // need to convert Object array to Vector<>
        children = new Vector(Arrays.asList(o));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo(Object o) {
        // A node of another type, or two user objects that are not Comparable, compare as 0. If
        // only the other user object is Comparable, its compareTo is called with this node and the
        // result is negated. A String against a non-String also gives 0.
        if (!(o instanceof StyledTreeNode)) {
            return 0;
        }
        if (!(getUserObject() instanceof Comparable)) {
            if (!(((StyledTreeNode)o).getUserObject() instanceof Comparable)
                    || ((StyledTreeNode)o).getUserObject() instanceof String) {
                return 0;
            }
            return -((Comparable)((StyledTreeNode)o).getUserObject()).compareTo(this);
        }
        if (getUserObject() instanceof String
                && !(((StyledTreeNode)o).getUserObject() instanceof String)) {
            return 0;
        }
        return ((Comparable)getUserObject()).compareTo(((StyledTreeNode)o).getUserObject());
    }

    /**
     * Sort the children node data in the entire tree recursively in natural order.
     * @param parent
     */
    public static void sortChildren(StyledTreeNode parent) {
        // Arrays.sort on objects is stable, so children that compare as 0 keep their order. Each
        // level is sorted, then its subtrees, and the new order is stored last.
        Object[] kids = parent.getChildArray();
        Arrays.sort(kids);

        for (Object o : kids) {
            if (o instanceof StyledTreeNode) {
                sortChildren((StyledTreeNode)o);
            }
        }

        parent.setChildren(kids);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Icon getClosedIcon() {
        // The same icon is used for the open and closed states.
        return getOpenIcon();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Font getFont() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLabel(JTree tree, boolean selected) {
        return toString();
    }

}
