/*
 * Writes the category table's edits to storage: rows that are new or modified are saved, then rows
 * removed from the table are deleted. The changed flag set in run tells runSwingUpdate whether to
 * refresh the settings and the view, so run has to finish first.
 */
package app.preferences;

import app.fileattachments.UserDataQuery;

import com.dorritix.richtext.SwingTask;

import java.util.Iterator;

class CategorySaveTask
  implements SwingTask
{
  boolean changed;
  final CategoryPreferencePanel owner;

  CategorySaveTask(CategoryPreferencePanel cat)
  {
    owner = cat;
    changed = false;
  }

  public void run()
  {
    Iterator it = owner.tableModel.categories.iterator();
    while (it.hasNext()) {
      CategoryItem category = (CategoryItem)it.next();
      // Rows with code 0 are saved even if untouched, since addCategory creates rows that way; the
      // fourth argument passes whether the code is 0 on to saveCategory.
      if (!category.modified && (category.code != 0L))
        continue;
      changed = true;
      UserDataQuery.saveCategory(owner.application.getGlobalPool(), 
        category, owner.application.getGlobalPool().getUserIDCode(), 
        category.code == 0L, true);
    }

    Object[] deleted = owner.tableModel.deletedCategories.toArray();
    // Any removed row counts as a change, even a code-0 row that the loop below skips.
    if (deleted.length > 0)
      changed = true;
    for (int i = 0; i < deleted.length; i++) {
      CategoryItem item = (CategoryItem)deleted[i];
      if (item.code == 0L)
        continue;
      UserDataQuery.deleteCategory(owner.application.getGlobalPool(), 
        (CategoryItem)deleted[i], owner.application.getGlobalPool().getUserIDCode(), 
        true);
    }
  }

  public void runSwingUpdate()
  {
    if (changed == true) {
      owner.settings.refresh();
      owner.settings.updateView();
      if (owner.refreshCallback != null)
        owner.refreshCallback.run();
    }
  }
}
