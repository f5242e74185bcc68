package com.dorritix.richtext.color;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

/**
 * Colour picker popup of ColorCellEditor: a title, the JDK colour chooser and an OK button. OK
 * closes the popup and fires the "ActionEvent" property, on which the editor takes
 * getSelectedColor().
 */
public class ColorPopup extends JPopupMenu implements ActionListener {

	private final JLabel title = new JLabel();
	private final JColorChooser chooser = new JColorChooser();

	public ColorPopup(String label, Component invoker) {
		setInvoker(invoker);
		JPanel content = new JPanel(new BorderLayout(0, 4));
		content.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		content.add(title, BorderLayout.NORTH);
		content.add(chooser, BorderLayout.CENTER);
		// Uses the look and feel's OK text, so the button matches the chooser's own dialogs.
		JButton ok = new JButton(UIManager.getString("ColorChooser.okText"));
		ok.addActionListener(this);
		JPanel buttons = new JPanel();
		buttons.add(ok);
		content.add(buttons, BorderLayout.SOUTH);
		add(content);
		setLabel(label);
	}

	public void setLabel(String label) {
		super.setLabel(label);
		// The override also shows the label in the title row, not only as the menu's label.
		title.setText(label);
	}

	public void setSelectedColor(Color color) {
		// null keeps the chooser's current colour.
		if (color != null)
			chooser.setColor(color);
	}

	public Color getSelectedColor() {
		return chooser.getColor();
	}

	public void actionPerformed(ActionEvent e) {
		setVisible(false);
		// Old 0 and new 1 always differ, so the event fires on every OK, even when the colour is
		// unchanged.
		firePropertyChange("ActionEvent", 0, 1);
	}
}
