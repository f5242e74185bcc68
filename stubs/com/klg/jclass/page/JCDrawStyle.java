// Stand-in for JClass PageLayout (com.klg.jclass.page): the style of a drawn line (border).
// Only the members the project calls.
package com.klg.jclass.page;

import java.awt.Color;

public class JCDrawStyle implements Cloneable {

    public static final JCDrawStyle LINE = new JCDrawStyle(Color.black, 1.0);

    private Color foregroundColor;
    private double lineWidth;

    JCDrawStyle(Color color, double lineWidth) {
        this.foregroundColor = color;
        this.lineWidth = lineWidth;
    }

    public Object clone() {
        return new JCDrawStyle(foregroundColor, lineWidth);
    }

    public void setForegroundColor(Color color) {
        if (this == LINE)
            throw new IllegalStateException("LINE is immutable");
        foregroundColor = color;
    }

    Color getForegroundColor() {
        return foregroundColor;
    }

    /** The width the line takes on the page. */
    public JCUnit.Measure getDrawnWidth() {
        return JCUnit.Measure.points(lineWidth);
    }
}
