package com.dorritix.richtext;

import com.dorritix.h.renderer.ItemStyle;
import com.dorritix.h.renderer.SortableListItem;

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
			// A new item on each pick, so the cells edited before keep their own color.
			editor.value=new SortableListItem(editor.defaultValue.text, new ItemStyle(editor.colorPopup.getSelectedColor(), null), null);
			
			editor.stopCellEditing();
			
		}

	}	

}
