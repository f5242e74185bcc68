/*
 * Renders each follow-up row as a bold label on a two-tone gradient background, with a status tag
 * on its trailing edge. For an item in state 1, the due date is compared with the start of the
 * current day. A due date on that day shows a localized "Today" tag framed in white or dark gray,
 * and an earlier one shows a red "Late" tag. Every call to getListCellRendererComponent resets
 * borders, colors and text, so the shared renderer carries nothing over from the previous row.
 * setBounds caps the width to the panel's scroll pane, and paintComponent draws the gradient inset
 * by one pixel.
 */
package app.followup;

import com.dorritix.columns.model.CheckListCellRenderer;
import com.dorritix.columns.model.SelectableItem;
import com.dorritix.columns.model.CellLabel;
import com.dorritix.ui.SwingHelper;
import com.dorritix.utils.DateUtils;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

class FollowUpCellRenderer extends CheckListCellRenderer
{
	private final Border emptyBorder = BorderFactory.createEmptyBorder(4, 4, 4, 4);

	private final Color normalBackground = new Color(192, 192, 192);
	/**
	 * Background for a selected row that also has focus; one step darker than the plain
	 * background.
	 */
	private final Color focusedBackground = normalBackground.darker();
	private final Color selectedBackground = new Color(176, 176, 176);
	private final Color lateColor = new Color(255, 64, 64);
	private final CellLabel statusLabel = new CellLabel();
	/**
	 * Each status frame is outer empty padding and then a one-pixel line: red for late, white on a
	 * selected row, dark gray otherwise.
	 */
	private final Border lateBorder = new CompoundBorder(BorderFactory.createEmptyBorder(1, 4, 1, 6),
					new LineBorder(lateColor, 1));
	private final Border todayBorder =
		new CompoundBorder(BorderFactory.createEmptyBorder(1, 4, 1, 6),
					new LineBorder(Color.white, 1));
	private final Border todayDarkBorder =
		new CompoundBorder(BorderFactory.createEmptyBorder(1, 4, 1, 6),
					new LineBorder(Color.darkGray, 1));

	final FollowUpPanel panel;

	FollowUpCellRenderer(FollowUpPanel panel)
	{
		super(false, false);
		this.panel = panel;
		// Added with a BorderLayout constraint so the status tag takes the trailing edge of the
		// row.
		add(statusLabel, BorderLayout.LINE_END);
		setForceOpaque(true);
		setOpaque(true);
		setCheckIcon(true);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index,
                                                 boolean sel, boolean focus)
	{
		super.getListCellRendererComponent(list, value, index, sel, focus);

		SelectableItem item = null;
		if (value instanceof SelectableItem)
			item = (SelectableItem) value;

		setBorder(emptyBorder);
		String status = "";
		Border border = null;

		// Only items in state 1 get a tag; the value must wrap a FollowUpItem or the cast throws
		// ClassCastException.
		if (item != null && ((FollowUpItem) item.getValue()).getState() == 1)
		{
			Calendar today = Calendar.getInstance();
			// Midnight of the current day, built from year, month and day so the time fields are
			// zero. The same-day check runs first, so yesterday 23:59 is late and today 00:01 is
			// "Today"; a later date gets no tag.
			Calendar todayStart = new GregorianCalendar(today.get(Calendar.YEAR),
					today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

			if (DateUtils.isSameDay(((FollowUpItem) item.getValue()).getDueDate(),
					todayStart.getTime()))
			{
				status = " " + LocaleUtils.getGlobalLocaleString("Today") + " ";
				border = sel ? todayBorder : todayDarkBorder;
			}
			else if (((FollowUpItem) item.getValue()).getDueDate().before(todayStart.getTime()))
			{
				status = " " + LocaleUtils.getLocaleString("Resources/Task/LocaleInfo", "Late") + " ";
				border = lateBorder;
			}
		}

		// A late tag keeps red text; other text follows selection so it contrasts with the
		// selected or plain background.
		if (border == lateBorder)
			statusLabel.setForeground(lateColor);
		else
			statusLabel.setForeground(sel ? Color.white : Color.darkGray);
		statusLabel.setText(status);
		// An empty status removes the border, so rows with no tag show no empty frame.
		statusLabel.setBorder(status.length() == 0 ? null : border);

		label.setForeground(sel ? Color.white : Color.black);
		label.setBorder(null);

		// The shared label keeps its font between rows, so the bold font is derived once and later
		// calls skip it.
		if (label.getFont() != null && !label.getFont().isBold())
			label.setFont(label.getFont().deriveFont(Font.BOLD));

		statusLabel.setFont(label.getFont());

		if (sel)
			setBackground(focus ? focusedBackground : selectedBackground);
	    else
			setBackground(normalBackground);
	    return this;
	}

	public void setBounds(int x, int y, int w, int h)
	{
		// Width is capped at two pixels less than the scroll pane's width; for example, a list 500
		// wide in a pane 300 wide gives cells 298 wide.
		super.setBounds(x, y, Math.min(w, panel.scrollPane.getWidth() - 2), h);
	}

	public void paintComponent(Graphics g)
	{
		// Shifting by one and painting a size two smaller leaves a one-pixel margin on all sides;
		// the antialiasing hint is restored so later painting on this Graphics is unaffected.
		g.translate(1, 1);
		Graphics2D g2d = (Graphics2D) g;
		Object old = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
	    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		paintBackground(g2d, getWidth() - 2, getHeight() - 2, getBackground(),
				SwingHelper.scaleBrightness(getBackground(), 1.2f));
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, old);
		g.translate(-1, -1);
	}

	void paintBackground(Graphics2D g2d, int w, int h, Color topColor, Color bottomColor)
	{
		// The upper fill runs over the full height from topColor to 10% brighter; the lower fill
		// starts at halfHeight, going from 95% to 90% of bottomColor's brightness. For example, h
		// = 30 gives halfHeight 16.
		int halfHeight = 1 + h / 2;
		GradientPaint gp1 = new GradientPaint(0, 0,
			topColor, 0, h, SwingHelper.scaleBrightness(topColor, 1.1f), true);
		GradientPaint gp2 = new GradientPaint(0, halfHeight,
			SwingHelper.scaleBrightness(bottomColor, 0.95f), 0, h,
			SwingHelper.scaleBrightness(bottomColor, 0.9f), true);

		g2d.setPaint(gp1);
		g2d.fillRect(0, 0, w - 1, h);

		// A rounded rectangle with 16-pixel corner arcs, minus a large ellipse placed relative to
		// the cell size; the second gradient fills only the part of the rectangle outside that
		// ellipse.
		RoundRectangle2D rect = new RoundRectangle2D.Double(1, 1, w - 2, h - 2, 16, 16);
		Area first = new Area(rect);
		Area second = new Area(new Ellipse2D.Double(w * -0.2063492063,
			h * 0.3928571429, w * 1.4285714286, h * 1.9285714286));
		first.subtract(second);

		g2d.setPaint(gp2);
		g2d.fill(first);
	}
}
