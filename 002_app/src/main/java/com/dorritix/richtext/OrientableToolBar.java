/*
 * A JToolBar configured by bit flags at construction: the transparent flag makes it non-opaque and
 * skips background painting, and the fixed-layout flag installs a ToolBarLayout. Because
 * installing a toolbar UI can replace opacity and layout, every updateUI call queues a
 * ToolBarInitTask that applies those flags again later on the event thread. A short config string
 * stores visibility and placement: in the first field, 0 means hidden, 1 north horizontal, 2 west
 * vertical, 3 south horizontal and 4 east vertical. applyConfig reads that string and
 * toConfigString writes it. computeInsets holds the font-based padding rule used by the toolbar
 * buttons.
 */
package com.dorritix.richtext;

import com.dorritix.layout.ComponentRegionLayout;
import com.dorritix.ui.layout.ToolBarLayout;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.plaf.ToolBarUI;

public class OrientableToolBar extends JToolBar implements AncestorListener
{
  public static final int FLAG_PLAIN = 0;
  public static final int FLAG_FLOATING = 1;
  public static final int FLAG_TRANSPARENT = 2;
  public static final int FLAG_FIXED_LAYOUT = 4;

  /** Style flags, see the FLAG_ constants. */
  /* package */int flags = 0;
  
  /** For storing the locale based name. */
  private String localeKey = null;
  private String localeBundle = null;

  /**
   * BorderLayout constraint for where the toolbar belongs, set by applyConfig and read through
   * getPosition.
   */
  private String position = BorderLayout.NORTH;
  
  boolean autoVisible = true;
  
  public OrientableToolBar()
  {
    this(FLAG_PLAIN);
    setFloatable(false);
  }
  
  public OrientableToolBar(int flags)
  {
    super();
    
    addAncestorListener( this );
    this.flags = flags;
    
    // 7 is the union of the floating, transparent and fixed-layout bits, so the property is set
    // only when none of them is given; for example flags 0 sets it and flags 2 does not.
    if( (flags & 7) == 0 )
      putClientProperty("EnableCandyland", Boolean.TRUE);
    
    if( (flags & FLAG_TRANSPARENT) > 0 )
    {
      setOpaque(false);
      setFloatable(false);
    }

    if( (flags & FLAG_FIXED_LAYOUT) > 0 )
      setLayout( new ToolBarLayout(0, 1) );
  }
  
  public void paintComponent(Graphics g)
  {
    if( (flags & FLAG_TRANSPARENT) > 0 )
      return;
    
    super.paintComponent(g);
  }
  
  public void setRollover(boolean rollover)
  {
    super.setRollover(rollover);
  }
  
  protected void addImpl(Component comp, Object constraints, int index)
  {
    super.addImpl(comp, constraints, index);
    // A separator is turned perpendicular to the toolbar, horizontal in a vertical bar and
    // vertical otherwise, and its UI is reinstalled for the new orientation.
    if(comp instanceof OrientableSeparator)
    {
      ((OrientableSeparator)comp).setOrientation( getOrientation() == SwingConstants.VERTICAL ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL );
      ((OrientableSeparator)comp).updateUI();
    }
  }
  
  public String getPosition()
  {
    return position;
  }
  
  public void applyConfig(String s)
  {
    try
    {
      // Malformed input throws inside the try and is ignored; an empty first field fails at charAt
      // before setVisible, so the toolbar keeps its old state.
      String[] args = StringUtils.split(s, ',');
      if( args.length == 0 )
        return;
  
      // Any first character other than 0 shows the toolbar; a digit outside 1 to 4 leaves
      // orientation and position unchanged.
      this.setVisible( args[0].charAt(0) != '0' );
      
      //Update orientation
      if( args[0].charAt(0) == '1' )
      {
        setOrientation( JToolBar.HORIZONTAL );
        position = BorderLayout.NORTH;
      }
      else if( args[0].charAt(0) == '2' )
      {
        setOrientation( JToolBar.VERTICAL );
        position = BorderLayout.WEST;
      }
      else if( args[0].charAt(0) == '3' )
      {
        setOrientation( JToolBar.HORIZONTAL );
        position = BorderLayout.SOUTH;
      }
      else if( args[0].charAt(0) == '4' )
      {
        setOrientation( JToolBar.VERTICAL );
        position = BorderLayout.EAST;
      }
    }
    catch(Throwable ignored){}
  }

  public String toConfigString()
  {
    String s = "";
    if( isVisible() )
    {
      // When the parent uses a ComponentRegionLayout, its region decides the digit, so a toolbar
      // in the west region gives "2,0,0"; a hidden toolbar gives "0,0,0".
      if( getParent().getLayout() instanceof ComponentRegionLayout )
      {
        int i = ((ComponentRegionLayout)getParent().getLayout()).regionOf(this);
        if( i == SwingConstants.WEST )
          s += 2;
        else if( i == SwingConstants.SOUTH )
          s += 3;
        else if( i == SwingConstants.EAST )
          s += 4;
        else //Default
          s += 1;
      }
      else
      {
        // Without region information only orientation is written, so a south or east placement is
        // saved as 1 or 2.
        if (getOrientation() == JToolBar.HORIZONTAL)
          s += 1;
        else
          s += 2;
      }
    }
    else
    {
      s += 0;
    }
    // Remaining fields are always written as zero
    return s += ",0,0";
  }
  
  
  public void setLocalizedName( String bundle, String key )
  {
    localeBundle = bundle;
    localeKey = key;
    applyLocalizedName();
  }
  
  /**
   * Runs from updateUI as well, so the name is resolved again from the bundle after a UI change;
   * nothing happens until a key is set.
   */
  private void applyLocalizedName()
  {
    if( localeKey != null )
      setName( LocaleUtils.getString(localeBundle, localeKey) );
  }
  
  public void setUI(ToolBarUI ui)
  {
    super.setUI(ui);
  }
  
  public void updateUI()
  {
    // The queued task reads the flags when it runs, so even the updateUI call made by JToolBar's
    // constructor, before flags is assigned, applies the final flags.
    refreshUiLater();
    
    applyLocalizedName();
  }
  
  private void refreshUiLater()
  {
    super.updateUI();

    SwingUtilities.invokeLater( new ToolBarInitTask( this ));
  }
  
  public void ancestorAdded(AncestorEvent event)
  {
  }
  public void ancestorMoved(AncestorEvent event){}
  public void ancestorRemoved(AncestorEvent event){}
  
  /**
   * Equals 6: both the transparent and fixed-layout bits.
   */
  public static final int FLAG_CANDYLAND = FLAG_TRANSPARENT | FLAG_FIXED_LAYOUT;


  /**
   * Sets the padding's top and bottom in place from the font size: 11 points or less (or no font)
   * gives 4, 12 to 13 gives 5, and larger gives 6. The padding replaces the insets when its top or
   * left is larger. For example, a 12-point font with padding (4,6,4,6) and insets (2,2,2,2)
   * returns (5,6,5,6). A null padding always returns the insets.
   */
  public static Insets computeInsets(JComponent c, Insets insets, Insets padding) 
  {
    // Vertical padding depends on the font size
    if (padding != null) 
    {
      int size = 11;
      int vPadding = padding.top;

      if( c.getFont() != null )
        size = c.getFont().getSize();

      if( size <= 11 )
        vPadding = 4;
      if( size > 11 && size <= 13 )
        vPadding = 5;
      else if( size > 13 )
        vPadding = 6;

      padding.bottom = vPadding;
      padding.top = vPadding;

      // Use the padding when it exceeds the current insets
      if (padding.top > insets.top || padding.left > insets.left) 
        return padding;
    }
    return insets;
  }

}
