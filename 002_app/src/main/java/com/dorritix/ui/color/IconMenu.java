/*
 * Menu whose popup is a grid of clickable icon cells, optionally followed by a small text footer
 * cell. The grid is built lazily, only the first time the menu is selected. Each cell reports
 * mouse events back to this menu, which tracks a single selected cell, closes the menu path and
 * fires an ActionEvent. Listeners then read getSelectedIndex.
 */
package com.dorritix.ui.color;

import com.dorritix.richtext.LocalizedMenuBase;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.MenuSelectionManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class IconMenu extends LocalizedMenuBase implements MouseListener,
		MenuListener {
	private IconCell selected;
	protected Color itemBackground;

	/**
	 * Guards menuSelected so the popup contents are added only once.
	 */
	private boolean built = false;

	private int rows;
	private int columns;
	private Icon[] icons;
	private String[] tooltips;
	private IconCell footerCell;
	private String footerText;

	public IconMenu(String label, int rows, int columns, Icon[] icons,
			String[] tooltips, String footerText) {
		super(label);
		this.rows = rows;
		this.columns = columns;
		this.icons = icons;
		this.tooltips = tooltips;
		this.footerText = footerText;
		itemBackground = Color.white;
		addMenuListener(this);
	}

	/**
	 * Only one cell shows as selected; the previous one is cleared first. The cell must not be
	 * null.
	 */
	private void select(IconCell cell) {
		if (selected != null) {
			selected.setSelected(false);
		}
		selected = cell;
		selected.setSelected(true);
	}

	/**
	 * @return Return the index of the selected icon. If no icon was selected,
	 *         -1 will be returned.
	 */
	public int getSelectedIndex() {
		if (selected == null) {
			return -1;
		} else {
			return selected.getIndex();
		}
	}

	public void mousePressed(MouseEvent evt) {
	}

	public void mouseClicked(MouseEvent evt) {
		// The cast holds because this listener is added only to IconCell instances. Clicking the
		// footer cell selects it, and since its index is -1, getSelectedIndex then returns -1.
		IconCell cell = (IconCell) evt.getSource();
		select(cell);

		// Closes the open menu before listeners run.
		MenuSelectionManager.defaultManager().clearSelectedPath();
		fireAction();
	}

	public void mouseReleased(MouseEvent evt) {
	}

	public void mouseEntered(MouseEvent evt) {
		IconCell cell = (IconCell) evt.getSource();
		cell.onMouseEnter(evt);
	}

	public void mouseExited(MouseEvent evt) {
		IconCell cell = (IconCell) evt.getSource();
		cell.onMouseExit(evt);
	}

	public void fireAction() {
		fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
				this.getActionCommand()));
	}

	public void menuCanceled(MenuEvent evt) {
	}

	public void menuDeselected(MenuEvent evt) {
	}

	public void menuSelected(MenuEvent evt) {
		if (built)
			return;
		built = true;

		JPanel container = new JPanel();
		container.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		container.setLayout(new BorderLayout());
		JPanel panel = new JPanel();

		// calculate row count when needed
		if (rows == 0) {
			rows = icons.length / columns;
			if (icons.length % columns > 0) {
				rows++;
			}
		}
		panel.setLayout(new GridLayout(rows, columns));
		container.add(panel, BorderLayout.CENTER);

		for (int j = 0; j < rows; j++) {
			for (int i = 0; i < columns; i++) {
				int ndx = j * columns + i;
				// Stops the last, partly filled row once the icons run out. tooltips needs at
				// least as many entries as icons.
				if (ndx >= icons.length)
					break;

				IconCell cell = new IconCell(icons[ndx], tooltips[ndx], ndx);
				cell.setBackground(itemBackground);
				cell.addMouseListener(this);
				panel.add(cell);
			}
		}

		// footer
		if (footerText != null) {
			// The footer has no icon, so it uses the label's text-based size rather than 32×32.
			footerCell = new IconCell(null, null, -1);
			Font f = footerCell.getFont();
			f = f.deriveFont(9f);
			footerCell.setFont(f);
			footerCell.setText(footerText);
			footerCell.addMouseListener(this);
			container.add(footerCell, BorderLayout.SOUTH);
		}

		add(container);
	}
}
