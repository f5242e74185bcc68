/*
 * A category entry that also serves as its own icon. Its height is the configured size, and its
 * width is 20 for the default size of 16 and 16 for any other size.
 */
package app.prefs;

import com.dorritix.data.CategoryData;
import com.dorritix.data.CategoryData.ViewType;

import java.awt.Color;

public class CategoryIconData extends CategoryData {

    private int iconSize = 16;

    public CategoryIconData(Color color, int iconSize) {
        super(0, "", color, ViewType.ALL, 0);
        this.iconSize = iconSize;
    }

    public CategoryIconData(CategoryData data, int iconSize) {
          super(data);
          this.iconSize = iconSize;
    }

    @Override
    public int getIconWidth() {
        // For example, the size 14 used by populateComboBox gives a 16 by 14 icon.
        return iconSize == 16 ? 20 : 16;
    }

    @Override
    public int getIconHeight() {
        return iconSize;
    }

}
