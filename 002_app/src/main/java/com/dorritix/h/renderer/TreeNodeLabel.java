/*
 * The single label that TreeNodeRenderer fills for each tree row. The renderer sets the public
 * state fields before each paint. Painting draws the row fill and borders through
 * TreeNodeRenderer.paintRow, then the icon and text. In indent mode the label widens to reach the
 * right edge of the tree or its parent.
 */
package com.dorritix.h.renderer;

import com.dorritix.richtext.LafHelper;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicTreeUI;

public class TreeNodeLabel extends StyledLabel {

    public boolean selected;
    public boolean hovered;
    public boolean focused;
    public boolean highlighted = false;
    
    public JTree tree;
    public boolean indentEnabled = false;
    public boolean useTreeWidth = false;
    
    /**
     * Tree depth set by TreeNodeRenderer; it is 0 when indenting is off.
     */
    int depth = 0;
    
    public void paintComponent(Graphics g){
        
        Icon icon = getIcon();
        
        int leftMargin = 0;
        
        // Unless the XP theme is active, the fill starts after the icon and its gap.
        if (icon != null && getText() != null && !LafHelper.isWinXpThemeActive())
            leftMargin = icon.getIconWidth() + getIconTextGap() - 2;
        
        TreeNodeRenderer.paintRow(g, this, this, tree, leftMargin, selected, focused, hovered, highlighted);
        
        super.paintComponent(g);
    }
    
    public void setBounds(int x, int y, int width, int height) {
        if (tree != null && indentEnabled && getComponentOrientation().isLeftToRight())
            super.setBounds(x, y, getAvailableWidth() - x, height);
        else
            super.setBounds(x, y, width, height);
    }
    
    public Dimension getPreferredSize(){
        Dimension prefSize = super.getPreferredSize();
        
        if (tree != null && indentEnabled && tree.getUI() instanceof BasicTreeUI){
            int indent = getIndentWidth();
            // With leftChildIndent 7 and rightChildIndent 11, depth 2 gives 36, or 18 without root
            // handles. With 300 pixels available the label then asks for 282 if that is wider than
            // its text.
            int depthOffset = indent * depth;
            if (!tree.getShowsRootHandles())
                depthOffset -= indent;
            if (getAvailableWidth() - depthOffset > prefSize.width){
                prefSize = new Dimension(getAvailableWidth() - depthOffset, prefSize.height);
            }
        }
        else if (getText() != null) {
            return LafHelper.getStringWidthAdjusted(prefSize, this, getText(), true);
        }
        
        return prefSize;
    }
    
    private int getAvailableWidth(){
        // Uses the parent's width, such as an enclosing viewport, unless useTreeWidth is set or
        // the tree has no parent.
        if (!useTreeWidth && tree.getParent() != null)
            return tree.getParent().getWidth();
        
        return tree.getWidth();
    }
    
    private int getIndentWidth(){
        // Both UIManager keys must hold Integer values.
        return ((Integer)UIManager.get("Tree.leftChildIndent")).intValue() + ((Integer)UIManager.get("Tree.rightChildIndent")).intValue();
    }
}
