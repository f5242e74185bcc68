/*
 * A category row for the preferences table: the category data, plus an edit flag that marks it for
 * saving and the cell that shows its color.
 */
package app.preferences;

import com.dorritix.data.CategoryData;
import com.dorritix.h.renderer.SortableListItem;

import java.awt.Color;

class CategoryItem extends CategoryData
{
  boolean modified = false;
  SortableListItem colorCell;
  final CategoryPreferencePanel owner;

  CategoryItem(CategoryPreferencePanel cat, SortableListItem color, int c, String n, Color col, CategoryData.ViewType vw, int pos)
  {
    super(c, n, col, vw, pos);
    owner = cat;
    colorCell = color;
  }
}
