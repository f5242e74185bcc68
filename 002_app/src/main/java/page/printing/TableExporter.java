package page.printing;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;
import com.dorritix.ui.CheckImages;
import com.dorritix.ui.label.IconText;
import com.dorritix.ui.table.BoldValue;
import com.dorritix.ui.table.ValueWrapper;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Image;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Helper class for converting JTables to JCPageTables.
 */
public class TableExporter
{
  /**
   * Each pair maps a Swing alignment constant to the JCTextStyle alignment number used for it.
   */
  protected static int[][] alignmentMap = {{SwingConstants.CENTER, 4},
                 {SwingConstants.LEFT,2},
                 {SwingConstants.RIGHT,3},
                  // add these in case renderer is a button
                 {SwingConstants.LEADING,1},
                 {SwingConstants.TRAILING,1}};

	/**
	** Helper method to convert JTable alignment to JCTextStyle
	** alignments.
	*/
	protected static int alignmentFor(int jtable)
	{
		// Constants not in the map fall back to 2, the value that LEFT maps to; if a constant
		// appeared twice, the last match would win.
		int align = 2;
		for(int i =0;i<alignmentMap.length;i++)
		{
			if(alignmentMap[i][0] == jtable)
				align = alignmentMap[i][1];
		}
		return align;
	}

	/**
	 * Variables to cache the results of the table cell renderer styling.
	 * The cached style is reused while font and alignment stay the same.
	**/
	private static Font lastFont = null;
	/**
	 * Shared by every table and call, so the style handed out depends on the cell styled just
	 * before it.
	 */
	private static JCTextStyle defaultStyle = JCTextStyle.stringToStyle("default text");
	private static JCTextStyle cachedStyle = defaultStyle;

	/**
	 * Creates a JCPageTable representation of a JTable.
	 * @param doc A JCDocument page set object to contain the table.
	 * @param table A JTable.
	 * @param fill A flag indicating if the method should fill the page table
	 * cells with the table content.
	 */
	public static JCPageTable createTable(JCDocument doc, JTable table, boolean fill)
	{
		return createTable(doc, table.getModel(), table, fill);
	}

	/**
	 * Creates a new JCPageTable.
	 * Width is taken from column widths in the JTable.
	 */
	protected static JCPageTable createTable(JCDocument doc,
										   TableModel model, JTable table,
										   boolean fill)
	{
		javax.swing.table.TableColumnModel columnModel = table.getColumnModel();

		Vector cws = new Vector();
		for (Enumeration e = columnModel.getColumns(); e.hasMoreElements(); )
		{
			int width = ((TableColumn)e.nextElement()).getWidth();
			// A column's pixel width is used unchanged as its width in points.
			cws.add(new JCUnit.Measure(JCUnit.POINTS, width));
		}

		JCPageTable pt = new JCPageTable(doc, cws);
		// 4 is the value alignmentMap gives for CENTER.
		pt.setAlignment(4);

		if (fill)
			fillTable(pt, model, table);

		return pt;
	}

	// findLabel
	// Handles the case of a nested custom renderer with a JLabel in it, like
	// in the case of an icon or a check box at the start of the cell.
	// Returns null if no JLabel is found, otherwise returns the first JLabel 
  // found.
	protected static JLabel findLabel(Component comp)
	{
		JLabel label = null;
		// A JLabel component is returned itself; containers are searched depth first in child
		// order.
		if ( comp instanceof JLabel )
			label = (JLabel)comp;
		else if ( comp instanceof Container)
		{
			Component[] children = ((Container)comp).getComponents();
			if (children == null)
				return null;
			for(int i=0;i<children.length;i++)
			{
				if(  ( label = findLabel(children[i])) != null)
					return label;
			}
		}

		return label;

	}


		/** Fill the page table with the data from a Swing table. */
	public static void fillTable(JCPageTable pt, JTable table)
	{
		fillTable(pt, table.getModel(), table);
	}

	/** Fill the page table with the data from a table model. */
	public static void fillTable(JCPageTable pt, TableModel model)
	{
		fillTable(pt, model, new JTable(model));
	}

    /**
	 * Fill the page table with a header row and the data from a table.
     */
	protected static void fillTable(JCPageTable pt, TableModel model, JTable table)
	{
		DateFormat df = LocaleUtils.getSafeDateTimeFormat();

		JCTextStyle textStyle = JCTextStyle.stringToStyle("default text");
		Image unchecked = CheckImages.createCheckImage(false);
		Image checked   = CheckImages.createCheckImage(true);

		TableColumnModel cm = table.getColumnModel();
		JCPageTable head = pt.getHeaders();
		// The header table is created when missing, and only its row 0 is filled.
		if ( head == null )
			head = pt.createHeaders(); // just add a row of headers
		try {
			int columncount = 0;
			for (Enumeration e = cm.getColumns(); e.hasMoreElements(); columncount++)
			{
				// write the header
				TableColumn column = (TableColumn) e.nextElement();
				JCFrame f = head.getCellFrame(0, columncount); // only one row!!
				Object value = column.getHeaderValue();
				// Row -1 is passed to the header renderer.
				printLines(f, styleFor(column.getHeaderRenderer(),
									   table,
									   value, -1, columncount),
						   (value != null) ? value.toString() : "");
			}

			// write the data, in model order, but table column order
			for (int row = 0; row < model.getRowCount(); row++)
			{
				// Cells follow view column order, while each value is read from the model column
				// that the view column maps to.
				columncount = 0;
				for (Enumeration e = cm.getColumns(); e.hasMoreElements(); columncount++)
				{
					TableColumn tc = (TableColumn) e.nextElement();
					JCFrame f = pt.getCellFrame(row, columncount);
					Object v = model.getValueAt(row, table.convertColumnIndexToModel(columncount));

					TableCellRenderer cr = tc.getCellRenderer();
					JCTextStyle style = null;
					// Without a column renderer, the table's default renderer for the value's
					// class is used; a null value gets no renderer, and so the default style.
					if ( cr == null )
					{
						if ( v != null )
							cr = table.getDefaultRenderer(v.getClass());
					}
					style = styleFor(cr, table, v, row, columncount);

					String text = "";
					if (v != null)
					{
						if (v instanceof ValueWrapper)
							v = ((ValueWrapper)v).getValue();
						if (v instanceof BoldValue)
						{
							// The style may be the shared immutable cached style, so it is cloned
							// before it is made bold.
							style = (JCTextStyle)style.clone();
							style.setFont(style.getFont().deriveFont(Font.BOLD));
							text = v.toString();
						}

						else if (v instanceof IconText)
						{
							Icon icon = ((IconText)v).getDisabledIcon();
							if (icon != null)
								f.embedIcon(JCTextStyle.NORMAL, icon);
							text = ((IconText)v).getPlainText();
						}
						else if (v instanceof Boolean)
						{
							// The check image is centered in a cloned style, and the text stays
							// empty, so only the image appears.
							JCTextStyle aStyle = (JCTextStyle)style.clone();
							aStyle.setAlignment(4);
							if (((Boolean)v).booleanValue())
								f.embedImage(aStyle, checked);
							else
								f.embedImage(aStyle, unchecked);
						}
						else if ( v instanceof Date )
							text = df.format((Date)v);
						else
							text = v.toString();
					}
					printLines(f, style, text);
				}
			}
		}
		catch (Throwable thr)
		{
			// Any failure is logged and filling stops, leaving the remaining cells as they are.
			UVCLogger.logException(thr, null, true);
		}
	}
	
	/**
	** Utility method.  This determines the JCTextStyle based on the cell renderer.
	** If there is no renderer, returns the default style.  If the renderer's
	** component (or the JLabel inside it) has a different font or alignment
	** than the cached style, a new cached style is made for it.
	** Otherwise the cached style is returned.
	**
	*/
	protected static JCTextStyle styleFor(TableCellRenderer cr,
											 JTable table, Object v,
											 int row, int column)
	{
		if ( cr == null )
			return defaultStyle;
			
		// The renderer is asked as unselected and without focus, so selection does not affect the
		// style.
		Component c = cr.getTableCellRendererComponent(table,
														  v, false,
														  false, 
														  row, column);
		int alignment;
		// if there's a component and it's a JLabel or it contains a JLabel
		if (c != null)
		{
			JLabel label = findLabel(c);
			// get the alignment and label (whether it's a label or not)
			alignment = cachedStyle.getAlignment();
			if ( label != null )
			{
				alignment = alignmentFor(label.getHorizontalAlignment());
				c = label;
			}
			// if the label is the same use the current one
			if ( (c.getFont() != lastFont) || 
					(cachedStyle.getAlignment() != alignment) )
			{	// make a new const style for the label font
				lastFont = c.getFont();
				cachedStyle = (JCTextStyle)defaultStyle.clone();
				// The font is scaled to 90 percent, for example 12 pt becomes 10.8 pt.
				cachedStyle.setFont(c.getFont().deriveFont((float)(c.getFont().getSize() * 0.9)));
				cachedStyle.setAlignment(alignment);
				// Made immutable because one object is shared by many cells; callers clone it
				// before changing it.
				cachedStyle.makeImmutable();
			}
			return cachedStyle;

		}

		return cachedStyle;

	}

	private static void printLines(JCFrame f, JCTextStyle s, String text)
	{
		if ( text == null )
			return;
		// Empty lines are dropped, and every remaining line is followed by a newLine; empty text
		// prints nothing.
		StringTokenizer st = new StringTokenizer(text, "\n");
		while (st.hasMoreTokens())
		{
			f.print(s, st.nextToken());
			f.newLine(s);
		}
	}
}
