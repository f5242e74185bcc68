/*
 * Acts on the answers to CustomFieldDialog's warnings by changing its type combo or option list.
 */
package app.prefs;

import app.contacts.Option;
import com.dorritix.ui.SelectionListener;

import java.util.Iterator;

class FieldDialogCallback implements SelectionListener
{
	static final int CANCEL_ACTION = 0, DELETE_ACTION = 1;
	static final int MAX_OPTIONS = 100;

	final CustomFieldDialog dialog;
	private int state;

	FieldDialogCallback(CustomFieldDialog theDialog)
	{
		dialog = theDialog;
	}

	// inherited from SelectionListener
	public void onChoice(int action, int value)
	{
		// On a cancel, value 1 restores the stored type with loading off, so no new warning
		// appears; any other value sets every option's value to -1. A delete removes the selected
		// row only when value is 0 or MAX_OPTIONS.
		if(action == CANCEL_ACTION)
		{
			if(value == 1)
			{
				// Restore data
				dialog.loading = false;
				dialog.typeCombo.setSelectedIndex(dialog.field.fieldType.ordinal());
				dialog.updateDecoration();
				dialog.loading = true;
			}
			else
			{
				// Mark all options as new
				Iterator iterator = dialog.optionModel.options.iterator();
				while(iterator.hasNext())
					((Option)iterator.next()).value = -1;
			}
		}
		else if(action == DELETE_ACTION && (value == 0 || value == MAX_OPTIONS))
			dialog.optionModel.removeOption(dialog.optionsTable.getSelectedRow());
	}
}
