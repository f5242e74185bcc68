package app.toolbar.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.junit.Test;

public class ToolbarButtonGroupTest {

	private static ToolbarButtonBase button(String name) {
		return new ToolbarButtonBase(new AbstractAction(name) {
			public void actionPerformed(ActionEvent e) {
			}
		});
	}

	@Test
	public void selectingOneToolbarButtonDeselectsTheOthersOfItsGroup() {
		ToolbarButtonGroup group = new ToolbarButtonGroup();
		ToolbarButtonBase bold = group.addButton(button("bold"));
		ToolbarButtonBase italic = group.addButton(button("italic"));

		bold.setSelected(true);
		italic.setSelected(true);

		assertTrue(italic.selected);
		assertFalse(bold.selected);
	}
}
