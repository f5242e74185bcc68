/*
 * Renders combo box list entries in a preview font derived from each entry's own text, then hands
 * the entry to the ListItemRenderer superclass. Without scaling, the text is used as a font name
 * at a fixed size. With scaling, the text is read as a point size and mapped through the two size
 * tables. An entry is wrapped in a StyledItem carrying that font only if the font can display all
 * of its characters; otherwise the plain value is passed on.
 */
package com.dorritix.columns.model;

import com.dorritix.ui.SwingHelper;
import com.dorritix.utils.NumberUtils;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JList;

/**
 * Renderer for combo boxes in a form.
 * 
 */
public class ComboCellRenderer extends ListItemRenderer {

    private boolean   scaleFonts    = false;

    /** Font size for each style number. */
    private static final int[] FONT_SIZES = {
            8, 10, 12, 14, 18, 24, 36                   };
    /** equivalent font size scaled for display */
    private static final int[] SCALED_SIZES = {
            10, 12, 15, 18, 23, 30, 46                  };

    public ComboCellRenderer(boolean scaleFonts) {
        super();
        this.scaleFonts = scaleFonts;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        // Swing passes index -1 for the value drawn in the closed combo box itself, so only
        // entries in the popup list get the preview font.
        if (value != null && index != -1) {
            Font f;
            // show font name in font used
            if (!scaleFonts) {
                // combo is always the same size
                f = new Font(value.toString(), Font.PLAIN, SwingHelper.isLargeFontScale() ? 18 : 14);
            } else {
                // Example: "13" maps to 18, because 14 is the first FONT_SIZES entry not below 13;
                // with large font scale it becomes (int)(18 * 1.5) = 27.
                f = new Font(null, Font.PLAIN, SwingHelper.isLargeFontScale() ? (int)(getScaledFontSize(value.toString()) * 1.5f) : getScaledFontSize(value.toString()));
            }

            if (f.canDisplayUpTo(value.toString()) == -1) {
                value = new StyledItem(null, 0, true, null, null, f, value);
            }
        }
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }

    private int getScaledFontSize(String s) {
        // Text that is not a number counts as 12, which maps to 15.
        int num = NumberUtils.parseInt(s, 12);
        for (int i = 0; i < FONT_SIZES.length; i++) {
            if (num <= FONT_SIZES[i]) {
                return SCALED_SIZES[i];
            }
        }
        // Sizes above 36 fall through to the last entry, 46.
        return SCALED_SIZES[6];
    }

}
