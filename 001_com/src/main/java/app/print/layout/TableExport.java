/*
 * Converts a Swing table into a page table for printed documents. createTable takes one width in
 * points per column, sets a fixed table alignment, a top margin and gray borders, and calls
 * fillTable when asked. fillTable writes one header row from the column header values and then one
 * row per model row not skipped, turning each value into text, an embedded icon or a checkbox
 * image. Each cell's text style comes from resolveStyle, which finds a JLabel in the rendered
 * component and keeps a static cached style that is rebuilt only when font or alignment changes,
 * so all callers share that cache.
 */
package app.print.layout;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCDrawStyle;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;
import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.EnhancedTable;
import com.dorritix.table.model.ChildTreeNode;
import com.dorritix.table.model.CustomCellValue;
import com.dorritix.columns.model.ListItem;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Image;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class TableExport {

	// maps Swing horizontal alignments to JClass alignments
	protected static int[][] ALIGNMENT_MAP = new int[][] { 
		{SwingConstants.CENTER, 4}, 
		{SwingConstants.LEFT, 2}, 
		{SwingConstants.RIGHT, 3},
		{SwingConstants.LEADING, 1},
		{SwingConstants.TRAILING, 1},
		};
	/**
	 * Returns the mapped value for a Swing alignment, or 2 when no entry matches; the loop does
	 * not stop at a match, but each Swing constant appears once, so at most one entry applies.
	 */
	protected static int mapAlignment(final int cellAlignment) {
		int jcAlignment = 2; // default alignment
		for (int i=0, len=ALIGNMENT_MAP.length; i<len; i++)
			if (ALIGNMENT_MAP[i][0] == cellAlignment)
				jcAlignment = ALIGNMENT_MAP[i][1];
		return jcAlignment;
	}
	
	
	/**
	 * Uses the table's own model together with its column model.
	 */
	public static JCPageTable createTable(final JCDocument document, final JTable table, final boolean fillData) {
		return createTable(document, table.getModel(), table, fillData);
	}
	
	/**
	 * Creates a JCPageTable out of a given swing table
	 */
	protected static JCPageTable createTable(final JCDocument document, final TableModel tableModel, 
		final JTable table, final boolean fillData) 
	{
		final TableColumnModel columnModel = table.getColumnModel();
		int w;
		TableColumn column;
		
		// create target table
		final Vector widthsVector = new Vector();
		// One width per column in view order, each column's current pixel width taken as points,
		// so a 120-pixel column becomes 120 points.
		for (Enumeration e = columnModel.getColumns(); e.hasMoreElements();) {
			column = (TableColumn) e.nextElement();
			w = column.getWidth();
			widthsVector.add( new JCUnit.Measure(JCUnit.POINTS, w) );
		}
	
		final JCPageTable pageTable = new JCPageTable(document, widthsVector);
		pageTable.setAlignment(4);
		pageTable.setDefaultTopMargin(new JCUnit.Measure(JCUnit.POINTS, 5));
	
		// The shared line style is cloned so that setting its color leaves the library constant
		// unchanged.
		JCDrawStyle borderStyle = (JCDrawStyle) JCDrawStyle.LINE.clone();
		borderStyle.setForegroundColor(Color.gray);
		pageTable.setAllBorders(borderStyle);
		
		// With fillData false the table has widths, alignment and borders but no cells written.
		if (fillData)
			fillTable(pageTable, tableModel, table);
		return pageTable;
	}


	/**
	 * Prefers the first component found of that type found when recursively searching
	 * the received component's elements.
	 * @return first encountered label found when iterating the component's hierarchy of child elements.
	 */
	protected static JLabel findLabel(final Component comp) {
		// Depth-first search: returns comp itself if it is a label, otherwise the first label
		// found among its children in order, or null.
		JLabel l = null;
		if (comp instanceof JLabel)
			l = (JLabel) comp;
		else if (comp instanceof Container) {
			final Component[] subComps = ((Container) comp).getComponents(); 
			if (subComps == null) {
				return null;
			}
			for (Component subComp : subComps) {
				l = findLabel(subComp);
				if (l != null)
					break;
			}
		}
		return l;
	}
		
	public static void fillTable(final JCPageTable dstTable, final JTable srcTable) {
		fillTable(dstTable, srcTable.getModel(), srcTable);
	}
	public static void fillTable(final JCPageTable dstTable, final TableModel tblModel) {
		// Builds a temporary JTable on the model to supply columns and default renderers.
		fillTable(dstTable, tblModel, new JTable(tblModel));
	}
	/**
	 * Writes the received table model to the specified JCPageTable.
	 * In case renderer information is available from srcTable the JCTextStyle used
	 * to render will be emulated to export.
	 * @param srcTable source JTable supplying the columns and the rendering infos
	 */
	protected static void fillTable(final JCPageTable dstTable, final TableModel tblModel, final JTable srcTable) {
		// One date format for the whole table; Date values are formatted with it instead of their
		// toString.
		final DateFormat df = LocaleUtils.getDateFormat();
		JCTextStyle.stringToStyle("default text");
		// Both checkbox images are created once and reused for every Boolean cell.
		final Image openCheckboxIcon = SwingHelper.createCheckboxIcon(false);
		final Image closedCheckboxIcon = SwingHelper.createCheckboxIcon(true);
		// srcTable must not be null.
		final TableColumnModel columnModel = srcTable.getColumnModel();
		TableColumn column;
		JCTextStyle renderJCStyle;
		JCFrame cellFrame;
		
		// migrate titles
		JCPageTable titleTable = dstTable.getHeaders();
		// Existing headers are reused; otherwise headers are created.
		if (titleTable == null)
			titleTable = dstTable.createHeaders();
		
		try {
			int c=0;
			for (Enumeration e = columnModel.getColumns(); e.hasMoreElements();) {
				column = (TableColumn) e.nextElement();
				// Header text goes into row 0 of the header table, with c following the view order
				// of the columns.
				cellFrame = titleTable.getCellFrame(0, c);
				
				Object columnName = column.getHeaderValue();
				// Header style comes from the header renderer only, so a column without one gets
				// the default style; -1 is passed as the row.
				renderJCStyle = resolveStyle(column.getHeaderRenderer(), srcTable, columnName, -1, c);
				printLines(cellFrame, renderJCStyle, (columnName != null) ? columnName.toString() : "");
				
				c++;
			}
			
			// create data rows
			int dr=0;
			for (int r=0; r<tblModel.getRowCount(); r++) {
				// Skipped rows are not written; the destination row index dr counts written rows only.
				if (srcTable instanceof EnhancedTable && ((EnhancedTable)srcTable).isRowSkipped(r))
					continue;
				TableCellRenderer tcr;
				Object value;
				c=0;
				for (Enumeration e = columnModel.getColumns(); e.hasMoreElements(); c++) {
					column = (TableColumn) e.nextElement();
					cellFrame = dstTable.getCellFrame(dr, c);
					// c is a view index, so it is converted to the model column before reading,
					// which keeps moved columns reading their own data.
					value = tblModel.getValueAt(r, srcTable.convertColumnIndexToModel(c));
					// A column renderer wins; otherwise the table's default renderer for the
					// value's class is used, and a null value without a column renderer gets the
					// default style.
					tcr = column.getCellRenderer();
					if (tcr == null && value != null)
						tcr = srcTable.getDefaultRenderer(value.getClass());
					
					// The style is resolved from the value as given, before any ChildTreeNode
					// unwrapping below.
					renderJCStyle = resolveStyle(tcr, srcTable, value, r, c);
					
					String migLabel = "";
					if (value != null) {
						if (value instanceof ChildTreeNode)
							value = ((ChildTreeNode) value).getValue();
						
						if (value instanceof CustomCellValue) {
							// The style is cloned before setting bold, so the shared cached style
							// stays unchanged.
							renderJCStyle = (JCTextStyle) renderJCStyle.clone();
							renderJCStyle.setFont(renderJCStyle.getFont().deriveFont(Font.BOLD));
							migLabel = value.toString();							
						} else if (value instanceof ListItem) {
							// The secondary icon, if any, is embedded before the display text.
							Icon listIcon = ((ListItem) value).getSecondaryIcon();
							if (listIcon != null)
								cellFrame.embedIcon(JCTextStyle.NORMAL, listIcon);
							migLabel = ((ListItem) value).getDisplayText();
						} else if (value instanceof Boolean) {
							// Boolean cells get only an image, with a cloned style so the fixed
							// alignment does not touch the cache; migLabel stays empty.
							final JCTextStyle ts = (JCTextStyle) renderJCStyle.clone();
							ts.setAlignment(4); // checkbox images use a fixed alignment
							if (((Boolean) value).booleanValue())
								cellFrame.embedImage(ts, closedCheckboxIcon);
							else
								cellFrame.embedImage(ts, openCheckboxIcon);
						} else if (value instanceof Date) {
							migLabel = df.format((Date) value);
						} else {
							migLabel = value.toString();
						}
					}
					
					printLines(cellFrame, renderJCStyle, migLabel);
				}
				dr++;
			} 
		} catch (Throwable t) {
			// Any failure stops filling at that cell and is passed to the logger; what was written
			// so far remains in the table.
			UVCLogger.logException(t, null, true);
		}
	}	
	
	/**
	 * Returns the default style when there is no renderer. Otherwise renders the cell and takes
	 * font and alignment from the first JLabel found, or the component's own font and the cached
	 * alignment if there is none; the cached style is rebuilt as an immutable 8-point style only
	 * when the font object, compared by identity, or the alignment differs, so cells that match
	 * share one style object.
	 */
	protected static JCTextStyle resolveStyle(TableCellRenderer tcr, JTable srcTable, Object value, int r, int c) {
		if (tcr == null)
			return DEFAULT_STYLE;
		// Selected and focused are passed as false, so the style follows the plain appearance of
		// the cell.
		Component cellRenderer = tcr.getTableCellRendererComponent(srcTable, value, false, false, r, c);
		if (cellRenderer != null) {
			JLabel l = findLabel(cellRenderer);
			int alignment = cachedStyle.getAlignment();
			if (l != null) {
				alignment = mapAlignment(l.getHorizontalAlignment());
				cellRenderer = l;
			}
			if (cellRenderer.getFont() != cachedFont || cachedStyle.getAlignment() != alignment) {
				cachedFont = cellRenderer.getFont();

				cachedStyle = (JCTextStyle) DEFAULT_STYLE.clone();
				cachedStyle.setFont(cellRenderer.getFont());
				cachedStyle.setPointSize(8);
				cachedStyle.setAlignment(alignment);
				cachedStyle.makeImmutable();
			}
		}
		return cachedStyle;
	}
	/**
	 * Font of the renderer component that cachedStyle was last built from.
	 */
	private static Font cachedFont = null;
	private static final JCTextStyle DEFAULT_STYLE = JCTextStyle.stringToStyle("default text");
	private static JCTextStyle cachedStyle = DEFAULT_STYLE; 
	
	/**
	 * Null text writes nothing; otherwise each piece split on '\n' is printed and followed by a
	 * new line, so "a\nb" gives two lines.
	 */
	private static void printLines(JCFrame frame, JCTextStyle style, String text) {
		if (text == null)
			return;
		String[] lines = StringUtils.split(text, '\n');
		for (String line : lines) {
			frame.print(style, line);
			frame.newLine(style);
		}
	}

	
}
