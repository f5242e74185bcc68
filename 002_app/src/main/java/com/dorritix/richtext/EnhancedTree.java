/*
 * A JTree with optional transparency, hover-row tracking, a drop-target highlight, drag
 * autoscrolling and animated expand and collapse. Expansion changes go through setExpandedState,
 * which hands changes to TreeNode paths to a TreeSlideAnimator. While the animator's progress is
 * not 1.0, paintComponent lets the animator paint. Otherwise it paints the tree and then the
 * indicator for dropPath. The tree listens to its own focus and mouse events: focus state gates
 * canAutoscroll, mouse motion keeps hoverRow current with small repaints, and a press can snap the
 * view back to the left edge. Only after attachToScrollPane do updateUI and scroll-pane resizes
 * refresh the indent.
 */
package com.dorritix.richtext;

import com.dorritix.border.ColorRgba;
import com.dorritix.h.renderer.TreeNodeRenderer;
import com.dorritix.h.treetable.TreeTableCellRenderer;
import com.dorritix.ui.TreeSlideAnimator;
import com.dorritix.utils.LookUtils;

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
 * Tree with transparency support and autoscrolling.
 */
@SuppressWarnings("serial")
public class EnhancedTree extends JTree implements Autoscroll, FocusListener, MouseListener, MouseMotionListener, TreeSlideAnimator.Host
{
  /**
   * Read by updateUI to choose opacity and background; JTree's own constructor calls updateUI
   * before this initializer runs, and at that point the field already holds its default of false.
   */
  private boolean transparent = false;

  /** Intercept expansion changes. */
  private TreeSlideAnimator animator = new TreeSlideAnimator(this);

  /** Set this to false in order to disable expand and collapse animations. */
  protected boolean animateExpansion = true;

  /** Number of pixels around visible area where autoscrolling takes place. */
  private int autoscrollMargin = 12;

  /** Metal style tree? */
  private boolean metalStyle = false;

  /** Display lines between nodes and leafs. */
  private boolean showLines = true;

  /**
   * Path that paintDropIndicator highlights as the drop target; null means nothing is highlighted.
   */
  private TreePath dropPath;

  /** Last focused state? */
  private boolean focused = false;

  /** Row under the mouse, -1 if none. */
  private int hoverRow = -1;

  /** Whether this tree was attached to a scroll pane. */
  private boolean hasScrollPane = false;

  public EnhancedTree()
  {
    this(false);
  }

  public EnhancedTree( boolean transparent )
  {
    super();

    // Passing false changes nothing here, because JTree's constructor has already run updateUI
    // once with transparency off.
    setTransparent(transparent);

    //Register with the tooltip manager
    setToolTipText("");

    // A tree that is also a TreeTableCellRenderer registers none of these listeners, so it tracks
    // no focus or hover state.
    if( !(this instanceof TreeTableCellRenderer) )
    {
      addFocusListener(this);
      addMouseMotionListener(this);
      addMouseListener(this);
    }
  }

  /**
   * Returns a RichTextToolTip bound to this tree, so the text from getToolTipText below is shown
   * in that styled tip.
   */
  public JToolTip createToolTip()
  {
    RichTextToolTip tip = new RichTextToolTip();
    tip.setComponent( this );
    return tip;
  }

  /**
   * Marks the tree as hosted so that later updateUI calls refresh the indent, turns on indentation
   * in a TreeNodeRenderer's label, and adds listeners to the scroll pane and its vertical scroll
   * bar; a second call adds a second set of listeners.
   */
  public void attachToScrollPane( JScrollPane scrollPane )
  {
    hasScrollPane = true;

    if( getCellRenderer() instanceof TreeNodeRenderer )
      ((TreeNodeRenderer)getCellRenderer()).getCellLabel().indentEnabled = true;

    // Refresh the indent when the scroll pane width changes
    scrollPane.addComponentListener( new ScrollWidthListener( this, scrollPane ) );

    scrollPane.getVerticalScrollBar().addComponentListener( new TreeVisibilityAdapter( this ) );

  }

  /**
   * Setting BasicTreeUI's left indent to its current value leaves the indent unchanged but makes
   * the UI invalidate cached node sizes and recompute the tree size, which then takes effect on
   * the repaint.
   */
  void refreshIndent()
  {
    if( getUI() instanceof BasicTreeUI )
    {
      BasicTreeUI ui = (BasicTreeUI)getUI();
      int oldIndent = ui.getLeftChildIndent();

      ui.setLeftChildIndent( oldIndent );
    }
    repaint();
  }

  /**
   * getRowCount is read again on every pass, so rows that appear as earlier rows expand are
   * visited too.
   */
  public void expandAll()
  {
    for( int i = 0; i < getRowCount(); i++ )
    {
      expandRow(i);
    }
  }

  public void setExpandAnimation(boolean flag)
  {
    animateExpansion = flag;
  }

  /** 
   * Sets if lines are shown between nodes.
   */
  public void setShowLines(boolean on)
  {
    showLines = on;
  }

  public boolean isShowLines()
  {
    return showLines;
  }

  /**
   * Autoscroll is allowed only while the tree does not hold focus, as tracked by focusLost, and
   * LafHelper.isBorderAllowed accepts this tree.
   */
  public boolean canAutoscroll()
  {
    return !focused && LafHelper.isBorderAllowed(this);
  }

  /**
   * hoverRow is -1 when no row is under the mouse, so isHoverRow(-1) is true whenever nothing is
   * hovered.
   */
  public boolean isHoverRow(int row)
  {
    return row == hoverRow;
  }

  /**
   * Turning metal style on removes connecting lines through the JTree.lineStyle property and
   * reinstalls the UI when needsMetalUi says the current one must be swapped.
   */
  public void setMetalStyle(boolean metal)
  {
    metalStyle = metal;

    if( metal )
    {
      putClientProperty("JTree.lineStyle", "None");
      if( needsMetalUi(getUI()) )
        updateUI();
    }
  }

  /**
   * False for Aqua, GTK, the named Windows tree UI class and the Napkin look and feel; setUI keeps
   * those UIs unchanged even in metal style.
   */
  protected boolean needsMetalUi(TreeUI ui)
  {
    return (!LookUtils.isAqua() && !LookUtils.isGtk() && 
            !ui.getClass().getName().equals("com.dorritix.plaf.windows.WindowsTreeUI") && 
            !(UIManager.getLookAndFeel().getID().equals("Napkin")));
  }

  public void setUI(TreeUI ui)
  {
    if( metalStyle )
    {
      if( needsMetalUi(ui) )
      {
        // Any other UI is replaced by a MetalTreeUI before it is installed.
        ui = new MetalTreeUI();
      }
      super.setUI(ui);

      // Checked after installation so the UI has already loaded its default icons; a missing
      // expanded icon, or any GTK run, gets the Metal tree control icons.
      if( (ui instanceof MetalTreeUI) && ((((MetalTreeUI)ui).getExpandedIcon() == null) || LookUtils.isGtk()) )
      {
        ((MetalTreeUI)ui).setExpandedIcon(MetalIconFactory.getTreeControlIcon(false));
        ((MetalTreeUI)ui).setCollapsedIcon(MetalIconFactory.getTreeControlIcon(true));
      }
    }
    else
      super.setUI(ui);
    
  }

  /**
   * Also applies the orientation to the cell renderer.
   */
  public void applyComponentOrientation(ComponentOrientation co)
  {
    // The cell renderer is not a child component, so the orientation must be pushed to it
    // separately.
    super.applyComponentOrientation(co);
    if( getCellRenderer() instanceof JComponent )
      ((JComponent)getCellRenderer()).applyComponentOrientation(co);
  }

  /** 
   * Set if the tree is transparent or not.
   */
  public final void setTransparent(boolean trans)
  {
    // Only update the UI when the state changes
    if( transparent != trans )
    {
      transparent = trans;
      // Reinstalling the UI runs the overridden updateUI, which applies the opacity and background
      // for the new state.
      updateUI();
    }
  }

  /**
   * Shows the node's toString only when its row is clipped on the right. For example, a row at
   * x=10 and width 200 ends at 210; with a visible rect at x=0 and width 150 ending at 150, 210 >
   * 150 gives a tip. Returning null shows no tip.
   */
  public String getToolTipText(MouseEvent e)
  {
    Point p = e.getPoint(); // location of tool tip
    String tip = null;

    TreePath selPath = getPathForLocation(p.x, p.y);
    Object item = null;
    if( selPath != null )
      item = selPath.getLastPathComponent();

    if( item != null )
    {
      Rectangle r = getPathBounds(selPath);
      Rectangle vis = getVisibleRect();
      if( r.x + r.width > vis.x + vis.width )
        tip = item.toString();
    }
    return tip;
  }

  /**
   * Auto scroll to leftmost if not LTR.
   */
  public void expandPath(TreePath path)
  {
    // getPathBounds returns null when the path has no visible row, and then nothing is scrolled.
    super.expandPath(path);
    if( !getComponentOrientation().isLeftToRight() )
    {
      Rectangle r = getPathBounds(path);
      if( r == null )
        return;

      // Keeps the row's y and size but moves it to x=0, so for example (300, 40, 120, 18) becomes
      // (0, 40, 120, 18) and the view scrolls to its left edge.
      r.translate(-r.x, 0);
      scrollRectToVisible(r);
    }
  }

  /**
   * Requests no repaint; the new highlight appears at the next paint.
   */
  public void setDropPath(TreePath p)
  {
    dropPath = p;
  }

  /** True if the component is currently animated. */
  public boolean isAnimating()
  {
    // A progress of exactly 1.0 means no animation is running.
    return animator.progress != 1.0f;
  }

  /**
   * While animating, the animator paints the tree.
   */
  public void paintComponent(Graphics g)
  {
    if( isAnimating() )
    {
      animator.paint(g);
      return;
    }

    // paintDropIndicator paints the tree itself first, so this one call covers both.
    paintDropIndicator(g);
  }


  /**
   * Paints the tree, then overlays the drop highlight for dropPath.
   */
  public void paintDropIndicator(Graphics g)
  {
    super.paintComponent(g);

    if( dropPath != null )
    {
      Graphics2D g2d = (Graphics2D)g;
      int row = getRowForPath(dropPath);
      // A drop path without a row is drawn as a 2-pixel red bar across the top of the tree.
      if( row == -1 )
      {
        // root is drop item
        g.setColor(Color.red);
        g2d.fillRect(0, 0, getWidth() - 1, 2);
        return;
      }
      Rectangle dropBounds = getRowBounds(row);
      // getRowBounds gives null when the row no longer exists, and then no highlight is drawn.
      if( dropBounds == null )
        return;
      // Half-transparent gradient from the tree background at the row's horizontal middle and top
      // to the selection background at its bottom-right corner.
      g2d.setPaint(new GradientPaint((float)(dropBounds.getX() + dropBounds.getWidth() * 0.5), (float)dropBounds.getY(), LafHelper.withAlpha(getBackground(), 128), // unselected dragover
          (float)(dropBounds.getX() + dropBounds.getWidth()), (float)(dropBounds.getY() + dropBounds.getHeight()), LafHelper.withAlpha(UIManager.getColor("Tree.selectionBackground"), 128), // selected item
          false));

      g2d.fillRect((int)dropBounds.getX(), (int)dropBounds.getY(), (int)dropBounds.getWidth() - 1, (int)dropBounds.getHeight() - 1);
      g.setColor(Color.lightGray);

      //Round rect
      ((Graphics2D)g).drawRoundRect((int)dropBounds.getX(), (int)dropBounds.getY(), (int)dropBounds.getWidth() - 1, (int)dropBounds.getHeight() - 1, 4, 4);

    }
  }

  public void updateUI()
  {
    // super.updateUI installs the new UI through the setUI override, so metal style is in place
    // before opacity, background and indent are set.
    super.updateUI();
    setOpaque(!transparent);
    if( transparent )
    {
      // Fully transparent background
      setBackground( new ColorRgba(255, 255, 255, 0) );
    }
    // Only a tree passed to attachToScrollPane refreshes its indent here.
    if( hasScrollPane )
    {
      refreshIndent();
    }
  }

  /**
   * Autoscroll support.
   */
  public void autoscroll(Point p)
  {
    // Scrolls when the drag point is within autoscrollMargin pixels (12 by default) of the visible
    // edge, with the same margin as getAutoscrollInsets.
    LafHelper.autoScroll(p, this, autoscrollMargin);
  }

  //FocusListener interface
  public void focusGained(FocusEvent e)
  {
    focused = true;
  }

  public void focusLost(FocusEvent e)
  {
    // A temporary loss to another component in the same owner window keeps the tree counted as
    // focused, so canAutoscroll stays false; a permanent loss, or a temporary one with no opposite
    // component or to another window, clears it.
    if( e.isTemporary() && e.getOppositeComponent() != null && 
        DialogUtils.getOwnerWindow(e.getOppositeComponent()) == DialogUtils.getOwnerWindow(EnhancedTree.this) )
      return;

    focused = false;
  }

  //MouseMotionListener
  public void mouseDragged(MouseEvent e)
  {
  }
  public void mouseMoved(MouseEvent e)
  {
    Point loc = e.getPoint();
    // getRowForLocation gives -1 off any row, which clears the hover.
    updateHoverRow(getRowForLocation(loc.x, loc.y));
  }

  // MouseListener
  public void mouseExited(MouseEvent e)
  {
    updateHoverRow( -1 );
  }

  /**
   * Repaints only the bounds of the old and new hovered rows instead of the whole tree; a row that
   * no longer exists has null bounds and is skipped.
   */
  private void updateHoverRow( int newHoverRow )
  {
    if( newHoverRow != hoverRow )
    {
      int oldHoverRow = hoverRow;
      hoverRow = newHoverRow;
      if( oldHoverRow != -1 )
      {
        Rectangle rb = getRowBounds( oldHoverRow );
        if( rb != null )
          repaint( rb );
      }
      if( hoverRow != -1 )
      {
        Rectangle rb = getRowBounds( hoverRow );
        if( rb != null )
          repaint( rb );
      }
    }
  }

  public void mousePressed(MouseEvent e)
  {
    // Scroll back to the left edge on click when horizontal scrolling is disabled
    if( getParent() != null && getParent().getParent() instanceof StyledScrollPane )
    {
      // Only a tree inside a StyledScrollPane whose horizontal scroll bar is never shown is pulled
      // back; any other policy leaves the view alone.
      if( ((StyledScrollPane)getParent().getParent()).getHorizontalScrollBarPolicy() != ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER )
        return;

      Rectangle d = getVisibleRect();
      if( d.x == 0 )
        return;

      // A view at x=80 moves to x=0 with the same size, so the left edge of the tree comes back
      // into view.
      d.translate( -d.x, 0 );
      scrollRectToVisible( d );
    }
  }

  public void mouseClicked(MouseEvent e)
  {
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseReleased(MouseEvent e)
  {
  }

  // Autoscrollable
  public Insets getAutoscrollInsets()
  {
    // Gives the band of autoscrollMargin pixels around the visible area where a drag triggers
    // autoscroll.
    return LafHelper.getInsetsAroundVisible(this, autoscrollMargin);
  }

  /**
   * Intercept expansion attempts if this flag is detected.
   */
  protected void setExpandedState(TreePath path, boolean state)
  {
    // Animates only when animation is enabled, not on Aqua unless one click toggles, and only for
    // non-null paths ending in a TreeNode; every other case expands or collapses at once.
    if (animateExpansion && (!LookUtils.isAqua() || getToggleClickCount() <= 1) && path != null && path.getLastPathComponent() instanceof TreeNode)
    {

      // No change in state, nothing to animate
      if( !(state ^ isExpanded(path)) )
      {
        // XOR is false when the requested state equals the current one, so the call goes straight
        // to JTree.
        super.setExpandedState(path, state);
        return;
      }

      // Cancel any running animation
      if( animator.animation != null )
        animator.animation.update();

      // The animator now drives the expand or collapse, and isAnimating stays true until its
      // progress reaches 1.0.
      animator.startAnimation( path, state );
    }
    else
    {
      super.setExpandedState(path, state);
    }
  }

  /** Expands or collapses without animation. */
  public void setExpandedStateAnimated(TreePath path, boolean state)
  {
    // Calls JTree's setExpandedState directly, so it never reaches the animation branch above and
    // cannot start another animation.
    super.setExpandedState(path, state);
  }

}
