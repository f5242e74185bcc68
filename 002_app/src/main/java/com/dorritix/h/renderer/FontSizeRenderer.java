/*
 * Previews combo box entries in their own font. By default each entry is taken as a font family
 * name and drawn at 14 points. When scaled, each entry is taken as a point size and drawn at a
 * larger mapped size. An entry the chosen font cannot fully draw keeps the plain look.
 */
package com.dorritix.h.renderer;

import com.dorritix.utils.NumberUtils;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JList;

public class FontSizeRenderer extends ComboBoxListRenderer {

    private boolean scaled = false;
    
    public FontSizeRenderer(boolean scaled){
        this.scaled = scaled; 
    }
    
    private static final int[] SMALL_SIZES = { 8, 10, 12, 14, 18, 24, 36};
    private static final int[] LARGE_SIZES = { 10, 12, 15, 18, 23, 30, 46};
    
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Index -1 is the combo box's closed display area, which keeps the plain text.
        if (value != null && index != -1) {
            Font f;
            if (!scaled)
                f = new Font(value.toString(), Font.PLAIN, 14);
            else
                f = new Font(null, Font.PLAIN, getFontSize(value.toString()));
            if (f.canDisplayUpTo(value.toString()) == -1) {
                value = new ListItem(null, 0, true, null, null, f, value);
            }
        }
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }

    /**
     * Finds the first SMALL_SIZES entry not below the parsed size and returns the LARGE_SIZES
     * entry at the same position. Unparsable text counts as 12, so "11" matches 12 and gives 15,
     * and "40" passes every entry and gives 46.
     */
    private int getFontSize(String str){
        int fontSize = NumberUtils.parseIntOrDefault(str, 12);
        for(int i = 0; i < SMALL_SIZES.length; i++){
            if (fontSize <= SMALL_SIZES[i])
                return LARGE_SIZES[i];
        }
        return LARGE_SIZES[LARGE_SIZES.length-1];
    }
    
}
