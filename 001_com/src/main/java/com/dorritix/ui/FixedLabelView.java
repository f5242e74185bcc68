/*
 * Lays out a run of text with an optional fixed horizontal minimum and an option to forbid
 * horizontal line breaks.
 */
package com.dorritix.ui;

import javax.swing.text.Element;
import javax.swing.text.LabelView;

/**
 * Label view with an optional minimum horizontal span that can also
 * suppress horizontal line breaks.
 */
public class FixedLabelView extends LabelView
{
    private final boolean breakable;
    private int minimumSpan = 0;

    public FixedLabelView(Element element, boolean breakable, int minimumSpan)
    {
        super(element);
        this.breakable = breakable;
        this.minimumSpan = minimumSpan;
    }

    @Override
    public float getMinimumSpan(int axis)
    {
        // A minimumSpan of 0 means none; with 40, the X-axis minimum becomes 40 and Y is
        // unchanged.
        return minimumSpan != 0 && axis == X_AXIS ? minimumSpan : super.getMinimumSpan(axis);
    }

    @Override
    public int getBreakWeight(int axis, float pos, float len)
    {
        // 0 is View.BadBreakWeight, so a true flag forbids horizontal breaks.
        return breakable && axis == X_AXIS ? 0 : super.getBreakWeight(axis, pos, len);
    }
}
