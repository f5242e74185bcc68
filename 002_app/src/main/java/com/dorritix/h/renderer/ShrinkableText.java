/*
 * A LayoutPanel for drawing text that ignores repaint requests and passes on only text property
 * changes. It can also cap its width at its preferred width.
 */
package com.dorritix.h.renderer;

import com.dorritix.richtext.LayoutPanel;

import java.awt.Rectangle;

public class ShrinkableText extends LayoutPanel
{
    private boolean shrinkToPreferred = false;
    
    public ShrinkableText(boolean setMaxHeight, boolean shrinkToPreferred)
    {
        super (setMaxHeight);

        this.shrinkToPreferred = shrinkToPreferred;
    }
    
    public void setBounds(int x, int y, int width, int height) {
        // With shrinkToPreferred, an offered width of 200 and a preferred width of 80 gives 80; a
        // narrower offered width is kept as it is.
        super.setBounds(x, y, shrinkToPreferred ? Math.min(getPreferredSize().width, width) : width, height);
    }
    
    public void repaint(long tm,int x,int y,int width,int height) {}
    
    public void repaint(Rectangle r) {}
    
    // only text changes are forwarded
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        if (propertyName == "text")
            super.firePropertyChange(propertyName, oldValue, newValue);
    }
    
    public void firePropertyChange(String propertyName,boolean oldValue,boolean newValue) {}
}
