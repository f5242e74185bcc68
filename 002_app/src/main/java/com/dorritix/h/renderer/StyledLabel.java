/*
 * A transparent label for cell painting that draws its text with conditional antialiasing and
 * ignores layout and repaint requests.
 */
package com.dorritix.h.renderer;

import com.dorritix.richtext.LafHelper;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

public class StyledLabel extends JLabel {

    public void updateUI() {
        // Uses BasicLabelUI under every look and feel, and makes the label transparent again after
        // each UI change.
        setUI(new BasicLabelUI());
        setOpaque(false);
    }
    
    public void paintComponent(Graphics g) {
        LafHelper.enableTextAntialiasConditional(g, false);
        super.paintComponent(g);
    }
    
    public void validate() {}
    public void revalidate() {}
    public void repaint(long tm,int x,int y,int width,int height) {}
    public void repaint(Rectangle r) {}   
}
