/*
 * Shows the quick-find field's popup menu when its arrow icon is clicked, anchored at the field's
 * left edge just below its bottom.
 */
package com.dorritix.richtext;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class QuickFindPopupListener implements ActionListener {

	final QuickFindField field;

	QuickFindPopupListener(QuickFindField inField) {
		field=inField;
	}

	public void actionPerformed(ActionEvent e) {
		// Show the popup menu below the field
		LafHelper.showPopupSafely(field.popupModel, field, new Point(0, field.getHeight()));			
	}

}
