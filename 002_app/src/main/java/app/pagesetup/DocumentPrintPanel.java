/*
 * Shared base for print panels that compose a JClass page document and do not print through the
 * native API. initPageSetup seeds default layout values into the properties and builds the
 * PageSetupPanel. createDocument asks that panel for a page-template string, loads it into a
 * JCDocument bound to the printer, and fills the header and footer frames. The remaining helpers
 * write into frames and flows of that document: fitColumns rescales a table to a frame's column
 * width, and the print helpers emit labels and multi-line text.
 */
package app.pagesetup;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPage;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCPageTemplate;
import com.klg.jclass.page.JCPrinter;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;
import com.klg.jclass.page.TextMacro;
import com.dorritix.module.AbstractPrintPanel;
import com.dorritix.utils.UVCLogger;

import java.awt.print.PageFormat;
import java.io.StringReader;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Base class for all <b>composed document</b> print panels.
 * This abstract class contains the common code for composing
 * a JClass page document with a header, a body and a footer.
 */
public abstract class DocumentPrintPanel extends AbstractPrintPanel
{
    /**
     * Stays null until initPageSetup runs. createDocument calls it without a null check, while
     * initializeIfNeeded and setupPageFormat skip their work when it is null.
     */
    protected PageSetupPanel pageSetup;
    /**
     * Set only when a template loads successfully in createDocument. If loading fails, the field
     * keeps its previous value.
     */
    protected JCDocument document;
    protected JCPrinter printer;
    /**
     * Shared with the PageSetupPanel. Every entry is keyed as the panel name followed by a suffix
     * such as ".Header" or ".MarginTop".
     */
    protected Properties properties;

    /**
     * Initializes the page setup panel.
     */
    protected void initPageSetup(String name, boolean showHeader,
                                 String header, String paperSize, boolean landscape,
                                 double top, double bottom, double left, double right)
    {
        if (properties == null)
            properties = new Properties();
        // The header default applies only when no header is stored yet, so a header the user saved
        // is kept.
        if (properties.getProperty(name + ".Header") == null)
            properties.setProperty(name + ".Header", header);
        // A missing paper size marks a panel with no stored layout. Only in that case are all
        // margins and the orientation seeded together, so stored margins are never mixed with new
        // defaults.
        if (properties.getProperty(name + ".PaperSize") == null)
        {
            properties.setProperty(name + ".PaperSize", paperSize);
            properties.setProperty(name + ".MarginTop", Double.toString(top));
            properties.setProperty(name + ".MarginBottom", Double.toString(bottom));
            properties.setProperty(name + ".MarginLeft", Double.toString(left));
            properties.setProperty(name + ".MarginRight", Double.toString(right));
            // Landscape is written only when it is true. An absent key reads as portrait in the
            // PageSetupPanel constructor.
            if (landscape)
                properties.setProperty(name + ".Landscape", "true");
        }
        // The panel must be created after the defaults are set, because its constructor fills its
        // fields from these properties.
        pageSetup = new PageSetupPanel(properties, name, showHeader);
    }


    /**
     * Builds the JCDocument with the header and footers.
     */
    protected JCDocument createDocument(Object output, boolean bodyOnly, String header,
                                        JCTextStyle headerStyle)
    {
        // The output must be a JCPrinter; any other type throws ClassCastException here.
        printer = (JCPrinter) output;

        JCPage page;
        JCFrame frame;
        String templateData = null;
        boolean headerMode = false;

        // There are three layouts. A body-only call gets a single body frame with no footer. An
        // empty header gets a zero-height header frame plus the footer. Header text gets a
        // 0.35-inch header frame.
        if (bodyOnly)
           templateData = pageSetup.buildBodyTemplate();
        else
        {
            if (header == null || header.length() == 0)
                templateData = pageSetup.buildHeaderTemplate(0.0);
            else
            {
                templateData = pageSetup.buildHeaderTemplate(0.35);
                headerMode = true;
            }
        }
        // If the template fails to load, the error is logged and null is returned, so callers must
        // check for null.
        try
        {
            this.document = new JCDocument(printer,
                    JCPageTemplate.loadTemplates(new StringReader(templateData)));
        } catch (Throwable t)
        {
            UVCLogger.logException(t, "Error loading template = " + t, false);
            return null;
        }

        // "MyPage", "header" and "footer" match the names hard-coded into the templates built by
        // PageSetupPanel.
        page = document.stringToTemplate("MyPage");
        if (headerMode)
        {
            frame = page.stringToFrame("header");
            try
            {
                // The caller's style wins. HEADING_BOLD is used only when none is given.
                if (headerStyle == null)
                    headerStyle = JCTextStyle.HEADING_BOLD;
                frame.print(headerStyle, header);
            } catch (Throwable t)
            {
            }
        }
        // The footer is filled in both header layouts, including the zero-height-header case. Any
        // failure while printing it is ignored.
        if (!bodyOnly)
        {
            //Print the page number in the footer
            frame = page.stringToFrame("footer");
            try
            {
                // The style is cloned so that setting the alignment does not change the shared
                // BOLD style.
                JCTextStyle footer = ((JCTextStyle) JCTextStyle.BOLD.clone());
                footer.setAlignment(4);
                frame.print(footer, "- ");
                // The macro places the current page number between the dashes, so page 3 prints as
                // "- 3 -".
                frame.print(footer, TextMacro.PAGE_NUMBER);
                frame.print(footer, " -");
            } catch (Throwable t)
            {
            }
        }
        return document;
    }


    /**
     * Saves the current settings.
     */
    protected void initializeIfNeeded()
    {
        // Copies the values the user edited on the panel back into the properties.
        if (pageSetup != null)
            pageSetup.saveSettings();
    }


    /**
     * Applies the current page format setup settings to the given PageFormat.
     */
    @Override
    public void setupPageFormat(PageFormat pageFormat)
    {
        // Passes false, so the imageable area is the whole paper; margins come from the template
        // frame bounds instead.
        if (pageSetup != null)
            pageSetup.applyToPageFormat(pageFormat, false);
    }


    /**
     * Scales the table's column widths to fit the frame's column width.
     */
    protected void fitColumns(JCPageTable table, JCFrame frame, JCTextStyle style) {
        // Available width is the frame column width minus the style's left and right indents,
        // minus the table's outer borders, minus one inner border for each column but the last.
        // The clone keeps these subtractions off the frame's own measure.
        JCUnit.Measure w = (JCUnit.Measure)frame.getColumnWidth().clone();
        w.subtract(style.getLeftIndent());
        w.subtract(style.getRightIndent());
        JCUnit.Measure b = new JCUnit.Measure(); // borders
        JCUnit.Measure cmw = new JCUnit.Measure(); // current column widths
        JCUnit.Measure bw = null;
        b.add(table.getLeftBorder().getDrawnWidth());
        b.add(table.getRightBorder().getDrawnWidth());
        for (int col=0; col < table.getColumnCount(); col++) {
            JCPageTable.Column c = table.getColumn(col);
            cmw.add(c.getWidth());
            if (col != table.getColumnCount() - 1) {
                JCPageTable.Column hdrc = table.getHeadersColumn(col);
                // Without a header column, the body column's border is used. Otherwise the wider
                // of the two borders, in points, is reserved.
                if (hdrc == null)
                    bw = c.getBorderStyle().getDrawnWidth();
                else {
                    double wMax =
                        Math.max(c.getBorderStyle().getDrawnWidth().getAs(JCUnit.POINTS),
                                 hdrc.getBorderStyle().getDrawnWidth().getAs(JCUnit.POINTS));
                    bw = new JCUnit.Measure(JCUnit.POINTS, wMax);
                }
                b.add(bw); // column border width
            }
        }
        // From here, w holds the width the columns may use. sf scales their combined width to fill
        // it. Example: with 400 pt available and columns of 100, 100 and 100, sf is 400/300, about
        // 1.333.
        w.subtract(b);
        // Copy of the available width
        JCUnit.Measure nw = (JCUnit.Measure)w.clone();
        // Compute scaling factor
        double sf = w.getAs(JCUnit.POINTS)/cmw.getAs(JCUnit.POINTS);
        JCUnit.Measure ncw = new JCUnit.Measure();
        JCUnit.Measure hcw = new JCUnit.Measure();
        for (int col=0; col < table.getColumnCount(); col++) {
            JCPageTable.Column c = table.getColumn(col);
            JCPageTable.Column hcaptc = table.getHeadersColumn(col);
            // Every column except the last is scaled by sf, and its new width is summed. In the
            // example, the first two columns become 133.33 each.
            if (col != table.getColumnCount() - 1) {
                c.getWidth().multiply(sf);
                ncw.add(c.getWidth());
                if (hcaptc != null) {
                    hcaptc.getWidth().multiply(sf);
                    hcw.add(hcaptc.getWidth());
                }
            }
            else {
                // The last column takes what remains minus 1 point instead of being scaled. In the
                // example that is 400 - 266.67 - 1 = 132.33, so the total cannot exceed the space
                // because of rounding.
                JCUnit.Measure nwc = (JCUnit.Measure)nw.clone();
                nwc.subtract(ncw);
                nwc.subtract(new JCUnit.Measure(JCUnit.POINTS, 1.0));
                c.setWidth(nwc);
                if (hcaptc != null) {
                    // Header columns follow the same rule with their own running sum, so the last
                    // header column fills the header row's remainder.
                    JCUnit.Measure hnwc = (JCUnit.Measure)nw.clone();
                    hnwc.subtract(hcw);
                    hnwc.subtract(new JCUnit.Measure(JCUnit.POINTS, 1.0));
                    hcaptc.setWidth(hnwc);
                }
            }
        }
    }


    /**
     * Prints one label/value line. A null value skips the whole line, label included. With
     * headersOnLeft the order is label, tab, bold value; otherwise it is tab, bold value, tab,
     * label. A new line always ends the entry.
     */
    protected void printLabelValue(JCFrame frame, String label, String value,
                                   JCTextStyle style, JCTextStyle boldStyle, boolean headersOnLeft)
    {
        if (value == null)
            return;
        
        if (headersOnLeft)
        {
            frame.print(style, label);
            frame.tab(boldStyle);
            frame.print(boldStyle, value);
        }
        else
        {
            frame.tab(boldStyle);
            frame.print(boldStyle, value);
            frame.tab(boldStyle);
            frame.print(style, label);
        }
        frame.newLine(style);
    }


    /**
     * Prints a paragraph.
     *
     * @param style the style to be used.
     * @param text  the text to be printed.
     */
    protected void printText(JCFrame frame, JCTextStyle style, String text)
    {
        printLines(frame, style, text, false);
    }


    /**
     * Prints a paragraph, one line per text line.
     *
     * @param style  the style to be used.
     * @param text   the text to be printed.
     * @param indent whether a tab follows each printed line.
     */
    protected void printLines(JCFrame frame, JCTextStyle style, String text, boolean indent)
    {
        if (text == null)
            return;

        // StringTokenizer does not return empty tokens, so blank lines are dropped: "a\n\nb"
        // prints two lines.
        StringTokenizer stringToker = new StringTokenizer(text, "\n");
        while (stringToker.hasMoreTokens())
        {
            frame.print(style, stringToker.nextToken());
            frame.newLine(style);
            // With indent, a tab follows each newline, including the last, so the next text
            // written also starts after a tab.
            if (indent)
                frame.tab(style);
        }
    }


    /**
     * Same splitting and indent rules as printLines, but it writes to a JCFlow using the flow's
     * current style.
     */
    protected void printFlowLines(JCFlow flow, String text, boolean indent)
    {
        if (text == null)
            return;

        StringTokenizer stringToker = new StringTokenizer(text, "\n");
        while (stringToker.hasMoreTokens())
        {
            flow.print(stringToker.nextToken());
            flow.newLine();
            if (indent)
                flow.tab();
        }
    }

}
