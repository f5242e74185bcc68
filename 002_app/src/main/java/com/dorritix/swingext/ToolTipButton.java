package com.dorritix.swingext;

import com.dorritix.richtext.StyledActionButton;

import javax.swing.Action;

/**
 * An action button that never shows a tool tip.
 */
public class ToolTipButton extends StyledActionButton
{
    public ToolTipButton(Action a)
    {
        super(a);
    }

    /**
     * Discards all tool tip text, so the button never shows one.
     */
    @Override
    public void setToolTipText(String text)
    {
    }
}
