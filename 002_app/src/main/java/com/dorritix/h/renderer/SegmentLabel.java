/*
 * One segment of a SegmentedRenderer row, sized by a character count. A count of 0 keeps the
 * label's natural width. A positive count fixes the width at that many 'W' widths plus 2 pixels. A
 * count of -1 lets the segment stretch without limit.
 */
package com.dorritix.h.renderer;

import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.JLabel;

class SegmentLabel extends JLabel {
    private int charCount = 0;
    private int charWidth = 0;
    /**
     * Reused on every call, so callers get back the same Dimension object each time and should not
     * keep it or change it.
     */
    private Dimension preferredSize = new Dimension();
    private Dimension maximumSize = new Dimension();
    final SegmentedRenderer owner;
    
    SegmentLabel(SegmentedRenderer owner) {
        super();
        
        this.owner = owner;
    }
    
    SegmentLabel(SegmentedRenderer owner, int charCount) {
        super();
        this.owner = owner;
    	this.charCount = charCount;
    }

    protected int getCharWidth() {
        // Measured once from the current font and then cached. For example, a 'W' 9 pixels wide
        // with charCount 5 gives a width of 47.
        if (charWidth == 0) {
            FontMetrics fm = getFontMetrics(getFont());
            charWidth = fm.charWidth('W');
        }
        return charWidth;
    }

    public Dimension getMinimumSize() {
        // Matching the preferred size keeps BoxLayout from squeezing a fixed segment narrower.
        return getPreferredSize();
    }
    
    public Dimension getPreferredSize() {
        Dimension pref = super.getPreferredSize();
        preferredSize.width = pref.width;
        preferredSize.height = pref.height;
        
        if (charCount > 0)
            preferredSize.width = 2 + charCount*getCharWidth();
        
        return preferredSize;
    }
    
    public Dimension getMaximumSize() {
        Dimension max = super.getMaximumSize();
        maximumSize.height = Short.MAX_VALUE;
        
        if (charCount == -1)
            maximumSize.width = Short.MAX_VALUE;
        else if (charCount != 0)
            maximumSize.width = 2 + charCount*getCharWidth();
        else
            maximumSize.width = max.width;
        
        return maximumSize;
    }
}
