/*
 * A toolbar button that takes no focus on click, is non-opaque, aligns content to the leading edge
 * and can carry padding of 4 pixels above and below with margin pixels on each side (6 by
 * default). Its insets come from OrientableToolBar.computeInsets, so the vertical padding follows
 * the font size. A hand cursor is set when SystemUtils.xpStyleDisabled is true. Inside a vertical
 * JToolBar, its preferred, minimum and maximum sizes all take the width of the widest sibling, so
 * the buttons line up in a column.
 */
package com.dorritix.richtext;

import com.dorritix.utils.SystemUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class ToolbarButton  extends ToolbarActionButton
{

  private Insets padding;

  public ToolbarButton()
  {
    this(6);
  }

  public ToolbarButton(Action a)
  {
    this(a, 6);
  }

  public ToolbarButton(Action a, int margin)
  {
    super(a);

    setRequestFocusEnabled(false);
    setOpaque(false);
    setHorizontalAlignment(SwingConstants.LEADING);

    // A margin of zero or less leaves padding null, so getInsets returns the default insets.
    if( margin > 0 )
      setPadding( new Insets(4, margin, 4, margin) );

    if( SystemUtils.xpStyleDisabled )
    {
      setCursor( Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) );
    }
  }

  public ToolbarButton(int margin)
  {
    setRequestFocusEnabled(false);
    setOpaque(false);
    setHorizontalAlignment(SwingConstants.LEADING);

    if( margin > 0 )
      setPadding( new Insets(4, margin, 4, margin) );

    if( SystemUtils.xpStyleDisabled )
    {
      setCursor( Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) );
    }

  }

  /**
   * The unwidened size; sibling ToolbarButtons read this instead of getPreferredSize, so two
   * buttons never call each other's widening code endlessly.
   */
  public Dimension getBasePreferredSize()
  {
    return super.getPreferredSize();
  }

  public Dimension getMinimumSize()
  {
    // In a vertical toolbar the minimum and maximum both equal the widened preferred size, so the
    // layout gives the button exactly that size.
    if( getParent() instanceof JToolBar && ((JToolBar)(getParent())).getOrientation() == JToolBar.VERTICAL )
      return getPreferredSize();
    return super.getMinimumSize();
  }

  public Dimension getMaximumSize()
  {
    if( getParent() instanceof JToolBar && ((JToolBar)(getParent())).getOrientation() == JToolBar.VERTICAL )
      return getPreferredSize();
    return super.getMaximumSize();
  }

  /**
   * In a vertical toolbar the width is the widest of all components in the toolbar.
   */
  public Dimension getPreferredSize()
  {
    // For example, sibling widths of 40, 65 and 50 make every button in the vertical toolbar
    // report a width of 65; the height stays the button's own.
    Dimension d = getBasePreferredSize();

    if( getParent() instanceof JToolBar && ((JToolBar)(getParent())).getOrientation() == JToolBar.VERTICAL )
    {
      Component[] c = ((JToolBar)(getParent())).getComponents();
      for( int i = 0; i < c.length; i++ )
      {
        if( c[i] != this )
        {
          if( c[i] instanceof ToolbarButton )
          {
            if( ((ToolbarButton)c[i]).getBasePreferredSize().width > d.width )
              d.width = ((ToolbarButton)c[i]).getBasePreferredSize().width;
          }
          else
          {
            if( c[i].getPreferredSize().width > d.width )
              d.width = c[i].getPreferredSize().width;
          }
        }
      }
    }
    return d;
  }

  public final void setPadding( Insets insets )
  {
    padding = insets;
  }

  /**
   * Returns the padding if set and larger than the default insets.
   */
  public Insets getInsets()
  {
    // Recomputed on every call, so a font change updates the vertical padding.
    return (OrientableToolBar.computeInsets(this, super.getInsets(), padding));
  }


}
