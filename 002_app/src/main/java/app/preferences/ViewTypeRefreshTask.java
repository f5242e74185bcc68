/*
 * Reloads the category table for a view type in run. runSwingUpdate then tells the table its data
 * changed and sets the dialog's cursor to null, so the dialog takes its parent's cursor.
 */
package app.preferences;

import com.dorritix.data.CategoryData;
import com.dorritix.richtext.SwingTask;

class ViewTypeRefreshTask implements SwingTask
{
  final CategoryData.ViewType viewType;
  final CategoryPreferencePanel owner;

  ViewTypeRefreshTask(CategoryPreferencePanel cat, CategoryData.ViewType vw)
  {
    owner = cat;
    viewType = vw;
  }

  public void run()
  {
    owner.tableModel.loadCategories(viewType);
  }

  public void runSwingUpdate()
  {
    owner.tableModel.fireTableDataChanged();

    owner.parentDialog.setCursor(null);
  }
}
