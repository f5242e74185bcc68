package com.dorritix.ui;

import com.dorritix.utils.LookUtils;

import java.awt.Dimension;

import javax.swing.JSeparator;

/**
 * Allows the user to set an arbitrary length or width for a separator.
 */
public class LengthSeparator extends JSeparator {
    /**
     * The length (preferred size) for the separator.
     */
    int fixedLength = 0;
    public LengthSeparator()
    {
    }
    /**
     * Creates a separator with the given fixed length (preferred size).
     */
    public LengthSeparator(int lengthPx)
    {
        fixedLength = lengthPx;
    }

    /**
     * In Aqua the minimum equals the preferred size, which there is the default size, so
     * fixedLength has no effect.
     */
    @Override
    public Dimension getMinimumSize()
    {
        if (LookUtils.isAquaLookAndFeel())
          // In the Aqua look-and-feel the minimum size is the preferred size.
          return (getPreferredSize());

      Dimension min = super.getMinimumSize();

    // A vertical separator uses fixedLength as its width, a horizontal one as its height; zero
    // keeps the superclass size.
    if (fixedLength != 0 && getOrientation() == JSeparator.VERTICAL)
    {
      min.width = fixedLength;
    }
    else if (fixedLength != 0) {
            min.height = fixedLength;
        }

    return (min);
  }

    /**
     * @return The preferred size for this separator.
     */
  @Override
  public Dimension getPreferredSize()
{
      // The superclass size is changed in place; Aqua keeps it unchanged.
      Dimension pref = super.getPreferredSize();

        if (LookUtils.isAquaLookAndFeel())
        // In the Aqua look-and-feel the default size is used.
        return (pref);

    if (fixedLength != 0 && getOrientation() == JSeparator.VERTICAL)
    {
      pref.width = fixedLength;
    }
      else if (fixedLength != 0) {
             pref.height = fixedLength;
         }
    return (pref);
  }

}
