// Stand-in for JClass PageLayout (com.klg.jclass.page): a rectangular frame on a page (or a table
// cell) that holds lines of styled text, page macros, images and icons. A flow frame also takes
// table rows placed by JCFlow. Only the members the project calls, plus what the layout needs.
package com.klg.jclass.page;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class JCFrame {

    /** Tab stops every half inch. */
    static final double TAB_WIDTH = 36.0;

    private static final Graphics2D MEASURE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

    final String name;
    double x, y, width, height;

    /** Placed blocks (closed text lines and table rows), top to bottom. */
    final List<Block> blocks = new ArrayList<>();
    /** The text line being filled, not yet closed by newLine. */
    private Line current;

    JCFrame(String name, double x, double y, double width, double height) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    interface Block {
        double getHeight();

        void draw(Graphics2D g, double x, double y, double width, int pageIndex);
    }

    /** A run of one line: text, a macro, an image, an icon or a tab. */
    private static final class Run {
        final JCTextStyle style;
        final String text;
        final TextMacro macro;
        final Image image;
        final Icon icon;
        final boolean tab;

        Run(JCTextStyle style, String text, TextMacro macro, Image image, Icon icon, boolean tab) {
            this.style = style;
            this.text = text;
            this.macro = macro;
            this.image = image;
            this.icon = icon;
            this.tab = tab;
        }

        String textOn(int pageIndex) {
            return macro != null ? macro.evaluate(pageIndex) : text;
        }

        double getHeight() {
            if (image != null)
                return Math.max(style.getLineHeight(), Math.max(0, image.getHeight(null)));
            if (icon != null)
                return Math.max(style.getLineHeight(), icon.getIconHeight());
            return style.getLineHeight();
        }

        double getWidth(double at, int pageIndex) {
            if (tab)
                return (Math.floor(at / TAB_WIDTH) + 1) * TAB_WIDTH - at;
            if (image != null)
                return Math.max(0, image.getWidth(null));
            if (icon != null)
                return icon.getIconWidth();
            return MEASURE.getFontMetrics(style.getFont()).stringWidth(textOn(pageIndex));
        }
    }

    static final class Line implements Block {
        final List<Run> runs = new ArrayList<>();
        JCTextStyle endStyle;

        public double getHeight() {
            double h = endStyle != null ? endStyle.getLineHeight() : 0;
            for (Run run : runs)
                h = Math.max(h, run.getHeight());
            return h;
        }

        public void draw(Graphics2D g, double x, double y, double width, int pageIndex) {
            double lineWidth = 0;
            for (Run run : runs)
                lineWidth += run.getWidth(lineWidth, pageIndex);
            int alignment = runs.isEmpty() ? JCTextStyle.ALIGN_LEFT : runs.get(0).style.getAlignment();
            double at = alignment == JCTextStyle.ALIGN_CENTER ? (width - lineWidth) / 2
                    : alignment == JCTextStyle.ALIGN_RIGHT ? width - lineWidth : 0;
            at = Math.max(0, at);
            double lineHeight = getHeight();
            for (Run run : runs) {
                double w = run.getWidth(at, pageIndex);
                if (run.image != null) {
                    g.drawImage(run.image, (int) Math.round(x + at), (int) Math.round(y), null);
                } else if (run.icon != null) {
                    run.icon.paintIcon(null, g, (int) Math.round(x + at), (int) Math.round(y));
                } else if (!run.tab) {
                    g.setFont(run.style.getFont());
                    g.setColor(Color.black);
                    FontMetrics fm = g.getFontMetrics();
                    g.drawString(run.textOn(pageIndex), (float) (x + at), (float) (y + lineHeight - fm.getDescent()));
                }
                at += w;
            }
        }
    }

    private Line currentLine() {
        if (current == null)
            current = new Line();
        return current;
    }

    public void print(JCTextStyle style, String text) {
        currentLine().runs.add(new Run(style, text, null, null, null, false));
    }

    public void print(JCTextStyle style, TextMacro macro) {
        currentLine().runs.add(new Run(style, null, macro, null, null, false));
    }

    public void tab(JCTextStyle style) {
        currentLine().runs.add(new Run(style, null, null, null, null, true));
    }

    public void newLine(JCTextStyle style) {
        Line line = currentLine();
        line.endStyle = style;
        current = null;
        blocks.add(line);
    }

    public void embedIcon(JCTextStyle style, Icon icon) {
        currentLine().runs.add(new Run(style, null, null, null, icon, false));
    }

    public void embedImage(JCTextStyle style, Image image) {
        currentLine().runs.add(new Run(style, null, null, image, null, false));
    }

    /** The width of the frame's text column. */
    public JCUnit.Measure getColumnWidth() {
        return JCUnit.Measure.points(width);
    }

    /** Closes an open line so that it is measured and drawn. */
    void flush() {
        if (current != null && !current.runs.isEmpty())
            newLine(current.runs.get(current.runs.size() - 1).style);
        current = null;
    }

    /** Total height of the frame's content in points. */
    double getContentHeight() {
        flush();
        double h = 0;
        for (Block block : blocks)
            h += block.getHeight();
        return h;
    }

    /** Space left below the content in points. */
    double getRemainingHeight() {
        return height - getContentHeight();
    }

    void draw(Graphics2D g, double left, double top, double w, int pageIndex) {
        flush();
        double at = top;
        for (Block block : blocks) {
            block.draw(g, left, at, w, pageIndex);
            at += block.getHeight();
        }
    }

    void draw(Graphics2D g, int pageIndex) {
        draw(g, x, y, width, pageIndex);
    }
}
