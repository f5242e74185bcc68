package com.dorritix.richtext;

import javax.swing.JComponent;
import javax.swing.JSpinner;

/**
 * Selects the spinner's whole text once the current event is handled, so typing replaces the
 * value (an earlier select-all would be undone by the rest of the focus or change event).
 */
class SpinnerRefreshTask implements Runnable {

	final JSpinner spinner;

	SpinnerRefreshTask(JSpinner spinner) {
		this.spinner = spinner;
	}

	public void run() {
		JComponent editor = spinner.getEditor();
		// Other editors have no text field of this kind and are left as they are.
		if (editor instanceof JSpinner.DefaultEditor)
			((JSpinner.DefaultEditor) editor).getTextField().selectAll();
	}
}
