/*
 * Viewport that can paint a vertical gradient instead of its flat background, and can use a basic
 * UI delegate for a flat look. The component is opaque only while both the flat look and the
 * gradient are off. updateUI makes it transparent again after each UI change.
 */
package com.dorritix.richtext;

import com.dorritix.utils.LookUtils;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JViewport;
import javax.swing.plaf.ViewportUI;
import javax.swing.plaf.basic.BasicViewportUI;

public class GradientViewport
	extends JViewport {
	private boolean useAltUI = false;
	
    private boolean gradientEnabled = false;
    
    private static final int GRADIENT_LIMIT = 50;
    
    public void setGradientBackground(boolean enabled, Color base) {
        gradientEnabled = enabled;
        setBackground(base);
        boolean opaque = !useAltUI && !gradientEnabled;
        setOpaque(opaque);
    }
    
    protected void paintGradient(Graphics g) {
        // For a height of 200, h is 100. Rows 0 to 99 get a gradient from the brighter background
        // to the background, and rows 100 to 198 are filled with the plain background.
        int h = getHeight() / 2;
        Graphics2D g2d = (Graphics2D)g;
        
        g2d.setPaint(new GradientPaint(0, 0, getBackground().brighter(), 0, h, getBackground(), true));
        int count = h;
        g2d.fillRect(0, 0, getWidth() - 1, count);
        if (count < h) {
            return;
        }
        g.setColor(getBackground());
        g2d.fillRect(0, h, getWidth() - 1, getHeight() - h - 1);
    }

    @Override
    public void paintComponent(Graphics g) {
        if (gradientEnabled) {
            paintGradient(g);
        } else {
            super.paintComponent(g);
        }
    }

    public void setFlatLook(boolean flat) {
        // updateUI runs only when the value changes, and its setUI call reads the new flag.
        if (useAltUI != flat) {
            useAltUI = flat; 
            updateUI();
        }
    }
    
    @Override
	public void scrollRectToVisible(Rectangle rect) {
    	ComponentOrientation orientation = this.getComponentOrientation();
        
        if (!orientation.isLeftToRight()) {
        	// In right-to-left orientation the caller's rectangle is moved 1000 pixels to the
        	// right, in place, before scrolling.
        	int SHIFT_RIGHT = 1000;
        	
        	rect.translate(SHIFT_RIGHT, 0);
        }
		
		super.scrollRectToVisible(rect);
	}

    @Override
    public void setUI(ViewportUI ui) {
        // The basic delegate replaces the given one only with the flat look on and either
        // LookUtils check true.
        if (useAltUI && (LookUtils.isDeepBlue() || LookUtils.isA03())) {
            ui = new BasicViewportUI();
        }
        
        super.setUI(ui);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        if (useAltUI || gradientEnabled) {
            setOpaque(false);
        }
    }
}
