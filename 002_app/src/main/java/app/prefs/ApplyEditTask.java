/*
 * Applies the result of a search view editor back to the dialog's table model once the editor
 * closes, either appending a new view or replacing the row that was selected when editing began.
 */
package app.prefs;

class ApplyEditTask implements Runnable
{

	final SearchViewDialog editor;
	final boolean isNew;
	final SearchViewDialog2 owner;
	final int selectedRow;

	ApplyEditTask(SearchViewDialog2 dialog, SearchViewDialog editorDialog, boolean createNew)
	{
		owner = dialog;
		editor = editorDialog;
		isNew = createNew;
		selectedRow = dialog.table.getSelectedRow();
	}

	public void run()
	{
		if (editor.isDismissible())
		{
			RuleGroup ruleGroup = editor.getSearchView();
			// Setting enabled marks the view so that saveViewWithRules writes it.
			ruleGroup.enabled = true;
			if (isNew)
			{
				owner.viewModel.addView(ruleGroup);
			} else
			{
				// Replaces the row that was selected when the editor opened.
				owner.viewModel.setView(selectedRow, ruleGroup);
			}
		}
	}
}
