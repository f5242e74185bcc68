package app.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.print.layout.HtmlPrinter;
import app.print.layout.TableExport;

import com.dorritix.utils.LocaleUtils;
import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCUnit;

import java.awt.print.PageFormat;
import java.io.ByteArrayOutputStream;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.BeforeClass;
import org.junit.Test;

import resources.Messages;

/**
 * A long table printed through a template print panel breaks into pages by the page setup:
 * paper, orientation and margins (PageSetupPanel), the header and footer frames
 * (TemplatePrintPanel) and the table rows (TableExport: 8 pt cells, 5 pt top margin).
 */
public class TemplatePrintPanelTest {

    @BeforeClass
    public static void installResources() {
        // as WebDev installs it: labels and date formats come through the resource registry
        LocaleUtils.messagesProvider = new Messages();
    }

    /** A print panel as a module writes one: a titled page with one table in the body flow. */
    static class TablePrintPanel extends TemplatePrintPanel {
        private final JTable table;

        TablePrintPanel(JTable table, boolean landscape) {
            this.table = table;
            setupConfig("Contacts", true, "Contact list", "Letter", landscape, 0.5, 0.5, 0.5, 0.5);
        }

        protected void initializeComponents() {
        }

        public boolean doOk(boolean saveOptions) {
            return true;
        }

        public Object prepareDocument(Object printer, PageFormat pageFormat, int format) {
            JCDocument doc = createDocument(printer, false, config.getHeader(), null, null, null, null, pageFormat, 0);
            new JCFlow(doc).print(TableExport.createTable(doc, table, true));
            return doc;
        }
    }

    private static double points(JCUnit.Measure m) {
        return m.getAs(JCUnit.POINTS);
    }

    private static JTable table(int rows) {
        DefaultTableModel model = new DefaultTableModel(new Object[] { "Name", "E-mail" }, 0);
        for (int i = 1; i <= rows; i++)
            model.addRow(new Object[] { "Contact " + i, "contact" + i + "@example.org" });
        return new JTable(model);
    }

    // Letter portrait, 0.5 in margins: body = 11 - 0.5 - 0.5 - 0.35 (header) = 9.65 in = 694.8 pt.
    // Each page repeats the 18 pt header row (10 pt text); a data row is 5 + 9.6 + 1 = 15.6 pt,
    // so 43 rows fit a page: 100 rows take 43 + 43 + 14, three pages.
    @Test
    public void longTableBreaksIntoPagesOfThePortraitBody() {
        JCDocument doc = (JCDocument) new TablePrintPanel(table(100), false).prepareDocument(new HtmlPrinter(new ByteArrayOutputStream()), new PageFormat(), 2);
        assertEquals(3, doc.getPageCount());

        JCDocument exact = (JCDocument) new TablePrintPanel(table(86), false).prepareDocument(new HtmlPrinter(new ByteArrayOutputStream()), new PageFormat(), 2);
        assertEquals(2, exact.getPageCount());
    }

    // Landscape: 11 x 8.5 in, body = 8.5 - 1.0 - 0.35 = 7.15 in = 514.8 pt: 31 rows a page, 4 pages.
    @Test
    public void landscapeSetupGivesShorterPagesAndMorePages() {
        JCDocument doc = (JCDocument) new TablePrintPanel(table(100), true).prepareDocument(new HtmlPrinter(new ByteArrayOutputStream()), new PageFormat(), 2);
        assertEquals(4, doc.getPageCount());
    }

    @Test
    public void printedDocumentHasHeaderRowsAndPageNumberFooters() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HtmlPrinter printer = new HtmlPrinter(out);
        JCDocument doc = (JCDocument) new TablePrintPanel(table(100), false).prepareDocument(printer, new PageFormat(), 2);
        doc.print();

        String html = out.toString();
        assertTrue(html.contains("Contact list"));
        assertTrue(html.contains("contact100@example.org"));
        assertTrue(html.contains("- 3 -"));
        assertEquals(3, html.split("E-mail", -1).length - 1);
    }

    // Three 300 pt columns on a 540 pt wide body (Letter, 0.5 in margins): after the outer borders
    // and the two inner column borders (1 pt each) 536 pt are left; the first columns are scaled by
    // 536/900 and the last one takes the rest less 1 pt, in the body and in the header row.
    @Test
    public void wideTableColumnsAreScaledToTheBodyWidth() {
        JTable wide = table(3);
        ((DefaultTableModel) wide.getModel()).addColumn("Notes");
        for (int c = 0; c < 3; c++)
            wide.getColumnModel().getColumn(c).setWidth(300);
        TablePrintPanel panel = new TablePrintPanel(wide, false);
        JCDocument doc = panel.createDocument(new HtmlPrinter(new ByteArrayOutputStream()), false, "Contact list", null, null, null, null, new PageFormat(), 0);
        JCPageTable pageTable = TableExport.createTable(doc, wide, true);

        panel.layoutColumns(pageTable, doc.stringToTemplate("MyPage").stringToFrame("body"), null);

        double scaled = 300 * 536.0 / 900.0;
        for (int c = 0; c < 2; c++) {
            assertEquals(scaled, points(pageTable.getColumn(c).getWidth()), 0.001);
            assertEquals(scaled, points(pageTable.getHeadersColumn(c).getWidth()), 0.001);
        }
        assertEquals(536 - 2 * scaled - 1, points(pageTable.getColumn(2).getWidth()), 0.001);
        assertEquals(536 - 2 * scaled - 1, points(pageTable.getHeadersColumn(2).getWidth()), 0.001);
    }
}
