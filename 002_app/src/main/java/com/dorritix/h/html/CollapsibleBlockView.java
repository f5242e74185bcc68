/*
 * Lays out an element's children vertically and paints, in the left inset, an L-shaped guide line
 * shaded by how many CollapsibleBlockView ancestors it has. A toggleable view also paints a tree
 * expand/collapse icon there. A collapsed view reports its first-line height as its preferred,
 * minimum and maximum span, and paints only its first child, clipped to that height. handleClick
 * flips the state, stores the new span in expandedSpan and asks the host to lay out again. paint
 * sets toggleIcon and markerY, which hitToggle then reads, so hit testing follows the last paint.
 */
package com.dorritix.h.html;

import com.dorritix.richtext.LafHelper;
import com.dorritix.utils.LookUtils;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.text.Element;
import javax.swing.text.ParagraphView;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;

public class CollapsibleBlockView extends BlockView {
    /** the height up to which an expanded block is drawn as a plain vertical line */
    private static final int COMPACT_HEIGHT = 20;

    /**
     * One plus the number of CollapsibleBlockView ancestors, recomputed each time the parent is
     * set.
     */
    private int depth;

    /**
     * Offset of the marker centre from the top of the view; 0 means it has not been computed yet.
     */
    private int markerY;

    private boolean expanded = true;

    private boolean forceLine = false;

    /**
     * Holds the collapsed height from computeExpandedSpan, or the full height after expanding; 0
     * means it is not set.
     */
    private float expandedSpan;

    private boolean toggleable;
    
    private Icon toggleIcon = null;

    /**
     * Indexed by depth; depths beyond the last entry reuse that entry.
     */
    private static final Color[] LINE_COLORS = {
            Color.gray, Color.gray, LafHelper.scaleColor(Color.gray, 1.2F),
            LafHelper.scaleColor(Color.gray, 1.4F),
            LafHelper.scaleColor(Color.gray, 1.6F),
            LafHelper.scaleColor(Color.gray, 1.8F)
    };

    public CollapsibleBlockView(Element e, boolean toggleable, boolean isExpanded) {
        super(e, View.Y_AXIS);
        this.toggleable = toggleable;
        if (!isExpanded) {
            this.setExpanded(false);
        }
    }
    
    @Override
    public void setParent(View parent) {
        super.setParent(parent);
        depth = 1;
        for (View v = parent; v != null; v = v.getParent()) {
            if (v instanceof CollapsibleBlockView) {
                depth++;
            }
        }
    }

    private int getDepth() {
        return depth;
    }

    private Color colorForDepth(int depth) {
        if (depth >= LINE_COLORS.length) {
            return LINE_COLORS[LINE_COLORS.length - 1];
        } else {
            return LINE_COLORS[depth];
        }
    }

    /**
     * Uses the preferred height of the first row of a leading ParagraphView, and 24 otherwise.
     */
    protected float getFirstLineSpan() {
        // height of first line is height of first view child
        if (getViewCount() == 0) {
            return 0;
        }
        View child1 = getView(0);
        if (child1 instanceof ParagraphView && child1.getViewCount() > 0) {
            return child1.getView(0).getPreferredSpan(View.Y_AXIS);
        } else {
            return 24;
        }
    }

    @Override
    public void paint(Graphics g, Shape allocation) {
        if (getViewCount() == 0) {
            super.paint(g, allocation);
            return;
        }
        Rectangle alloc = (allocation instanceof Rectangle) ? (Rectangle)allocation : allocation.getBounds();
        if (toggleable) {
            if (!isExpanded()) {
                toggleIcon = UIManager.getIcon("Tree.collapsedIcon");
            } else {
                toggleIcon = UIManager.getIcon("Tree.expandedIcon");
            }
        }
        // Computed on the first paint and kept afterwards; only a zero value triggers
        // recomputation.
        if (markerY == 0) {
            updateMarkerOffset();
        }
        int toggleX = 2;
        int toggleY = markerY;
        int lineX = alloc.x;
        int lineY = alloc.y;
        // Centres the icon on markerY and starts the line just below it, in the icon's centre
        // column. With the toggleable inset of 13 and a 9-pixel icon, toggleX is 2 and lineX is
        // alloc.x + 6.
        if (toggleIcon != null) {
            toggleX = getLeftInset() - toggleIcon.getIconWidth() - 2;
            toggleY = toggleY - toggleIcon.getIconHeight()/2;
            lineX += (toggleX + toggleIcon.getIconWidth()/2);
            lineY += (toggleIcon.getIconHeight() + toggleY);
            // The one-pixel shift comes after the line position is fixed, so only the icon moves.
            if (!LookUtils.isNativeLook() && !LookUtils.isClassicLook()) {
                toggleX++;
            }
        } else {
            lineX = lineX + toggleX;
            lineY = lineY + markerY;
        }
        int markerBottom = alloc.y + alloc.height;
        Color lineColor = colorForDepth(getDepth());
        // A short expanded block gets a full-height bar and no icon, matching handleClick, which
        // ignores clicks on such blocks.
        if (isExpanded() && !forceLine && getHeight() <= COMPACT_HEIGHT) {
           // draw the vertical part of L (background of the liner)
            g.setColor(lineColor);
            g.fillRect(lineX, alloc.y, 2, alloc.height);
        } else {
            // A collapsed block without forceLine shows only the icon.
            if (forceLine || isExpanded()) {
            // draw the vertical part of L
                g.setColor(lineColor);
                g.fillRect(lineX, lineY, 2, markerBottom - lineY);
                // draw the horizontal part of L
                g.fillRect(lineX, markerBottom - 2, 6, 2);
            }
            if (toggleIcon != null) {
                toggleIcon.paintIcon(getContainer(), g,
                        alloc.x + toggleX, alloc.y + toggleY);
            }
        }

        // delegate painting of the vertical content
        paintExpandedBody(g, allocation, alloc);
    }

    protected void paintExpandedBody(Graphics g, Shape a, Rectangle alloc) {
        // when collapsed, the content is clipped to the collapsed height
        if (!isExpanded() && hasExpandedSpan()) {
            // Clips a copy so the caller's Graphics keeps its own clip.
            Graphics gCpy = g.create();
            gCpy.clipRect(alloc.x, alloc.y, alloc.width, (int)expandedSpan);
            super.paint(gCpy, a);
            gCpy.dispose();
        } else {
            super.paint(g, a);
        }
    }

    @Override
    protected void paintChild(Graphics g, Rectangle alloc, int index) {
        // only the first child is painted if we are not in the expanded state
        if (!isExpanded() && index > 0) {
            return;
        }
        getView(index).paint(g, alloc);
    }

    @Override
    protected short getLeftInset() {
        // These fixed values replace any inset from the element's style, leaving room for the icon
        // when toggleable.
        return toggleable ? (short)13 : (short)11;
    }

    protected boolean isExpanded() {
        return expanded;
    }

    protected final void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * A 16-pixel first row with a top inset of 4 gives markerY 12; a view without children uses
     * half the host font's ascent plus 3.
     */
    protected void updateMarkerOffset() {
        // Y position of marker is top inset plus half of
        // height of the first row
        if (getViewCount() == 0) {
            Container host = getContainer();
            markerY = host.getFontMetrics(host.getFont()).getAscent() / 2 + 3;
        } else {
            markerY = (int)(getFirstLineSpan()/2) + getTopInset();
        }
    }

    /**
     * Returns true only when the click toggled the state.
     */
    public boolean handleClick(Point pt, Shape shape) {
        if (!toggleable || getViewCount() == 0) {
            return false;
        }
        Rectangle bounds = shape.getBounds();
        if (isExpanded() && bounds.height <= COMPACT_HEIGHT) {
            return false;
        }
        if (!hitToggle(pt.x, pt.y, bounds)) {
            return false;
        }
        setExpanded(!isExpanded());
        if (isExpanded()) {
            // Expanding stores the full height and collapsing stores the first-line height;
            // setExpandedSpan then triggers the relayout.
            setExpandedSpan(super.getPreferredSpan(View.Y_AXIS));
        } else {            
            setExpandedSpan(computeExpandedSpan());
        }
        return true;
    }

    /**
     * Without an icon, as before the first toggleable paint, the hit area is the 13-pixel strip
     * right of bounds.x, from 4 above to 5 below markerY. With an icon, the hit area is one icon
     * width starting at leftX and one icon height centred on markerY.
     */
    public boolean hitToggle(int x, int y, Rectangle bounds) {
        if (toggleIcon == null) {
            return x > bounds.x && x <= bounds.x + 13 &&
                y >= bounds.y + markerY - 4 && y <= bounds.y + markerY + 5;
        }
        int leftX = bounds.x + getLeftInset() - toggleIcon.getIconWidth() - 1;
        if (x < leftX || x >= leftX + toggleIcon.getIconWidth()) {
            return false;
        }
        if (y > bounds.y + markerY - toggleIcon.getIconHeight()/2
            && y <= bounds.y + markerY + toggleIcon.getIconHeight()/2) {
            return true;
        }
        return false;
    }

    /**
     * Computes the span lazily, and only for a collapsed view with children, since an expanded
     * view measures itself through super.
     */
    private boolean hasExpandedSpan() {
        if (expandedSpan != 0) {
            return true;
        }
        // the span is only computed for a collapsed view with children
        if (getViewCount() == 0 || isExpanded()) {
            return false;
        }
        expandedSpan = computeExpandedSpan();
        return (expandedSpan != 0);
    }

    @Override
    public float getPreferredSpan(int axis) {
        // While collapsed, the preferred, minimum and maximum spans all equal expandedSpan, so the
        // layout cannot stretch the block.
        if (axis == View.Y_AXIS && (forceLine || !isExpanded())
            && hasExpandedSpan()) {
            return expandedSpan;
        }
        return super.getPreferredSpan(axis);
    }

    @Override
    public float getMinimumSpan(int axis) {
        if (axis == View.Y_AXIS && (forceLine || !isExpanded())
            && hasExpandedSpan()) {
            return expandedSpan;
        }
        return super.getMinimumSpan(axis);
    }

    @Override
    public float getMaximumSpan(int axis) {
        if (axis == View.Y_AXIS && (forceLine || !isExpanded())
            && hasExpandedSpan()) {
            return expandedSpan;
        }
        return super.getMaximumSpan(axis);
    }

    /**
     * If the icon is taller than the first line plus the top inset, the icon height wins: a
     * 12-pixel row, an inset of 2 and an 18-pixel icon give 18. Otherwise the span is 12 + 2 plus
     * the bottom inset.
     */
    protected float computeExpandedSpan() {
        if (getViewCount() == 0) {
            return 24;
        }
        float first = getFirstLineSpan();
        
        if (toggleIcon != null && first + getTopInset() < toggleIcon.getIconHeight()) {
            return toggleIcon.getIconHeight();
        } else {
            return first + getTopInset()
                + getBottomInset();
        }
    }
    
    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
    }
    
    public void setExpandedSpan(float expandedSpan) {
        // The view must have a host container, because host is used without a null check.
        // revalidate is called for JComponent hosts so the new span reaches the layout.
        final Container host = getContainer();
        this.expandedSpan = expandedSpan;
        preferenceChanged(this, true, true);
        host.repaint();
        if (host instanceof JComponent) {
            ((JComponent)host).revalidate();
        }
    }
}
