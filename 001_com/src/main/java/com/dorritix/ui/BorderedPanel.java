package com.dorritix.ui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class BorderedPanel extends OpaquePanel
{
	/**
	 * light gray line border
	 */
	public static final Border LINE_BORDER = BorderFactory
			.createLineBorder(new Color(0xcc, 0xcc, 0xcc));

	/**
	 * 
	 * Constructor
	 * 
	 * @param ok
	 *            with border (true) or not (false)
	 * @param padding
	 *            padding (internal margin)
	 */
	public BorderedPanel(boolean ok, int padding)
	{
		// Tooltip background, with an optional light gray line border.
		super(true);
		setBackground(SwingHelper.getTooltipColor());

		if (ok)
		{
			// paint border
			setBorder((padding == 0 ? LINE_BORDER : BorderFactory.createCompoundBorder(LINE_BORDER,
					BorderFactory.createEmptyBorder(padding, padding, padding, padding))));
		}
	}
}
