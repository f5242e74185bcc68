package app.toolbar.drag;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JToolBar;

/**
 * Lays bars end to end along the region's axis and wraps to a new line when one runs past the
 * length. Every bar still reports row 0.
 */
class ToolbarRowLayout extends ToolbarRegion {

	// placements 3 and 5 realign each bar after it is placed
	private boolean reversed = false;

	public ToolbarRowLayout(int placement) {
		super(placement);
		// Placements 3 and 5 pass every placed bar's bounds through alignBounds.
		reversed = (placement == 5) || (placement == 3);
	}

	public ToolbarRowLayout(int placement, int gap) {
		super(placement, gap);
		reversed = (placement == 5) || (placement == 3);
	}

	/**
	 * Work out the index of the toolbar containing a point.
	 * 
	 * @param p
	 *            the point to check
	 * @return the index of the bar or MAX_VALUE if not within a toolbar
	 */
	@Override
	public int indexAt(Point p) {
		JToolBar[] bars = getBars();
		for (int i = 0; i < bars.length; i++) {
			if (bars[i].getBounds().contains(p))
				return i;
		}
		return Integer.MAX_VALUE;
	}

	@Override
	public int indexOf(JToolBar bar) {
		return Arrays.asList(getBars()).indexOf(bar);
	}

	@Override
	public int getRowAt(Point p) {
		return 0;
	}

	@Override
	public int rowOf(JToolBar bar) {
		List bars = Arrays.asList(getBars());
		if (bars.contains(bar))
			return 0;

		return -1;
	}

	@Override
	public void layoutBars() {
		int gap = getGap();
		int axis = getAxis();
		// The length along the axis is the width on the X axis and the height otherwise.
		int length = (axis == BoxLayout.X_AXIS ? width : height);
		JToolBar[] bars = getBars();

		// get the max extent of the toolbar bars in the chain
		int extent = maxBarExtent();

		// current positions
		int location = 0;
		// offset - extent is the cross position of the current line. With extent 24 and gap 2, the
		// first line sits at 0 and a wrap moves offset to 50, putting the next line at 26.
		int offset = extent;

		// iterate the bars
		for (int i = 0; i < bars.length; i++) {
			JToolBar old = bars[i];
			int oldExtent = getBarExtent(old);

			// add on a gap if not the first
			if (location != 0)
				location += gap;

			// place the bar
			placeBar(old, location, offset - extent, Math.min(oldExtent,
					length), extent);

			// add to length
			location += oldExtent;

			// if off the end then wrap to the next row
			if ((location > length) && (i > 0)) {
				offset += (extent + gap);
				placeBar(old, 0, offset - extent, Math.min(oldExtent, length),
						extent);
				location = oldExtent;
			}
		}

		// set the extent
		setExtent(offset);
	}

	/**
	 * Largest cross-axis preferred size among the bars; 0 when there are none.
	 */
	private int maxBarExtent() {
		int max = 0;
		JToolBar[] bars = super.getBars();
		for (int i = 0; i < bars.length; i++) {
			Dimension pref = bars[i].getPreferredSize();
			if (getAxis() == BoxLayout.X_AXIS)
				max = Math.max(max, pref.height);
			else
				max = Math.max(max, pref.width);
		}
		return max;
	}

	/**
	 * offset runs along the axis and extent across it; length and across are the bar's size in
	 * those two directions.
	 */
	private void placeBar(JToolBar bar, int offset, int extent, int length,
			int across) {
		if (getAxis() == BoxLayout.X_AXIS) {
			bar.setBounds(x + offset, y + extent, length, across);
			if (reversed) {
				Rectangle bounds = bar.getBounds();
				alignBounds(bounds, y);
				bar.setBounds(bounds);
			}
		} else {
			bar.setBounds(x + extent, y + offset, across, length);
			if (reversed) {
				Rectangle bounds = bar.getBounds();
				alignBounds(bounds, x);
				bar.setBounds(bounds);
			}
		}
	}
}
