package com.dorritix.richtext;

import com.dorritix.h.renderer.ItemStyle;
import com.dorritix.h.renderer.SortableListItem;
import com.dorritix.richtext.color.ColorPopup;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**
 * A table cell editor for colors. It shows a button and displays
 * a color picker popup menu when the button is pressed.
 *
 */
 
public class ColorCellEditor extends AbstractCellEditor
implements ActionListener, TableCellEditor {
		
		protected ChangeEvent changeEvent = null;
		protected Object value;
    JButton button;
	ColorPopup colorPopup;
	/**
	 * The blank item a color pick starts from: each pick returns a new item with its empty text and the
	 * picked color as the editor value.
	 */
	SortableListItem defaultValue=new SortableListItem("", new ItemStyle(null,null), null);
	
    public ColorCellEditor(JButton inButton) {
    	super();
   		button=inButton;
   		inButton.addActionListener(this);
    }
    
    public Object getCellEditorValue() {
    	return value;
    }
    
    public Component getTableCellEditorComponent(JTable table, Object obj,
		boolean isSelected, int row, int column	) 
	{	
		// For values other than SortableListItem, the value is null and the button keeps the text and
		// color of the previous edit.
		this.value = null;
		if(obj instanceof SortableListItem){
			SortableListItem style = (SortableListItem)obj;
			this.value = obj;
			button.setText(style.toString());
			button.setBackground(style.getForegroundColor());
		}

        return button;
    }
 
	public boolean shouldSelectCell(EventObject eo) {
		// Returning false keeps the table selection unchanged when editing starts.
		return false;
	}
	
    public void actionPerformed(ActionEvent e) {
		if (e.getSource() == button)
			openColorPopup();
    }

    /**
     * Opens the color picker popup menu
     */
    
    private void openColorPopup(){

		// The popup is created once and reused; later edits only refresh its label.
		if (colorPopup == null) {
			colorPopup = new ColorPopup(button.getText(), button);
			colorPopup.addPropertyChangeListener(new ColorChangeListener(this));
		} else {
   			colorPopup.setLabel(button.getText());
		}

		if(value instanceof SortableListItem)
			colorPopup.setSelectedColor(((SortableListItem)value).getForegroundColor());
    	
        Rectangle r = button.getBounds();
        // The popup opens just below the button, in the parent's coordinates.
        Point p = new Point(r.x, r.y + r.height);
		LafHelper.showPopupSafely(colorPopup, button.getParent(), p);
    }
}
