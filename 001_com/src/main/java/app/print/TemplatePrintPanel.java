/*
 * Base panel for template-based printing with a JClass page document. setupConfig seeds the
 * properties and builds the PageSetupPanel. createDocument asks that panel for a template string,
 * loads it into a JCDocument bound to the given printer, and prints header and footer text into
 * frames of the "MyPage" template. Helpers fit table column widths to a frame and print key/value
 * rows, multi-line text or flow text. setupConfig must run before createDocument, which uses
 * config without a null check.
 */
package app.print;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPage;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCPageTable.Column;
import com.klg.jclass.page.JCPageTemplate;
import com.klg.jclass.page.JCPrinter;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;
import com.klg.jclass.page.TextMacro;
import app.pagesetup.PageSetupPanel;
import com.dorritix.module.AbstractPrintPanel;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.print.PageFormat;
import java.io.StringReader;
import java.util.Properties;

public abstract class TemplatePrintPanel extends AbstractPrintPanel {

    protected PageSetupPanel config;
    protected JCDocument document;
    protected JCPrinter printer;
    protected Properties properties;

    protected void setupConfig(
            String prefix,
            boolean defaultHeader,
            String headerName,
            String paperSize,
            boolean landscape,
            double marginTop,
            double marginBottom,
            double marginLeft,
            double marginRight) {
        if (properties == null) {
            properties = new Properties();
        }


        if (properties.getProperty(prefix + ".Header") == null) {
            properties.setProperty(prefix + ".Header", headerName);
        }
        // Margins and landscape are seeded only with a missing PaperSize, so stored settings are
        // kept as one set.
        if (properties.getProperty(prefix + ".PaperSize") == null) {
            properties.setProperty(prefix + ".PaperSize", paperSize);
            properties.setProperty(prefix + ".MarginTop", Double.toString(marginTop));
            properties.setProperty(prefix + ".MarginBottom", Double.toString(marginBottom));
            properties.setProperty(prefix + ".MarginLeft", Double.toString(marginLeft));
            properties.setProperty(prefix + ".MarginRight", Double.toString(marginRight));
            if (landscape) {
                properties.setProperty(prefix + ".Landscape", "true");
            }
        }

        config = new PageSetupPanel(properties, prefix, defaultHeader);
    }

    /**
     * Returns null when the template fails to load. The printer argument must be a JCPrinter, or
     * the cast throws ClassCastException.
     */
    protected JCDocument createDocument(Object printer, boolean showHeaderOnly, String header1Name,
            TextMacro header1, JCTextStyle style1, TextMacro header2, JCTextStyle style2, PageFormat pageFormat, int pageID) {

        this.printer = (JCPrinter) printer;


        // A header is printed only outside showHeaderOnly mode and when a macro or a non-empty
        // name is given. For example, showHeaderOnly false with a null macro and name "" gives
        // false.
        boolean header1Set = (!showHeaderOnly) && ((header1 != null) || ((header1Name != null) && (header1Name.length() > 0)));

        float border = (!header1Set) ? 0.0F : 0.35F;

        // In showHeaderOnly mode the body template is used and neither header nor footer is
        // printed.
        String template = showHeaderOnly ? config.buildBodyTemplate() : config.buildHeaderTemplate(border);

        try {

            // Catching Throwable turns any parse or construction failure into a logged null
            // result, and the document field then keeps its earlier value.
            document = new JCDocument(this.printer, JCPageTemplate.loadTemplates(new StringReader(template)));
        } catch (Throwable t) {
            UVCLogger.log(t, "Error loading template = " + t, false);
            return null;
        }

        // The loaded template must define a page "MyPage" with frames "header" and "footer".
        JCPage pg = document.stringToTemplate("MyPage");

        if (header1Set) {
            JCFrame header = pg.stringToFrame("header");
            try {
                if (style1 == null) {
                    style1 = JCTextStyle.HEADING_BOLD;
                }

                if (header1 != null) {
                    header.print(style1, header1);
                } else {
                    header.print(style1, header1Name);
                }
            } catch (Throwable t) {
                // Print errors are only logged, and the document is still returned.
                UVCLogger.log(t, null, true);
            }
        }

        if (!showHeaderOnly) {
            JCFrame header = pg.stringToFrame("footer");
            try {
                if (style2 == null) {
                    // Cloning keeps setAlignment from changing the shared BOLD constant.
                    style2 = (JCTextStyle) JCTextStyle.BOLD.clone();
                    style2.setAlignment(4);
                }

                if (header2 != null) {
                    header.print(style2, header2);
                } else {
                    // Without a footer macro the footer reads "- n -", with n from the page-number
                    // macro.
                    header.print(style2, "- ");
                    header.print(style2, TextMacro.PAGE_NUMBER);
                    header.print(style2, " -");
                }
            } catch (Throwable t) {
                UVCLogger.log(t, null, true);
            }
        }

        return document;
    }

    protected void initializeOnShow() {
        if (config != null) {
            config.saveSettings();
        }
    }

    @Override
    public void setupPageFormat(PageFormat pageFormat) {
        if (config != null) {
            config.applyToPageFormat(pageFormat, false);
        }
    }


    // Scales all columns but the last to fit the frame width; the last column takes the remaining width.
    protected void layoutColumns(JCPageTable table, JCFrame frame, JCTextStyle header1Style) {
        // Cloning keeps the subtractions from changing the frame's own width.
        JCUnit.Measure colWidth = (JCUnit.Measure) frame.getColumnWidth().clone();
        if (header1Style != null) {
            colWidth.subtract(header1Style.getLeftIndent());
            colWidth.subtract(header1Style.getRightIndent());
        }

        // myMax collects the table's outer borders plus one separator per column except the last,
        // taking the wider of the body and header border.
        JCUnit.Measure myMax = new JCUnit.Measure();
        JCUnit.Measure calculatedDesired = new JCUnit.Measure();
        myMax.add(table.getLeftBorder().getDrawnWidth());
        myMax.add(table.getRightBorder().getDrawnWidth());

        for (int c = 0; c < table.getColumnCount(); c++) {
            Column column = table.getColumn(c);
            calculatedDesired.add(column.getWidth());

            if (c != (table.getColumnCount() - 1)) {
                Column headerColumn = table.getHeadersColumn(c);
                JCUnit.Measure borderSize;
                if (headerColumn == null) {
                    borderSize = column.getBorderStyle().getDrawnWidth();
                } else {
                    double bodyBorderSize = column.getBorderStyle().getDrawnWidth().getAs(JCUnit.POINTS);
                    double headerBorderSize = headerColumn.getBorderStyle().getDrawnWidth().getAs(JCUnit.POINTS);
                    borderSize = new JCUnit.Measure(JCUnit.POINTS, Math.max(bodyBorderSize, headerBorderSize));
                }

                myMax.add(borderSize);
            }
        }
        colWidth.subtract(myMax);

        JCUnit.Measure totalAvailableWidth = (JCUnit.Measure) colWidth.clone();
        // Scale factor is available width over the sum of desired widths, the last column
        // included. Example: 500 pt available with widths 100, 200 and 300 gives 0.833, so the
        // first two become 83.3 and 166.7, totalling 250, and the last gets 500 - 250 - 1 = 249.
        double proportion = colWidth.getAs(JCUnit.POINTS) / calculatedDesired.getAs(JCUnit.POINTS);

        JCUnit.Measure totalColumnWidth = new JCUnit.Measure();
        JCUnit.Measure totalHeaderColumnWidth = new JCUnit.Measure();
        for (int c = 0; c < table.getColumnCount(); c++) {
            Column column = table.getColumn(c);
            Column headerColumn = table.getHeadersColumn(c);
            if (c != (table.getColumnCount() - 1)) {
                // multiply is applied to the Measure returned by getWidth with no setWidth call,
                // unlike the last column. Header columns get the same factor and are totalled
                // separately.
                column.getWidth().multiply(proportion);
                totalColumnWidth.add(column.getWidth());
                if (headerColumn != null) {
                    headerColumn.getWidth().multiply(proportion);
                    totalHeaderColumnWidth.add(headerColumn.getWidth());
                }
            } else {
                JCUnit.Measure left = (JCUnit.Measure) totalAvailableWidth.clone();

                left.subtract(totalColumnWidth);
                // The last column takes the remainder minus one point, computed separately for
                // body and header.
                left.subtract(new JCUnit.Measure(JCUnit.POINTS, 1));
                column.setWidth(left);

                if (headerColumn != null) {
                    left = (JCUnit.Measure) totalAvailableWidth.clone();
                    left.subtract(totalHeaderColumnWidth);
                    left.subtract(new JCUnit.Measure(JCUnit.POINTS, 1));
                    headerColumn.setWidth(left);
                }
            }
        }
    }

    protected void printKeyValue(JCFrame frame, String keyStr, String valueStr, JCTextStyle keyStyle, JCTextStyle valueStyle, boolean singleColumn) {

        // A null value skips the whole row, key included.
        if (valueStr == null) {
            return;
        }

        // Single-column order is key, tab, value. Otherwise it is tab, value, tab, key, so the
        // value comes first.
        if (singleColumn) {
            frame.print(keyStyle, keyStr);
            frame.tab(valueStyle);
            frame.print(valueStyle, valueStr);
        } else {
            frame.tab(valueStyle);
            frame.print(valueStyle, valueStr);
            frame.tab(valueStyle);
            frame.print(keyStyle, keyStr);
        }
        frame.newLine(keyStyle);
    }

    protected void printText(JCFrame frame, JCTextStyle style, String text) {
        printTextLines(frame, style, text, false);
    }

    protected void printTextLines(JCFrame frame, JCTextStyle style, String text, boolean indent) {
        if (text == null) {
            return;
        }

        // With indent, a tab follows every line, the last included, so the next output starts at a
        // tab stop.
        String[] lines = StringUtils.split(text, '\n');
        for (String line : lines) {
            frame.print(style, line);
            frame.newLine(style);
            if (indent) {
                frame.tab(style);
            }
        }
    }

    protected void printFlowText(JCFlow flow, String largeText, boolean indent) {
        if (largeText == null) {
            return;
        }

        // Same splitting as printTextLines, but it prints in the flow's current style instead of a
        // given one.
        String[] lines = StringUtils.split(largeText, '\n');
        for (String line : lines) {
            flow.print(line);
            flow.newLine();
            if (indent) {
                flow.tab();
            }
        }
    }
}
