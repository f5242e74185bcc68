package com.dorritix.richtext;

import static org.junit.Assert.assertEquals;

import com.dorritix.h.renderer.ItemStyle;
import com.dorritix.h.renderer.SortableListItem;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The colour cell editor: a button in the cell that opens a colour popup.
 */
public class ColorCellEditorTest {

  @Test
  public void aColorPickedLaterLeavesTheCellEditedBeforeAsItWas() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      JFrame frame = new JFrame();
      JButton button = new JButton();
      frame.add(button);
      frame.pack();
      frame.setVisible(true);
      try {
        ColorCellEditor editor = new ColorCellEditor(button);
        editor.getTableCellEditorComponent(null, new SortableListItem("", new ItemStyle(Color.blue, null), null), false, 0, 1);
        button.doClick();
        editor.colorPopup.setSelectedColor(Color.red);
        editor.colorPopup.actionPerformed(null);
        SortableListItem first = (SortableListItem) editor.getCellEditorValue();

        editor.getTableCellEditorComponent(null, new SortableListItem("", new ItemStyle(Color.blue, null), null), false, 1, 1);
        button.doClick();
        editor.colorPopup.setSelectedColor(Color.green);
        editor.colorPopup.actionPerformed(null);

        assertEquals(Color.red, first.getForegroundColor());
        assertEquals(Color.green, ((SortableListItem) editor.getCellEditorValue()).getForegroundColor());
      } finally {
        frame.dispose();
      }
    });
  }
}
