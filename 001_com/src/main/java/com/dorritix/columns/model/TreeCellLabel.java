/*
 * A tree cell label whose state fields are set by TreeCellRendererBase before each paint. It
 * paints its own selection or hover background before the text. When indentEnabled is set, it
 * stretches to the width left of the tree or its parent instead of keeping the width it is given.
 * level sets how much indent getPreferredSize subtracts from that width.
 */
package com.dorritix.columns.model;

import com.dorritix.ui.SwingHelper;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicTreeUI;

/**
 * Label independent of L&F.
 * 
 */
public class TreeCellLabel extends FilteredLabel {

    public boolean       selected;
    public boolean       rowHighlighted;
    public boolean       focused;
    public boolean       dropLineVisible = false;

    public JTree         tree;
    public boolean       indentEnabled   = false;
    public boolean       fullWidth       = false;
    int                  level           = 0;

    @Override
    public void paintComponent(Graphics g) {
        Icon icon = getIcon();
        int indent = 0;
        // The selection starts after the icon and its gap, 2 pixels early; under the XP theme the
        // indent stays 0, so the whole label is filled.
        if (icon != null && getText() != null && !SwingHelper.isXpThemeActive()) {
            indent = icon.getIconWidth() + getIconTextGap() - 2;
        }
        TreeCellRendererBase.paintSelection(g, this, this, tree, indent, selected, focused,
                rowHighlighted, dropLineVisible);
        super.paintComponent(g);
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        // we allow labels to grow if there is enough room
        if (tree != null && indentEnabled && getComponentOrientation().isLeftToRight()) {
            // Ignores the given width and reaches from x to the right edge of the available area;
            // right-to-left layouts keep the given width.
            int w = getAvailableWidth() - x;
            super.setBounds(x, y, w, height);
        } else {
            super.setBounds(x, y, width, height);
        }
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        if (tree != null && indentEnabled && tree.getUI() instanceof BasicTreeUI) {
            int indent = getIndentWidth();
            // Example: with an indent width of 20 at level 3, 60 is subtracted, or 40 when root
            // handles are hidden.
            int indentSize = indent * level;
            if (!tree.getShowsRootHandles()) {
                indentSize -= indent;
            }
            // Only grows the width; a label whose text is wider keeps its own preferred width.
            if (getAvailableWidth() - indentSize > d.width) {
                d = new Dimension(getAvailableWidth() - indentSize, d.height);
            }
        } else if (getText() != null) {
            return SwingHelper.expandForText(d, this, getText(), true);
        }

        return d;
    }

    private int getAvailableWidth() {
        // Without a parent, or in fullWidth mode, the tree's own width is used; otherwise the
        // parent's, such as an enclosing viewport.
        if (fullWidth || tree.getParent() == null) {
            return tree.getWidth();
        }
        return tree.getParent().getWidth();
    }

    private int getIndentWidth() {
        return ((Integer)UIManager.get("Tree.leftChildIndent")).intValue()
                + ((Integer)UIManager.get("Tree.rightChildIndent")).intValue();
    }

}
