package app.prefs;

class ApplyEditTask implements Runnable
{

	final SearchViewDialog editor;
	final boolean isNew;
	final SearchViewDialog2 owner;

	ApplyEditTask(SearchViewDialog2 dialog, SearchViewDialog editorDialog, boolean createNew)
	{
		owner = dialog;
		editor = editorDialog;
		isNew = createNew;
	}

	public void run()
	{
		// Only a dismissed editor is applied. Any other close leaves the table unchanged.
		if (editor.isDismissible())
		{
			RuleGroup ruleGroup = editor.getSearchView();
			// Marks the view as changed, so SaveFiltersTask writes it.
			ruleGroup.enabled = true;
			if (isNew)
			{
				owner.viewModel.addView(ruleGroup);
			} else
			{
				// Replaces the row that is selected when the callback runs.
				int selectedRow = owner.table.getSelectedRow();
				owner.viewModel.setView(selectedRow, ruleGroup);
			}
		}
	}
}
