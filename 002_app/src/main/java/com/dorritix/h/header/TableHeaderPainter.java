/*
 * Paints table header backgrounds and supplies header borders and background colours. getBorder
 * returns one of two static borders that all instances share. getHeaderBackground picks a colour
 * from the look and feel or from the component. paintHeader fills the component either with a
 * vertical two-colour gradient or with a flat colour, depending on the per-instance gradientMode
 * set through setGradientMode.
 */
package com.dorritix.h.header;

import com.dorritix.border.BorderFactory2;
import com.dorritix.border.BottomLineTickBorder;
import com.dorritix.richtext.LafHelper;
import com.dorritix.utils.LookUtils;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public class TableHeaderPainter {

    private static final Border raisedBorder = new BottomLineTickBorder(2, 2);
    private static final Border plainBorder = new CompoundBorder(BorderFactory2.createHeaderBorder(), BorderFactory.createEmptyBorder(2, 4, 2, 1));

    private static Color defaultBackground = new Color(240, 240, 240);

    /**
     * A value of 0 or below gives a flat fill. A value of 1 runs from the brighter colour at the
     * top to the background at the bottom, and any other positive value reverses that.
     */
    private int gradientMode = 1;

    public void setGradientMode(int mode) {
        this.gradientMode = mode;
    }

    public Border getBorder(boolean raised) {
        if (raised) {
            return raisedBorder;
        } else {
            return plainBorder;
        }
    }

    /**
     * For the active header, Vista look and feel gets a fixed light grey (240,240,240) and other
     * looks use UIManager's TableHeader.background. Otherwise the component's own background is
     * returned.
     */
    public static Color getHeaderBackground(JComponent header, boolean showingActiveHeader) {
        if (showingActiveHeader) {
            if (LookUtils.isVistaLaf()) {
                return defaultBackground;
            } else {
                return UIManager.getColor("TableHeader.background");
            }
        } else {
            return header.getBackground();
        }
    }


    public void paintHeader(Graphics g, JComponent comp) {
        Color bg = null;
        if (gradientMode > 0) {
            Graphics2D g2d = (Graphics2D) g;
            LafHelper.enableTextAntialiasConditional(g, false);
            bg = comp.getBackground();
            g2d.setPaint(LafHelper.createGradientPaint(bg, 0, 0, 0, comp.getHeight()));
            Color bright;
            bright = bg.brighter();
            // Color.brighter() of white stays white, which would give a flat gradient, so light
            // grey is used instead to keep a visible shade.
            if (bg.equals(Color.white)) bright = Color.lightGray;
            GradientPaint gp;
            if (gradientMode==1) {
                gp = new GradientPaint(0, 0, bright, 0, comp.getHeight(), bg, false);
            } else {
                gp = new GradientPaint(0, 0, bg, 0, comp.getHeight(), bright, false);
            }
            g2d.setPaint(gp);
        } else {
            g.setColor(comp.getBackground());
        }
        // Leaves the bottom pixel row of the component unpainted.
        g.fillRect(0, 0, comp.getWidth(), comp.getHeight() - 1);
    }

}
