package app.toolbar.ui;

import javax.swing.Icon;

/**
 * The icon of a drop-down toolbar button: the button's icon, a gap, then a small down arrow.
 */
public class PaddedIcon extends PixelIcon {

	/** A 5 x 3 down arrow in the control text colour. */
	private static final int[][] ARROW = {
			{ 2, 2, 2, 2, 2 },
			{ 0, 2, 2, 2, 0 },
			{ 0, 0, 2, 0, 0 } };

	public PaddedIcon(Icon icon, int gap) {
		super(icon, gap);
		// ARROW can only be set once the superclass constructor has taken the icon and the gap.
		setPixels(ARROW);
	}
}
