package com.dorritix.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Banner at the top of a dialog: an optional bold title, a line of text and an optional icon on the
 * trailing side, on a white background. With setFullWidth(true) it spans the dialog edge to edge
 * with a separator line under it.
 */
public class HeaderPanel extends JPanel
{
	public HeaderPanel(String title, String text, Icon icon)
	{
		super(new BorderLayout(10, 0));
		setBackground(Color.white);
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// One column with as many rows as there are lines, spaced 4 px apart.
		JPanel textPanel = new JPanel(new GridLayout(0, 1, 0, 4));
		// Transparent, so the panel's white background shows through.
		textPanel.setOpaque(false);
		// A null title or text adds no label. When both are null the centre stays empty.
		if (title != null)
		{
			JLabel titleLabel = new JLabel(title);
			titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
			textPanel.add(titleLabel);
		}
		if (text != null)
			textPanel.add(new JLabel(text));
		add(textPanel, BorderLayout.CENTER);

		if (icon != null)
			add(new JLabel(icon), BorderLayout.LINE_END);
	}

	public void setFullWidth(boolean fullWidth)
	{
		// The 10 px padding is the same in both branches, so turning full width off restores the
		// plain border exactly.
		if (fullWidth)
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.gray),
					BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		else
			setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	}
}
