/*
 * A toggle button for toolbars that takes no focus on click, is non-opaque and can carry padding
 * of 4 pixels above and below with margin pixels on the sides. Like ToolbarButton, its insets come
 * from OrientableToolBar.computeInsets, but it does not widen to match siblings. A hand cursor is
 * set when SystemUtils.xpStyleDisabled is true.
 */
package com.dorritix.richtext;

import com.dorritix.utils.LookUtils;
import com.dorritix.utils.SystemUtils;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ItemEvent;

import javax.swing.Action;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicBorders;

@SuppressWarnings("serial")
/**
 * A toolbar toggle button with optional padding. 
 */
public class ToolbarToggleButton extends ToolbarColorButton
{

  private Insets padding;
  private boolean keepPadding = false;
  private EmptyBorder normalBorder;

  public ToolbarToggleButton()
  {
    this(6, false);
  }

  public ToolbarToggleButton(Action a)
  {
    this(a, 6);
  }

  public ToolbarToggleButton(Action a, int margin)
  {
    super(a);

    setRequestFocusEnabled(false);
    setOpaque(false);

    if( margin > 0 )
      setPadding( new Insets(4, margin, 4, margin) );

    if( SystemUtils.xpStyleDisabled )
    {
      setCursor( Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) );
    }
  }
  
  public ToolbarToggleButton(int margin)
  {
    this(margin, false);
  }
  
  public ToolbarToggleButton(int margin, boolean keepEvenOnAqua)
  {
    super();

    setRequestFocusEnabled(false);
    setOpaque(false);
    keepPadding = keepEvenOnAqua;
    
    // With keepEvenOnAqua set, padding is applied even for a zero margin, giving for example
    // Insets(4, 0, 4, 0).
    if( keepEvenOnAqua || margin > 0 )
    {
      setPadding( new Insets(4, margin, 4, margin) );
      normalBorder = null;
    }

    if( SystemUtils.xpStyleDisabled )
    {
      setCursor( Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) );
    }
  }

  /**
   * Public, so classes outside the button hierarchy can fire item events that AbstractButton only
   * exposes as protected.
   */
  public void fireItemStateChanged(ItemEvent e)
  {
    super.fireItemStateChanged(e);
  }
  
  private void updateBorder()
  {
    if( LookUtils.isGtk() )
    {
      if( normalBorder == null )
        normalBorder = new EmptyBorder(getInsets());
      
      if( isSelected() )
        setBorder(BasicBorders.getToggleButtonBorder());
      else
        setBorder(normalBorder);
    }
  }

  public final void setPadding( Insets insets )
  {
    padding = insets;
  }


  /**
   * Padding replaces the default insets only when larger, and its top and bottom follow the font
   * size on each call.
   */
  public Insets getInsets()
  {
    return (OrientableToolBar.computeInsets(this, super.getInsets(), padding));
  }
}
