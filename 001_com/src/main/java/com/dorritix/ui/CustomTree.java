package com.dorritix.ui;

import com.dorritix.border.ColorResource;
import com.dorritix.columns.model.TreeCellRendererBase;
import com.dorritix.table.model.TreeSubtype;
import com.dorritix.utils.LookUtils;
import com.dorritix.utils.SystemUtils;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.plaf.TreeUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.plaf.metal.MetalIconFactory;
import javax.swing.plaf.metal.MetalTreeUI;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Extended JTree.
 */
public class CustomTree extends JTree implements Autoscroll, FocusListener, MouseListener, MouseMotionListener, TreeSlideAnimator.Host {

    /**
     * Paint as transparent.
     */
    private boolean transparent = false;

    /** Tree slide animator. */
    private final TreeSlideAnimator animator;

    /**
     * Flag for animation.
     */
    protected boolean animateExpansion;

    /**
     * Margin for autoscroll tree.
     */
    private final int autoscrollMargin = 12;

    /**
     * No tree style.
     */
    private boolean lineStyleNone;

    /**
     * Flag for enabling highlight.
     */
    private boolean highlightEnabled;

    /** Current drop path. */
    private TreePath dropPath;

    /**
     * Flag for focus.
     */
    private boolean focused;

    /**
     * Active hover row.
     */
    private int hoverRow;

    /**
     * Flag for scroll listener.
     */
    private boolean scrollListening;

    /**
     * Default constructor.
     */
    public CustomTree() {
        this(false);
    }

    /**
     * Constructor with transparency.
     */
    public CustomTree(boolean transparent) {
        // Created before setTransparent, which may call updateUI.
        animator = new TreeSlideAnimator(this);
        animateExpansion = true;
        lineStyleNone = false;
        highlightEnabled = true;
        focused = false;
        // -1 means no row is under the mouse.
        hoverRow = -1;
        scrollListening = false;
        setTransparent(transparent);
        // An empty tip text registers the tree with the tooltip manager, so
        // getToolTipText(MouseEvent) is asked for each row.
        setToolTipText("");
        // TreeSubtype instances get no focus, mouse or hover tracking from this class.
        if (!(this instanceof TreeSubtype)) {
            addFocusListener(this);
            addMouseMotionListener(this);
            addMouseListener(this);
        }
    }

    /**
     * Create custom tool-tip.
     */
    @Override
    public JToolTip createToolTip() {
        CustomToolTip t = new CustomToolTip();
        t.setComponent(this);
        return (t);
    }

    /**
     * Install necessary scroll listeners.
     * 
     * @param scrollPane
     *            the parent scroll pane
     */
    public void installScrollListeners(JScrollPane scrollPane) {
        scrollListening = true;
        // The renderer is marked scroll-aware only if it is already installed when this is called.
        if (getCellRenderer() instanceof TreeCellRendererBase) {
            ((TreeCellRendererBase) getCellRenderer()).getRendererLabel().indentEnabled = true;
        }
        // Adds new listeners on every call, so calling it twice doubles the refreshes.
        scrollPane.addComponentListener(new ScrollWidthListener(this, scrollPane));
        scrollPane.getVerticalScrollBar().addComponentListener(new TreeScrollBarListener(this));
    }

    /**
     * Refresh indent layout.
     */
    void refreshScrollLayout() {
        if (getUI() instanceof BasicTreeUI) {
            BasicTreeUI ui = (BasicTreeUI) getUI();
            // Setting the indent to its current value makes BasicTreeUI recompute the layout.
            ui.setLeftChildIndent(ui.getLeftChildIndent());
        }
        repaint();
    }

    /**
     * Expand all tree nodes.
     */
    public void expandAll() {
        // getRowCount is read on every pass, so the rows revealed by each expansion are expanded
        // as well.
        for (int i = 0; i < this.getRowCount(); i++) {
            this.expandRow(i);
        }
    }

    /**
     * Set animation flag.
     * 
     * @param on
     *            true to enable animation
     */
    public void setAnimateExpansion(boolean on) {
        animateExpansion = on;
    }

    /**
     * Set enabled flag for highlight.
     * 
     * @param on
     *            true to enable highlight
     */
    public void setHighlightEnabled(boolean on) {
        highlightEnabled = on;
    }

    /**
     * Check whether highlight flag is set.
     * 
     * @return <code>true</code> if flag is set
     */
    public boolean shouldPaintHighlight() {
        // Highlight is suppressed only when custom tool tips and Windows 8 or later coincide.
        return (highlightEnabled && (!LookUtils.usesCustomToolTips() || !SystemUtils.isWindows8OrLater()));
    }

    /**
     * Return whether focus indicator is visible.
     * 
     * @return <code>true</code> if focus indicator visible
     */
    public boolean isFocusIndicatorVisible() {
        // The custom indicator is reported visible only while the tree is not focused.
        return (!focused && SwingHelper.allowsCustomBorder(this));
    }

    /**
     * Return whether this row is currently the hover row.
     * 
     * @param row
     *            the row to check
     * @return <code>true</code> if hover row
     */
    public boolean isHoverRow(int row) {
        return (row == hoverRow);
    }

    /**
     * Turn on or off tree style for lines.
     * 
     * @param on
     *            <code>true</code> to apply style
     */
    public void setLineStyleNone(boolean on) {
        lineStyleNone = on;
        if (on) {
            // The line style is set only when turning on; turning off leaves the client property
            // in place.
            putClientProperty("JTree.lineStyle", "None");
            // make sure we get the default Metal tree UI
            if (needsMetalUi(getUI())) {
                // updateUI reinstalls the UI through setUI, which swaps in MetalTreeUI while
                // lineStyleNone is set.
                updateUI();
            }
        }
    }

    /**
     * Return if tree UI needs to be metal.
     * 
     * @param current
     *            the current reference tree UI to test
     * @return <code>true</code> if the Metal tree UI should be applied
     */
    protected boolean needsMetalUi(TreeUI current) {
        // The Metal UI is skipped for custom painting, basic borders, the named Windows tree UI
        // and the Napkin look.
        return (!LookUtils.usesCustomPainting()
                && !LookUtils.usesBasicBorders()
                && !current.getClass().getName().equals("com.dorritix.plaf.windows.WindowsTreeUI")
                && !(UIManager.getLookAndFeel().getID().equals("Napkin")));
    }

    /**
     * Apply the Metal tree UI when no line style is used, if needed.
     */
    @Override
    public void setUI(TreeUI ui) {
        if (lineStyleNone) {
            if (needsMetalUi(ui)) {
                // Replaces the requested UI before installation.
                ui = new MetalTreeUI();
            }
            super.setUI(ui);

            // assign the default Metal expand icons where needed
            if (ui instanceof MetalTreeUI
                    && (((MetalTreeUI) ui).getExpandedIcon() == null || LookUtils.usesBasicBorders())) {
                ((MetalTreeUI) ui).setExpandedIcon(MetalIconFactory.getTreeControlIcon(false));
                ((MetalTreeUI) ui).setCollapsedIcon(MetalIconFactory.getTreeControlIcon(true));
            }
        } else {
            // With lines shown, the requested UI is installed unchanged.
            super.setUI(ui);
        }
    }

    /**
     * Apply component orientation to renderer as well as the tree.
     */
    @Override
    public void applyComponentOrientation(ComponentOrientation orientation) {
        super.applyComponentOrientation(orientation);
        // Keeps the renderer's text direction in step with the tree.
        if (getCellRenderer() instanceof JComponent) {
            ((JComponent) getCellRenderer()).applyComponentOrientation(orientation);
        }
    }

    /**
     * Set tree transparency.
     * 
     * @param transparent
     *            the transparency to set
     */
    public final void setTransparent(boolean transparent) {
        if (this.transparent != transparent) {
            this.transparent = transparent;
            // updateUI applies opacity and background; it runs only when the value actually
            // changes.
            updateUI();
        }
    }

    /**
     * Returns the tooltip for the specified component and event location.
     * 
     * @param e
     *            the <code>MouseEvent</code> that defines the request
     * @return the tooltip or <code>null</code> if no tooltip required
     */
    @Override
    public String getToolTipText(MouseEvent e) {
        String tip = null;
        Point p = e.getPoint();
        TreePath path = getPathForLocation(p.x, p.y);
        Object value = null;
        if (path != null) {
            value = path.getLastPathComponent();
        }

        if (value != null) {
            Rectangle rect = getPathBounds(path);
            Rectangle visibleRect = getVisibleRect();

            // A tip is shown only when the row is cut off on the right edge of the visible area.
            if ((rect.x + rect.width) > (visibleRect.x + visibleRect.width)) {
                tip = value.toString();
            }
        }
        return (tip);
    }

    /**
     * Expand a tree node. Handle component orientation for right-to-left
     * layouts.
     */
    @Override
    public void expandPath(TreePath path) {
        super.expandPath(path);

        // In right-to-left layouts the expanded rows are scrolled back to the left edge.
        if (!getComponentOrientation().isLeftToRight()) {
            Rectangle pathBounds = getPathBounds(path);
            if (pathBounds == null) {
                return;
            }

            // Moves the bounds to x = 0, keeping their vertical position.
            pathBounds.translate(-pathBounds.x, 0);
            scrollRectToVisible(pathBounds);
        }
    }

    /**
     * Set the drop path.
     * 
     * @param dropPath
     *            the drop path to set
     */
    public void setDropPath(TreePath dropPath) {
        this.dropPath = dropPath;
    }

    /**
     * Return <code>true</code> if this tree is animating.
     * 
     * @return true if tree is animating
     */
    public boolean isAnimating() {
        // Exact comparison; the animator is expected to end at exactly 1.0.
        return (animator.progress != 1.0F);
    }

    /**
     * Paints the component (used internally by Swing).
     */
    @Override
    public void paintComponent(Graphics g) {
        if (isAnimating()) {
            // While animating, the animator does all the painting, including the drop indicator.
            animator.paint(g);
        } else {
            // use default
            paintDropIndicator(g);
        }
    }

    /**
     * Paint the tree and the drop indicator.
     */
    public void paintDropIndicator(Graphics g) {
        // The tree is painted first so the indicator lies on top.
        super.paintComponent(g);
        if (dropPath != null) {
            Graphics2D g2d = (Graphics2D) g;
            int row = getRowForPath(dropPath);
            // A drop path with no visible row is shown as a red 2-pixel bar at the top.
            if (row == -1) {
                g.setColor(Color.red);
                g2d.fillRect(0, 0, getWidth() - 1, 2);
                return;
            }
            Rectangle bounds = getRowBounds(row);
            if (bounds == null) {
                return;
            }
            // Half-transparent gradient from the middle of the row toward its bottom right, from
            // the background to the selection color.
            g2d.setPaint(new GradientPaint((float) (bounds.getX() + bounds.getWidth() * 0.5),
                    (float) bounds.getY(),
                    SwingHelper.withAlpha(getBackground(), 128),
                    (float) (bounds.getX() + bounds.getWidth()),
                    (float) (bounds.getY() + bounds.getHeight()),
                    SwingHelper.withAlpha(UIManager.getColor("Tree.selectionBackground"), 128), false));
            g2d.fillRect((int) bounds.getX(), (int) bounds.getY(), (int) bounds.getWidth() - 1, (int) bounds.getHeight() - 1);
            // paint outline
            g.setColor(Color.lightGray);
            if (SystemUtils.isWindows8OrLater()) {
                g2d.drawRect((int) bounds.getX(), (int) bounds.getY(), (int) bounds.getWidth() - 1,
                        (int) bounds.getHeight() - 1);
            } else {
                g2d.drawRoundRect((int) bounds.getX(), (int) bounds.getY(), (int) bounds.getWidth() - 1,
                        (int) bounds.getHeight() - 1, 4, 4);
            }
        }
    }

    /**
     * Update UI.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        // Repeated after every UI change because installing a UI can reset opacity and background.
        setOpaque(!transparent);
        if (transparent) {
            // A fully transparent white ColorResource keeps the background transparent.
            setBackground(new ColorResource(0xFF, 0xFF, 0xFF, 0));
        }
        if (scrollListening) {
            refreshScrollLayout();
        }
    }

    /**
     * Autoscroll tree component.
     */
    @Override
    public void autoscroll(Point location) {
        SwingHelper.scrollToEdge(location, this, autoscrollMargin);
    }

    /**
     * Set focused flag.
     */
    @Override
    public void focusGained(FocusEvent event) {
        focused = true;
    }

    /**
     * Clear focused flag.
     */
    @Override
    public void focusLost(FocusEvent event) {
        // keep the flag for temporary focus loss within the same window
        if (event.isTemporary() && event.getOppositeComponent() != null
                && OptionDialogPane.getOwnerWindow(event.getOppositeComponent()) == OptionDialogPane.getOwnerWindow(this)) {
            return;
        }
        focused = false;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    /**
     * Update hover row.
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        Point p = e.getPoint();
        int row = getRowForLocation(p.x, p.y);
        // -1 when the pointer is not over a row.
        setHoverRow(row);
    }

    /** Clear hover row. */
    @Override
    public void mouseExited(MouseEvent e) {
        setHoverRow(-1);
    }

    /**
     * Update hover row.
     */
    private void setHoverRow(int hover) {
        // Unchanged rows cause no repaint.
        if (hover == hoverRow) {
            return;
        }
        // save previous hoverRow for repaint
        int prev = hoverRow;
        hoverRow = hover;
        // if necessary, repaint previous row
        if (prev != -1) {
            // Only the old and new rows are repainted, not the whole tree.
            Rectangle bounds = getRowBounds(prev);
            if (bounds != null) {
                repaint(bounds);
            }
        }
        // if necessary, repaint new row
        if (hoverRow != -1) {
            Rectangle bounds = getRowBounds(hoverRow);
            if (bounds != null) {
                repaint(bounds);
            }
        }
    }

    /**
     * Left align the tree in scroll panes without a horizontal scroll bar.
     */
    @Override
    public void mousePressed(MouseEvent event) {
        // Only trees inside a viewport of a MouseWheelScrollPane are aligned.
        if (getParent() != null && getParent().getParent() instanceof MouseWheelScrollPane) {
            if (((MouseWheelScrollPane) getParent().getParent()).getHorizontalScrollBarPolicy()
                    != ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER) {
                // When horizontal scrolling is possible, the user's scroll position is kept.
                return;
            }
            // maintain left alignment of tree
            Rectangle r = getVisibleRect();
            if (r.x == 0) {
                return;
            }
            // Scrolls back to x = 0 at the same vertical position.
            r.translate(-r.x, 0);
            scrollRectToVisible(r);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Return insets for autoscrolling.
     */
    @Override
    public Insets getAutoscrollInsets() {
        return SwingHelper.getVisibleInsets(this, autoscrollMargin);
    }

    /**
     * Set the expanded state of this tree node. Animate the expansion of tree
     * nodes.
     */
    @Override
    protected void setExpandedState(TreePath path, boolean state) {
        // don't animate if animations are disabled
        if (animateExpansion
                && (!LookUtils.usesCustomPainting() || (getToggleClickCount() <= 1)) && path != null
                && path.getLastPathComponent() instanceof TreeNode) {
            // no animation if the state is unchanged
            if (!(state ^ isExpanded(path))) {
                super.setExpandedState(path, state);
                return;
            }
            // A running animation is stopped before a new one starts, so two never overlap.
            if (animator.animation != null) {
                animator.animation.update();
            }
            animator.startAnimation(path, state);
        } else {
            super.setExpandedState(path, state);
        }
    }

    /**
     * Set the expanded state of this path directly, without animation. Used by
     * the animator.
     * 
     * @param path
     *            the path to expand
     * @param state
     *            the expanded state
     */
    public void setExpandedStateAnimated(TreePath path, boolean state) {
        // Lets the animator apply the real state change without running the animation check again.
        super.setExpandedState(path, state);
    }
}
