/*
 * Exports the owner table as UTF-8 CSV to the file picked in a file chooser once the selection is
 * approved; other commands are ignored.
 */
package com.dorritix.richtext;

import com.dorritix.ui.FileChooserFacade;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

class CsvApproveListener implements ActionListener {

	int mode;
	static final int MODE_CSV = 1;
	static final int MAX_ENTRIES = 100;
	final EnhancedTable owner;
	
	CsvApproveListener(EnhancedTable inOwner, int inMode) {
		owner=inOwner;
		mode=inMode;
	}

	public void actionPerformed(ActionEvent e) {
		if (!e.getActionCommand().equals("ApproveSelection"))
			return;
		
		// The event source must be a FileChooserFacade, or the cast fails.
		FileChooserFacade dialog=(FileChooserFacade)e.getSource();
		
		if (mode == MODE_CSV) {
			File file = dialog.getSelectedFile();
			// A name with no dot gets ".csv" added, so "report" becomes "report.csv" while
			// "report.txt" stays as it is.
			if (file.getName().indexOf('.') == -1)
				file = new File(file.getPath() + ".csv");
			owner.exportCsv(file, "UTF-8");
		}
	}
	
}
