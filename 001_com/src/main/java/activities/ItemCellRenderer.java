/*
 * Renders one activity item per table row as a stacked panel: a header holds the title, a relative
 * date on the right and a bold subtitle with a type icon, and an optional wrapped body sits below.
 * getTableCellRendererComponent refills the same labels for every cell and picks hover, selection
 * or plain colours from the EnhancedTable. It then lays out the header so paintComponent can place
 * the attachment icon beside the subtitle. A look-and-feel change through updateUI marks the row
 * height stale, and the next render measures sample text with computeRowHeight and resets the
 * table's row height.
 */
package activities;

import app.schedule.Task;

import com.dorritix.columns.model.FilteredLabel;
import com.dorritix.columns.model.FittedPanel;
import com.dorritix.columns.model.WrappingTextArea;
import com.dorritix.editor.ui.IconLoader;
import com.dorritix.icons.BackdropIcon;
import com.dorritix.ui.EnhancedTable;
import com.dorritix.ui.SwingHelper;
import com.dorritix.utils.DateUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * A cell renderer for jobs, showing title, subtitle, date and optionally
 * comments
 */
class ItemCellRenderer extends FittedPanel implements TableCellRenderer {
	private final FilteredLabel titleLabel;
	private final FilteredLabel subtitleLabel;
	private final FilteredLabel dateLabel;
	private final WrappingTextArea bodyArea;
	private final FittedPanel headerPanel;
	/**
	 * True when the table uses a simple grid and the row is hovered or selected; paintComponent
	 * then draws a gradient over the cell and the panel is left non-opaque.
	 */
	private boolean shaded = false;
	private boolean showAttachment;
	private final BackdropIcon typeIcon;
	private final Color dateColor = new Color(128, 128, 160);
	/**
	 * Set by updateUI and cleared once the table's row height has been reset on the next render.
	 */
	private boolean rowHeightPending = false;
	private boolean showDetails = false;
	private boolean multiLine = false;

	ItemCellRenderer(boolean showDetails, boolean multiLine) {
		super(false, false);
		this.showDetails = showDetails;
		this.multiLine = multiLine;
		titleLabel = new FilteredLabel();
		subtitleLabel = new FilteredLabel();
		dateLabel = new FilteredLabel();
		bodyArea = new WrappingTextArea();
		headerPanel = new FittedPanel(false, false);
		typeIcon = new BackdropIcon(null, 24, 16);

		setLayout(new BorderLayout(5, 1));
		headerPanel.setLayout(new BorderLayout(5, 1));
		titleLabel.setHorizontalAlignment(SwingConstants.LEADING);
		subtitleLabel.setHorizontalAlignment(SwingConstants.LEADING);
		subtitleLabel.setHorizontalTextPosition(SwingConstants.LEADING);
		setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		subtitleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 4));
		// Multi-line mode reserves three text rows for the body; otherwise the body reserves none.
		bodyArea.setRows(multiLine ? 3 : 0);
		bodyArea.setWrapStyleWord(true);

		add(headerPanel, BorderLayout.NORTH);
		headerPanel.add(titleLabel, BorderLayout.CENTER);
		headerPanel.add(dateLabel, BorderLayout.EAST);
		headerPanel.add(subtitleLabel, BorderLayout.SOUTH);
		add(bodyArea, BorderLayout.CENTER);
	}

	/**
	 * Measures placeholder text instead of real data so every row gets one height; in multi-line
	 * mode the two carriage returns give the body three lines, and the result includes the two
	 * extra pixels added by getPreferredSize.
	 */
	public int computeRowHeight() {
		titleLabel.setText("Test");
		subtitleLabel.setText("Test");
		bodyArea.setText(multiLine ? "Test\r\r" : "");
		return getPreferredSize().height;
	}

	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		d.height += 2;
		return d;
	}

	public void updateUI() {
		super.updateUI();
		// this is called from within the CellRenderer Constructor, so
		// the custom instance variables need checking for null
		if (titleLabel == null)
			return;

		titleLabel.setOpaque(false);
		subtitleLabel.setOpaque(false);
		dateLabel.setOpaque(false);

		rowHeightPending = true;
	}

	/**
	 * Only the title label takes the colour; the subtitle, and when selected the body and date,
	 * copy it from the title later in rendering.
	 */
	public void setForeground(Color c) {
		if (titleLabel == null)
			return;
		titleLabel.setForeground(c);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// Resized here rather than in updateUI because only the rendering call has the table at
		// hand.
		if (rowHeightPending && table != null) {
			table.setRowHeight(computeRowHeight());
			rowHeightPending = false;
		}

		ActivityItem item = (ActivityItem) value;
		if (item == null || table == null) {
			titleLabel.setText("");
			subtitleLabel.setText("");
			dateLabel.setText("");
			bodyArea.setText("");
		} else {
			// The title is the owner name, then the text Task.extractSecondLine gives for the
			// contact names in parentheses, then " - " and the status text when details are on,
			// e.g. owner X with status S reads "X (contact) - S".
			String title = item.ownerName;
			if (item.contactNames != null && item.contactNames.length() > 0)
				title += " (" + Task.extractSecondLine(item.contactNames) + ")";
			if (showDetails) {
				String s = item.statusText(true);
				if (s.length() > 0)
					title += " - " + s;
			}
			titleLabel.setText(title);
			String subtitle = item.title;
			// An empty subtitle becomes a single space so the label keeps its text height next to
			// its icon.
			if (subtitle == null || subtitle.length() == 0)
				subtitle = " ";
			if (item.externalKey != null && item.externalKey.length() > 0)
				subtitle += " (" + item.externalKey + ")";

			subtitleLabel.setText(subtitle);
			if (!multiLine)
				bodyArea.setText("");
			else if (item.needsDetails()) {
				// load details on demand
				item.save();
				bodyArea.setText("\r");
			} else
				bodyArea.setText(item.bodyText != null ? item.bodyText : "");

			// Items of type 1 or 35, or with no due date, show the start date; all others show the
			// due date.
			Date dateToUse = item.type == 1 || item.type == 35 || item.dueDate == null
					? item.startDate : item.dueDate;
			dateLabel.setText(DateUtils.formatRelative(dateToUse, null, null, DateUtils.getFormat(3), true,
					false));
			Font font = table.getFont();
			subtitleLabel.setFont(font.deriveFont(java.awt.Font.BOLD));
			bodyArea.setFont(font);
			dateLabel.setFont(font);
			titleLabel.setFont(font);
			// Bit 0x1000 of the item flags switches on the attachment icon drawn in
			// paintComponent.
			showAttachment = (item.flags & 0x1000) > 0;

			// The cast requires the renderer to be used on an EnhancedTable.
			shaded = ((EnhancedTable) table).usesSimpleGrid();
			// Hovered rows with an active focus border take the look-and-feel hover colour, its
			// selected variant when selected, or a brightened selection background when that key
			// is not defined.
			if (((EnhancedTable) table).isHoverRow(row) && ((EnhancedTable) table).isFocusBorderActive()) {
				setForeground(table.getSelectionForeground());
				Color c = UIManager.getColor("Table.hoverBackground");
				if (isSelected)
					c = UIManager.getColor("Table.selectionHoverBackground");
				if (c == null)
					c = table.getSelectionBackground().brighter();
				setBackground(c);
				setOpaque(!shaded);
			} else if (isSelected) {
				if (((EnhancedTable) table).isHoverVisible()) {
					Color c = UIManager.getColor("Table.selectionBackground2");
					if (c == null)
						c = SwingHelper.getButtonBackground();
					setBackground(c);
					setForeground(Color.BLACK);
				} else {
					setForeground(table.getSelectionForeground());
					setBackground(table.getSelectionBackground());
				}
				setOpaque(!shaded);
			} else {
				// Unselected rows are never shaded and stay transparent so the table's own
				// background shows.
				shaded = false;
				setForeground(table.getForeground());
				setBackground(table.getBackground());
				setOpaque(false);
			}

			// One BackdropIcon is reused for every cell; only its inner icon changes by item type,
			// and unmatched types get the note icon.
			BackdropIcon backdrop = typeIcon;
			if (item.type == 1)
				typeIcon.setInnerIcon(IconLoader.getIcon("Calendar16", true), 2);
			else if (item.type == 2)
				typeIcon.setInnerIcon(IconLoader.getIcon("ToDo16", true), 2);
			else if (item.type == 100)
				typeIcon.setInnerIcon(IconLoader.getIcon("Inbox16", true), 2);
			else if (item.type == 35)
				typeIcon.setInnerIcon(IconLoader.getIcon("Invoice16", true), 2);
			else
				typeIcon.setInnerIcon(IconLoader.getIcon("Note16", true), 2);
			subtitleLabel.setIcon(backdrop);

			Color c;
			c = titleLabel.getForeground();
			subtitleLabel.setForeground(c);
			bodyArea.setForeground(isSelected ? c : Color.darkGray);
			if (isSelected && !SwingHelper.isXpThemeActive())
				dateLabel.setForeground(titleLabel.getForeground());
			else {
				dateLabel.setForeground(dateColor);
			}
			// layout the header
			headerPanel.getLayout().layoutContainer(headerPanel);
		}

		return this;
	}

	public void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		SwingHelper.applyTextAntialias(g, false);
		super.paintComponent(g);
		// The gradient is filled over the whole cell after the normal painting, running from the
		// background colour down across the top half.
		if (shaded) {
			Paint pc = SwingHelper.createGradientPaint(getBackground(), 0, 0, 0, getHeight() / 2);
			g2.setPaint(pc);
			g2.fillRect(0, 0, getWidth(), getHeight());
		}
		// Drawn at the right edge, two pixels below the subtitle's top, which relies on the header
		// having been laid out during rendering.
		if (showAttachment) {
			// paint the attachment icon
			Icon i = IconLoader.getIcon("Messenger/Attached", true);
			i.paintIcon(null, g, getWidth() - i.getIconWidth(), subtitleLabel.getY() + 2);
		}
	}
}
