// Stand-in for JClass PageLayout (com.klg.jclass.page): a named text style (font, alignment,
// indents). Built-in styles are immutable; clones may be changed. Only the members the project calls.
package com.klg.jclass.page;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

public class JCTextStyle implements Cloneable {

    private static final Map<String, JCTextStyle> STYLES = new HashMap<>();

    public static final JCTextStyle NORMAL = register("default text", new Font("SansSerif", Font.PLAIN, 10));
    public static final JCTextStyle BOLD = register("bold", new Font("SansSerif", Font.BOLD, 10));
    public static final JCTextStyle HEADING_BOLD = register("heading bold", new Font("SansSerif", Font.BOLD, 14));

    // alignment values as the project passes them (see TableExport.ALIGNMENT_MAP)
    static final int ALIGN_LEFT = 2, ALIGN_RIGHT = 3, ALIGN_CENTER = 4;

    private String name;
    private Font font;
    private int alignment = ALIGN_LEFT;
    private JCUnit.Measure leftIndent = new JCUnit.Measure();
    private JCUnit.Measure rightIndent = new JCUnit.Measure();
    private boolean immutable;

    private JCTextStyle(String name, Font font) {
        this.name = name;
        this.font = font;
    }

    private static JCTextStyle register(String name, Font font) {
        JCTextStyle style = new JCTextStyle(name, font);
        style.immutable = true;
        STYLES.put(name, style);
        return style;
    }

    /** Returns the style registered under the name, or null. */
    public static JCTextStyle stringToStyle(String name) {
        return STYLES.get(name);
    }

    private void checkMutable() {
        if (immutable)
            throw new IllegalStateException("text style \"" + name + "\" is immutable");
    }

    public Object clone() {
        JCTextStyle copy = new JCTextStyle(name, font);
        copy.alignment = alignment;
        copy.leftIndent = (JCUnit.Measure) leftIndent.clone();
        copy.rightIndent = (JCUnit.Measure) rightIndent.clone();
        return copy;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        checkMutable();
        this.alignment = alignment;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        checkMutable();
        this.font = font;
    }

    public void setPointSize(int size) {
        checkMutable();
        font = font.deriveFont((float) size);
    }

    public void makeImmutable() {
        immutable = true;
    }

    public JCUnit.Measure getLeftIndent() {
        return leftIndent;
    }

    public JCUnit.Measure getRightIndent() {
        return rightIndent;
    }

    /** Height of one line of this style in points: the point size plus 20% leading. */
    double getLineHeight() {
        return font.getSize2D() * 1.2;
    }
}
