/*
 * Builds Flamingo command buttons and toggle buttons for a button strip. The text of each comes
 * from a locale lookup or from the given default, and each icon is wrapped in a resizable icon
 * that paints it centred. The strip uses the medium display state. Toggle buttons are added to it
 * as they are built, and those built with forceSelect also join one toggle group that the whole
 * strip shares.
 */
package com.dorritix.swingext;

import com.dorritix.utils.LocaleUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;

import org.jvnet.flamingo.common.CommandButtonDisplayState;
import org.jvnet.flamingo.common.CommandToggleButtonGroup;
import org.jvnet.flamingo.common.JCommandButton;
import org.jvnet.flamingo.common.JCommandButtonStrip;
import org.jvnet.flamingo.common.JCommandToggleButton;
import org.jvnet.flamingo.common.icon.ResizableIcon;

/**
 * Implementation of a button strip panel for Flamingo
 */
public final class ButtonStripPanel extends JCommandButtonStrip
    implements ButtonStripHandlerInterface
{

    /**
     * Created once in the constructor and shared by every toggle button added with forceSelect.
     */
    CommandToggleButtonGroup toggleGroup;

    /**
     * One instance serves every button built without an icon; its wrapped icon is null, so it
     * paints nothing and only reserves space.
     */
    private final static ButtonStripIcon placeholderIcon = new ButtonStripIcon(null);

    public ButtonStripPanel()
    {
        super();
        this.setDisplayState(CommandButtonDisplayState.MEDIUM);
        toggleGroup = new CommandToggleButtonGroup();
    }

    @Override
    public AbstractButton addButton(final String localeTag, final String defaultText, final Icon icon,
        final boolean showBg, final boolean largeButton, final ActionListener al)
    {
        String finalText = localeTag != null ? LocaleUtils.getString(localeTag, defaultText) : defaultText;

        // The icon is wrapped so the strip can resize it without scaling the image; a null icon
        // gets the shared placeholder.
        JCommandButton button = new JCommandButton(finalText, icon != null ? new ButtonStripIcon(icon)
            : placeholderIcon);
        button.addActionListener(al);
        return button;
    }

    @Override
    public AbstractButton addToggleButton(final String localeTag, final String defaultText, final Icon icon,
        final boolean showBg, final boolean largeButton, final ActionListener al, boolean forceSelect,
        final boolean smallVariant)
    {
        String finalText = localeTag != null ? LocaleUtils.getString(localeTag, defaultText) : defaultText;

        JCommandToggleButton button = new JCommandToggleButton(finalText,
            icon != null ? new ButtonStripIcon(icon) : placeholderIcon);

        if (smallVariant) {
            // The small variant also shrinks the font to 80 percent, so a 12 pt font becomes 9.6
            // pt.
            button.putClientProperty("JComponent.sizeVariant", "small");
            Font f = button.getFont();
            button.setFont(f.deriveFont(f.getSize2D() * 0.8f));
        }

        add(button);

        if (forceSelect) {
            toggleGroup.add(button);
        }

        button.addActionListener(al);
        return button;
    }

    /**
     * @return This panel
     */
    @Override
    public JComponent getStripComponent()
    {
        return this;
    }

    /**
     * The icon of a strip button: the given icon (none when null), painted centred in the size the
     * button asks for.
     */
    static final class ButtonStripIcon implements ResizableIcon
    {
        private final Icon icon;
        private Dimension size;

        ButtonStripIcon(Icon icon)
        {
            this.icon = icon;
            // Starts at the wrapped icon's own size, or 0 by 0 without one, until the button sets
            // a size.
            this.size = icon != null ? new Dimension(icon.getIconWidth(), icon.getIconHeight()) : new Dimension(0, 0);
        }

        @Override
        public void setDimension(Dimension newDimension)
        {
            // Copies the dimension, so later changes to the caller's object do not change this
            // icon.
            size = new Dimension(newDimension);
        }

        @Override
        public int getIconWidth()
        {
            return size.width;
        }

        @Override
        public int getIconHeight()
        {
            return size.height;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            // Centres the icon in the current size: in a 32 by 32 slot at x = 0, a 16 by 16 icon
            // is painted at 8, 8. An icon larger than the slot gets a negative offset.
            if (icon != null)
                icon.paintIcon(c, g, x + (size.width - icon.getIconWidth()) / 2, y + (size.height - icon.getIconHeight()) / 2);
        }
    }
}
