package com.dorritix.richtext;

class QuickFindTextTask implements Runnable {

	final String text;
	final QuickFindField field;
					
	QuickFindTextTask(QuickFindField inField, String inString) {
		field=inField;
		text=inString;
	}
					
	public void run() {
		// Set the field text, then move the caret to the end
		field.setTextSilently(text);
		// Moves the caret to the end; text must not be null.
		field.setCaretPosition(text.length());
	}
}
