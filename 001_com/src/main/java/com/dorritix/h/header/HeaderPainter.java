/*
 * Supplies table header borders and a background colour, and paints the header's background fill.
 * The borders and the Flat background colour are static and shared by all instances. style belongs
 * to each instance and picks the fill: 0 or below gives a flat fill, 1 a gradient that is lighter
 * at the top, and any other positive value a gradient that is lighter at the bottom.
 */
package com.dorritix.h.header;

import com.dorritix.border.Borders;
import com.dorritix.border.RightGripBorder;
import com.dorritix.ui.SwingHelper;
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

public class HeaderPainter {

    private static final Border raisedBorder;
    private static final Border headerBorder;
    private int style;
    private static final Color headerBackground;

    static {
        raisedBorder = new RightGripBorder(2, 2);
        headerBorder = new CompoundBorder(Borders.getEtchedBorder(), BorderFactory.createEmptyBorder(2, 4, 2, 1));
        headerBackground = new Color(240, 240, 240);
    }

    public HeaderPainter() {
        style = 1;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * raised picks the right-grip border; otherwise it is an etched border padded 2, 4, 2, 1.
     */
    public Border getBorder(boolean raised) {
        if (raised)
            return raisedBorder;
        else
            return headerBorder;
    }

    public static Color getBackgroundColor(JComponent comp, boolean allowXP) {
        // With allowXP, a Flat look and feel gets a fixed light grey and any other gets the look
        // and feel's TableHeader.background. Without allowXP the component's own background is
        // returned.
        if (allowXP) {
            if (LookUtils.isFlatLookAndFeel())
                return headerBackground;
            else
                return UIManager.getColor("TableHeader.background");
        } else {
            return comp.getBackground();
        }
    }

    public void paint(Graphics g, JComponent comp) {
        if (style > 0) {
            Graphics2D g2 = (Graphics2D) g;
            SwingHelper.applyTextAntialias(g, false);
            Color baseColor = comp.getBackground();
            g2.setPaint(SwingHelper.createGradientPaint(baseColor, 0, 0, 0, comp.getHeight()));

            Color gradientColor = baseColor.brighter();
            // brighter() leaves white unchanged, so white headers use light grey to keep a visible
            // gradient.
            if (baseColor.equals(Color.white))
                gradientColor = Color.lightGray;
            GradientPaint gp;
            if (style == 1)
                gp = new GradientPaint(0.0F, 0.0F, gradientColor, 0.0F, comp.getHeight(), baseColor, false);
            else
                gp = new GradientPaint(0.0F, 0.0F, baseColor, 0.0F, comp.getHeight(), gradientColor, false);
            g2.setPaint(gp);
        } else {
            g.setColor(comp.getBackground());
        }
        // Stops one pixel short of the height and leaves the bottom row unfilled; for example, a
        // 20-px header fills rows 0 to 18.
        g.fillRect(0, 0, comp.getWidth(), comp.getHeight() - 1);
    }
}
