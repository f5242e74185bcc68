/*
 * Draws a single gray line along the bottom row of a component's border area and reports insets
 * that reserve exactly that one row.
 */
package com.dorritix.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;
import javax.swing.plaf.UIResource;

class BottomLineBorder extends AbstractBorder implements UIResource {
    protected Insets margin = new Insets(0, 0, 1, 0);
    
    public void paintBorder( Component c, Graphics g, int x, int y, int w, int h ) {
        g.translate(x, y);
        g.setColor(Color.gray);
        // Row h-1 is the last row, which falls inside the one-pixel bottom inset.
        g.drawLine(0, h-1, w-1, h-1);
        g.translate(-x, -y);
    }
    
    public Insets getBorderInsets( Component c ) {
        // A fresh Insets is returned so callers cannot alter the shared margin.
        return new Insets(margin.top, margin.left, margin.bottom, margin.right);
    }
    
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.bottom = margin.bottom;
        insets.right = margin.right;
        insets.left = margin.left;
        insets.top = margin.top;
        return insets;
    }
    
    
};
