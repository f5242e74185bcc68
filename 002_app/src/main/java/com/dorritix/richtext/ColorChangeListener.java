package com.dorritix.richtext;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class ColorChangeListener implements PropertyChangeListener {
	
	final ColorCellEditor editor;
	
	ColorChangeListener(ColorCellEditor inEditor) {
	  editor=inEditor;
	}
	
	public void propertyChange(PropertyChangeEvent event) {
		// Only the "ActionEvent" property commits; other property changes are ignored.
		if(event.getPropertyName().equals("ActionEvent"))
		{
			
			editor.button.setBackground(editor.colorPopup.getSelectedColor());
			// Writes into the editor's shared defaultValue, which then becomes the cell value.
			editor.defaultValue.style.foreground=editor.colorPopup.getSelectedColor();
			editor.value=editor.defaultValue;
			
			editor.stopCellEditing();
			
		}

	}	

}
