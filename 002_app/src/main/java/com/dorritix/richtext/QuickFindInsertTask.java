/*
 * Runs later on the event thread to put the replacement quick-find field first in the panel and
 * give it the replaced field's text.
 */
package com.dorritix.richtext;

import javax.swing.JPanel;

class QuickFindInsertTask implements Runnable {
	
	final JPanel panel;
	final QuickFindField field;
	final String text;
	final QuickFindField owner;
					
	QuickFindInsertTask(QuickFindField inOwner, JPanel inPanel, QuickFindField inField,
						String inString) 
	{
		owner = inOwner;
		panel=inPanel;
		field=inField;
		text=inString;
	}
					
	public void run() {
		panel.add(field, 0);
		
		// Empty text is not copied, so the new field keeps its default look.
		if (text.length() > 0) {
			if (!field.isNativeSearchStyle())
				field.hidePlaceholder();

			field.setText(text);
		}					
		panel.revalidate();
	}
	

}
