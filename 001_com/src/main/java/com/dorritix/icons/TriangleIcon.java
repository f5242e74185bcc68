/*
 * Draws an arrow as a filled triangle, size pixels square, pointing up, down, left or right,
 * painted with antialiasing in the highlight color. The three-argument constructor takes its
 * colors from UIManager by enabled and pressed state and uses size 9. The other constructor takes
 * explicit colors and size. The caller's antialiasing hint is restored after each paint.
 */
package com.dorritix.icons;

import com.dorritix.ui.SwingHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * A simple arrow icon that can be painted facing any 1 of the cardinal directions.
 *
 */
public class TriangleIcon implements Icon {
    /**
     * Direction codes read by paintIcon; any other value paints nothing.
     */
    public static final int UP = 0;
    public static final int DOWN = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    private static final int DEFAULT_SIZE = 9;
    /**
     * The color every triangle is filled with.
     */
    private Color highlightColor;
    private Color shadowColor;
    private Color borderColor;
    private int size;
    private int direction;

    /**
     * Constructor.  Creates default sized TriangleIcon.  Size of icon is 9.
     *
     * @param direction the direction for the arrow - one of UP, DOWN, LEFT or RIGHT
     * @param isEnabled is this arrow enabled; selects the colors used
     * @param isPressed is this arrow pressed; selects the colors used
     */
    public TriangleIcon(int direction, boolean isEnabled, boolean isPressed) {
        // The fill is controlLtHighlight when enabled and pressed, controlHighlight when enabled
        // only, controlDkShadow when disabled and pressed, and controlShadow otherwise.
        if (isEnabled) {
            if (isPressed) {
                configure(UIManager.getColor("controlLtHighlight"),
                        UIManager.getColor("controlDkShadow"),
                        UIManager.getColor("controlShadow"),
                        DEFAULT_SIZE,
                        direction);
            } else {
                configure(UIManager.getColor("controlHighlight"),
                        UIManager.getColor("controlShadow"),
                        SwingHelper.getSystemControlColor(),
                        DEFAULT_SIZE,
                        direction);
            }
        } else {
            if (isPressed) {
                configure(UIManager.getColor("controlDkShadow"),
                        UIManager.getColor("controlLtHighlight"),
                        UIManager.getColor("controlShadow"),
                        DEFAULT_SIZE,
                        direction);
            } else {
                configure(UIManager.getColor("controlShadow"),
                        UIManager.getColor("controlHighlight"),
                        SwingHelper.getSystemControlColor(),
                        DEFAULT_SIZE,
                        direction);
            }
        }
    }

    /**
     * Takes direction as given, so a value outside UP to RIGHT yields an icon that paints nothing.
     */
    public TriangleIcon(Color highlightColor, Color shadowColor, Color borderColor, int size, int direction) {
        configure(highlightColor, shadowColor, borderColor, size, direction);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g;
        // The old hint is saved and restored so the caller's graphics keep their antialiasing
        // setting.
        Object oldHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        switch (direction) {
            case UP:
                paintUp(g2, x, y);
                break;
            case DOWN:
                paintDown(g2, x, y);
                break;
            case LEFT:
                paintLeft(g2, x, y);
                break;
            case RIGHT:
                paintRight(g2, x, y);
                break;
        }
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,oldHint);
    }

    /**
     * Size 9 gives points (8,0), (8,8) and the tip at (0,4).
     */
    private void paintLeft(Graphics2D g, int x, int y) {
        g.setColor(highlightColor);
        g.fillPolygon(new int[]{x + size - 1, x + size - 1, x},
                new int[]{y, (y + size - 1), y + (size / 2)}, 3);
    }

    /**
     * The mirror of paintLeft: size 9 gives (0,0), (0,8) and the tip at (8,4).
     */
    private void paintRight(Graphics2D g, int x, int y) {
        g.setColor(highlightColor);
        g.fillPolygon(new int[]{x, x, x + size - 1},
                new int[]{y, (y + size - 1), y + (size / 2)}, 3);
    }

    /**
     * Width and height are both size, so the icon is square.
     */
    @Override
    public int getIconWidth() {
        return size;
    }

    @Override
    public int getIconHeight() {
        return size;
    }

    /**
     * Shared by both constructors; sets all five fields at once.
     */
    private void configure(Color highlightColor, Color shadowColor,
                           Color borderColor, int size, int direction) {
        this.highlightColor = highlightColor;
        this.shadowColor = shadowColor;
        this.borderColor = borderColor;
        this.size = size;
        this.direction = direction;
    }

    /**
     * Size 9 gives a base from (0,1) to (8,1) and the tip at (4,9), one row lower than the up
     * arrow.
     */
    private void paintDown(Graphics2D g, int x, int y) {
        g.setColor(highlightColor);
        g.fillPolygon(new int[]{x, x + size - 1, x + (size / 2)},
                new int[]{y + 1, y + 1, y + size}, 3);
    }

    /**
     * Size 9 gives a base from (0,8) to (8,8) and the tip at (4,0).
     */
    private void paintUp(Graphics2D g, int x, int y) {
        g.setColor(highlightColor);
        g.fillPolygon(new int[]{x, x + size - 1, x + (size / 2)},
                new int[]{(y + size - 1), (y + size - 1), y}, 3);
    }
}
