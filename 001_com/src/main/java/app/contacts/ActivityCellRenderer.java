/*
 * Renders one activity item per table cell as a panel: a header with the title, a right-aligned
 * date and a summary line carrying a type icon, plus an optional multi-line body.
 * getTableCellRendererComponent fills these children from an ActivityItem and picks colors from
 * the table's hover and selection state. paintComponent then draws an optional gradient and an
 * attachment marker from state that this call stored. After a look-and-feel change, updateUI flags
 * the renderer so the next render resets the table's row height from computeRowHeight.
 */
package app.contacts;

import com.dorritix.ui.model.RowLabel;
import com.dorritix.ui.model.RowPanel;
import com.dorritix.ui.model.RowTextArea;
import com.dorritix.data.MessageRecipientData;
import com.dorritix.editor.ui.IconLoader;
import com.dorritix.icons.BackdropIcon;
import com.dorritix.ui.EnhancedTable;
import com.dorritix.ui.SwingHelper;
import com.dorritix.utils.DateUtils;
import com.dorritix.utils.LocaleUtils;
import app.schedule.Task;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

class ActivityCellRenderer extends RowPanel implements TableCellRenderer {

    private final RowLabel titleLabel;
    private final RowLabel summaryLabel;
    private final RowLabel dateLabel;
    private final RowTextArea bodyArea;
    private final RowPanel headerPanel;
    /**
     * Set from the table's simple-grid mode while a row is hovered or selected. When true,
     * paintComponent lays a gradient over the cell and the panel is made non-opaque so the flat
     * fill is skipped.
     */
    private boolean highlighted = false;
    /**
     * Copied from the 4096 bit of attributeFlags on each render; paintComponent draws the
     * attachment icon while it is set.
     */
    private boolean hasAttachment;
    /**
     * One icon object shared by every row; only its inner icon is swapped per item type.
     */
    private final BackdropIcon typeIcon;
    private final Color dateColor = new Color(128, 128, 160);
    /**
     * Set by updateUI so the row height is recomputed on the next render that has a table.
     */
    private boolean needsRowHeight = false;
    private boolean showType = false;
    private boolean showBody = false;

    ActivityCellRenderer(boolean showType, boolean showBody) {
        super(false, false);
        this.showType = showType;
        this.showBody = showBody;
        titleLabel = new RowLabel();
        summaryLabel = new RowLabel();
        dateLabel = new RowLabel();
        bodyArea = new RowTextArea();
        headerPanel = new RowPanel(false, false);
        typeIcon = new BackdropIcon(null, 24, 16);
        setLayout(new BorderLayout(5, 1));
        headerPanel.setLayout(new BorderLayout(5, 1));
        titleLabel.setHorizontalAlignment(10);
        summaryLabel.setHorizontalAlignment(10);
        summaryLabel.setHorizontalTextPosition(10);
        setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        summaryLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 4));
        // Three rows reserve room for the body when it is shown; zero rows let the area collapse.
        bodyArea.setRows(showBody ? 3 : 0);
        bodyArea.setWrapStyleWord(true);
        add(headerPanel, "North");
        headerPanel.add(titleLabel, "Center");
        headerPanel.add(dateLabel, "East");
        headerPanel.add(summaryLabel, "South");
        add(bodyArea, "Center");
    }

    /**
     * Measures the row height by filling the children with sample text and taking the preferred
     * size, which getPreferredSize pads by 2 pixels. The body sample holds two line breaks, so it
     * spans three lines when the body is shown. The sample text stays in the children, so the
     * render path calls this before writing the current item's text.
     */
    public int computeRowHeight() {
        titleLabel.setText("Test");
        summaryLabel.setText("Test");
        bodyArea.setText(showBody ? "Test\r\r" : "");
        return getPreferredSize().height;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension preferredSize = super.getPreferredSize();
        preferredSize.height += 2;
        return preferredSize;
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // The final children are still null if this runs before the constructor has created them,
        // so the styling is skipped then.
        if (titleLabel == null) {
            return;
        }
        titleLabel.setOpaque(false);
        summaryLabel.setOpaque(false);
        dateLabel.setOpaque(false);
        needsRowHeight = true;
    }

    @Override
    public void setForeground(Color color) {
        // Only the title takes the color. The render path later copies the title's color to the
        // summary, body and date, so this is how a foreground reaches all of them.
        if (titleLabel == null) {
            return;
        }
        titleLabel.setForeground(color);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Runs once after updateUI. The table row height is set before the item's text is written,
        // because computeRowHeight leaves sample text behind.
        if (needsRowHeight && table != null) {
            table.setRowHeight(computeRowHeight());
            needsRowHeight = false;
        }
        ActivityItem activityItem = (ActivityItem) value;
        // A null item or table clears every text and returns the blank panel, keeping the colors
        // and icon of the previous row.
        if (activityItem == null || table == null) {
            titleLabel.setText("");
            summaryLabel.setText("");
            dateLabel.setText("");
            bodyArea.setText("");
            return this;
        }
        String title = activityItem.subject;
        // Example: subject Review with a sender on item type 100 becomes Review (From: sender),
        // using the localized word and the recipient's string form. Other types append the second
        // line extracted from senderName.
        if (activityItem.senderName != null && activityItem.senderName.length() > 0) {
            if (activityItem.itemType == 100) {
                title = title + " (" + LocaleUtils.getText("From") + ": " + new MessageRecipientData(0, 0, 0, activityItem.senderName).toString() + ")";
            } else {
                title = title + " (" + Task.extractSecondLine(activityItem.senderName) + ")";
            }
        }
        if (showType) {
            String statusText = activityItem.getStatusText(true);
            // getStatusText(true) returns an empty string for a default status, so nothing is
            // appended then.
            if (statusText.length() > 0) {
                title = title + " - " + statusText;
            }
        }
        titleLabel.setText(title);
        String summary = activityItem.summary;
        // A single space keeps the summary line at text height when there is no summary.
        if (summary == null || summary.length() == 0) {
            summary = " ";
        }
        summaryLabel.setText(summary);
        if (showBody) {
            // When the item is not marked dirty, the owning panel is asked to schedule a refresh
            // for it and a lone line break fills the body. A dirty item shows its bodyText, or
            // nothing when that is null.
            if (activityItem.isClean()) {
                activityItem.notifyChanged();
                bodyArea.setText("\r");
            } else {
                bodyArea.setText(activityItem.bodyText != null ? activityItem.bodyText : "");
            }
        } else {
            bodyArea.setText("");
        }
        // Types 1 and 35, and items without a sent date, show the creation date; the rest show the
        // sent date.
        Date date = (activityItem.itemType == 1 || activityItem.itemType == 35 || activityItem.sentDate == null) ? activityItem.createdDate : activityItem.sentDate;
        dateLabel.setText(DateUtils.formatRelative(date, null, null, DateUtils.getFormat(3), true, false));
        // Every font follows the table's font on each render, with the summary in bold.
        Font font = table.getFont();
        summaryLabel.setFont(font.deriveFont(Font.BOLD));
        bodyArea.setFont(font);
        dateLabel.setFont(font);
        titleLabel.setFont(font);
        hasAttachment = (activityItem.attributeFlags & 4096) > 0;
        // These casts require the table to be an EnhancedTable.
        highlighted = ((EnhancedTable) table).usesSimpleGrid();
        // Hover wins over selection. A hovered row under an active focus border uses the hover
        // color, or the selection-hover color when the row is also selected. If the look and feel
        // defines neither, it falls back to a brighter selection background.
        if (((EnhancedTable) table).isHoverRow(row) && ((EnhancedTable) table).isFocusBorderActive()) {
            setForeground(table.getSelectionForeground());
            Color color = UIManager.getColor("Table.hoverBackground");
            if (isSelected) {
                color = UIManager.getColor("Table.selectionHoverBackground");
            }
            if (color == null) {
                color = table.getSelectionBackground().brighter();
            }
            setBackground(color);
            setOpaque(!highlighted);
        } else if (isSelected) {
            // With hover shown, a selected row uses Table.selectionBackground2, or the button
            // background, with black text instead of the table's selection colors.
            if (((EnhancedTable) table).isHoverVisible()) {
                Color color = UIManager.getColor("Table.selectionBackground2");
                if(color==null){
                    color = SwingHelper.getButtonBackground();
                }
                setBackground(color);
                setForeground(Color.BLACK);
            } else {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            }
            setOpaque(!highlighted);
        } else {
            // Plain rows never get the gradient and stay non-opaque, so the table's background
            // shows through.
            highlighted = false;
            setForeground(table.getForeground());
            setBackground(table.getBackground());
            setOpaque(false);
        }
        BackdropIcon backdropIcon = typeIcon;
        if (activityItem.itemType == 1) {
            typeIcon.setInnerIcon(IconLoader.getIcon("Calendar16", true), 2);
        } else if (activityItem.itemType == 2) {
            typeIcon.setInnerIcon(IconLoader.getIcon("ToDo16", true), 2);
        } else if (activityItem.itemType == 100) {
            typeIcon.setInnerIcon(IconLoader.getIcon("Inbox16", true), 2);
        } else if (activityItem.itemType == 35) {
            typeIcon.setInnerIcon(IconLoader.getIcon("Invoice16", true), 2);
        } else {
            typeIcon.setInnerIcon(IconLoader.getIcon("Note16", true), 2);
        }
        summaryLabel.setIcon(backdropIcon);
        // The title's color was set above through setForeground. The summary always matches it,
        // while the body is dark gray except on selected rows.
        Color foreground = titleLabel.getForeground();
        summaryLabel.setForeground(foreground);
        bodyArea.setForeground(isSelected ? foreground : Color.darkGray);
        // Selected rows show the date in the title color unless the XP theme is active; otherwise
        // the fixed dateColor is used.
        if (isSelected && !SwingHelper.isXpThemeActive()) {
            dateLabel.setForeground(titleLabel.getForeground());
        } else {
            dateLabel.setForeground(dateColor);
        }
        // Lays out the header now so summaryLabel has current bounds when paintComponent reads its
        // y for the attachment icon.
        headerPanel.getLayout().layoutContainer(headerPanel);
        return this;
    }

    @Override
    public void paintComponent(Graphics graphics) {
        Graphics2D graphics2D = (Graphics2D) graphics;
        SwingHelper.applyTextAntialias(graphics, false);
        super.paintComponent(graphics);
        if (highlighted) {
            // The gradient that the helper builds from the background color and half the cell
            // height fills the whole cell.
            graphics2D.setPaint(SwingHelper.createGradientPaint(getBackground(), 0, 0, 0, getHeight() / 2));
            graphics.fillRect(0, 0, getWidth(), getHeight());
        }
        if (hasAttachment) {
            Icon icon = IconLoader.getIcon("Messenger/Attached", true);
            // The icon sits flush with the right edge, 2 pixels below the top of the summary line.
            icon.paintIcon(null, graphics, getWidth() - icon.getIconWidth(), summaryLabel.getY() + 2);
        }
    }
}
