/*
 * Panel for use in a scroll pane that follows the viewport's width, scrolls vertically, and is
 * never shorter than the area showing it.
 */
package com.dorritix.ui;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

//Support for Scrollable
public class ScrollablePanel
extends OpaquePanel
implements Scrollable {

  public ScrollablePanel( final boolean doubleBuffered ) {
    super( doubleBuffered );
  }

  public Dimension getPreferredSize() {

    Dimension result = null;

    // With a CardLayout the size is that of the first visible child, the shown card, rather than
    // the largest card.
    if( getLayout() instanceof CardLayout ) {

      final Component[] children = getComponents();

      for( int i = 0;i < children.length;i++ ) {

        if( children[i].isVisible() ) {

          result = children[i].getPreferredSize();
          break;
        }
      }
    }

    if( result == null ) {
      result = super.getPreferredSize();
    }

    //Do not have smaller area than the parent
    Container parent = getParent();

    if( parent == null || parent.getParent() == null ) {
      return result;
    }

    // Inside a viewport the height comes from the viewport's parent minus its top and bottom
    // insets: a 100 pixel result in a 300 pixel parent with 1 pixel insets becomes 298.
    if( parent instanceof JViewport ) {
      parent = parent.getParent();
    }

    int parentHeight = parent.getHeight();

    if( parent instanceof JComponent ) {
      parentHeight -= ( (JComponent) parent ).getInsets().top + ( (JComponent) parent ).getInsets().bottom;
    }

    if( result.height < parentHeight ) {
      result.height = parentHeight;
    }

    return result;
  }

  /**
   * Width follows the viewport, so there is no horizontal scrolling, while height is left free to
   * scroll.
   */
  public boolean getScrollableTracksViewportWidth() {
    return true;
  }

  public Dimension getPreferredScrollableViewportSize() {
    return getPreferredSize();
  }

  public int getScrollableUnitIncrement(
  final Rectangle visibleRect,
  final int orientation,
  final int direction ) {

    return 6;
  }

  public int getScrollableBlockIncrement(
  final Rectangle visibleRect,
  final int orientation,
  final int direction ) {

    // Vertical block steps are half the visible height, 200 for a 400 pixel view; horizontal uses
    // 20, and unit steps are always 6.
    if( orientation == SwingConstants.VERTICAL ) {
      return visibleRect.height / 2;
    }

    return 20;
  }

  public boolean getScrollableTracksViewportHeight() {
    return false;
  }
}
