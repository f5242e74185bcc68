/*
 * A tree node that carries its own icon, text color and font and exposes them through
 * TreeNodeStyle for TreeNodeRenderer. Both icon getters return the same icon. Nodes are ordered by
 * their user objects, so a whole subtree can be sorted in place.
 */
package com.dorritix.h.renderer;

import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class TreeDataNode extends DefaultMutableTreeNode implements TreeNodeStyle, Comparable {
    protected Icon icon;
    protected Color color;
    protected Font font;

    public TreeDataNode(){
        super();
    }
     
    public TreeDataNode(Object data){
        super(data);        
    }
    
    public TreeDataNode(Object data, Icon icon, Color color, Font font){
        super(data);
        this.icon = icon;
        this.color = color;
        this.font = font;
    }
    
    public final void setIcon(Icon icon){
        this.icon = icon;
    }

    public Icon getExpandedIcon() {
        return icon;
    }
    
    public Icon getCollapsedIcon() {
        return getExpandedIcon();
    }

    public Color getTextColor() {
        return color;
    }
    
    public final void setColor(Color color){
        this.color = color;
    }
    
    /**
     * Returns null so TreeNodeRenderer falls back to the tree's font; the stored font is read
     * through getFont2.
     */
    public Font getFont() {
        return null;
    }

    public Font getFont2() {
        return font;
    }
    
    public final void setFont(Font font){
        this.font = font;
    }
    
    public String getDisplayText(JTree tree, boolean selected) {
        return toString();
    }
    
    public Object[] getChildArray()
    {
        // A node that has never had children has a null vector and yields an empty array.
        return children == null ? new Object[0] : children.toArray();
    }
    private void setChildArray(Object[] children2) {
        // Replaces the vector directly, so the children's parent links stay as they were and no
        // tree model is notified.
        children = new Vector(Arrays.asList(children2));
    }

    /**
     * Compares the user objects, so user objects 3 and 7 give a negative result. Pairs that cannot
     * be compared, and a String against a non-String, count as equal. When only the other node's
     * object is Comparable, the call is turned around and its result negated.
     */
    public int compareTo(final Object anotherNode) {
        
        if (!(anotherNode instanceof TreeDataNode)) {
            return 0;
        }

        if (!(getUserObject() instanceof Comparable)) {
            if (!(((TreeDataNode)anotherNode).getUserObject() instanceof Comparable)
                    || ((TreeDataNode)anotherNode).getUserObject() instanceof String) {
                return 0;
            }
            else {
                return -((TreeDataNode)anotherNode).compareTo(this);
            }
        }

        if (getUserObject() instanceof String && !(((TreeDataNode)anotherNode).getUserObject() instanceof String)) {
            return 0;
        }

        return (((Comparable)getUserObject()).compareTo(((TreeDataNode)anotherNode).getUserObject()));
    }

    public static void sortChildren(TreeDataNode node) {
        Object[] children = node.getChildArray();
        // Arrays.sort is stable for objects, so children that compare as equal keep their order.
        // Every child must implement Comparable.
        Arrays.sort(children);
        // Recurse
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof TreeDataNode) {
                sortChildren((TreeDataNode)children[i]);
            }
        }
        node.setChildArray(children);
    }
}
