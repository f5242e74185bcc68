package app.preferences;

import com.dorritix.data.CategoryData;
import com.dorritix.h.renderer.ListItem2;

import java.awt.Color;

/**
 * One category row. modified marks it for CategorySaveTask, and colorCell is what the color column
 * shows.
 */
class CategoryItem extends CategoryData
{
  boolean modified = false;
  ListItem2 colorCell;
  final CategoryPreferencePanel owner;

  CategoryItem(CategoryPreferencePanel cat, ListItem2 color, int c, String n, Color col, CategoryData.ViewType vw, int pos)
  {
    super(c, n, col, vw, pos);
    owner = cat;
    colorCell = color;
  }
}
