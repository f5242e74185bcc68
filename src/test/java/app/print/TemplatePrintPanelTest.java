package app.print;

import static org.junit.Assert.assertEquals;

import app.print.layout.HtmlGraphics;
import app.print.layout.HtmlPrinter;
import app.print.layout.TableExport;

import com.dorritix.utils.LocaleUtils;
import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCUnit;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import resources.Messages;

/**
 * A table printed through a template print panel is fitted to the page setup's body width
 * (TemplatePrintPanel.layoutColumns). The pages of a long table are tested through the address
 * book's print panel (contacts.ContactsPrintTest).
 */
public class TemplatePrintPanelTest {

    @Rule
    public final TemporaryFolder dir = new TemporaryFolder();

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
            // Letter is 612 pt wide; with 0.5 in (36 pt) margins on both sides the body is 612 -
            // 72 = 540 pt.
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
        // The HTML printer writes to memory, so no real printer is needed.
        JCDocument doc = panel.createDocument(new HtmlPrinter(new ByteArrayOutputStream()), false, "Contact list", null, null, null, null, new PageFormat(), 0);
        JCPageTable pageTable = TableExport.createTable(doc, wide, true);

        // The columns are fitted to the body frame of the document's page template.
        panel.layoutColumns(pageTable, doc.stringToTemplate("MyPage").stringToFrame("body"), null);

        // 300 * 536 / 900 = 178.667 pt.
        double scaled = 300 * 536.0 / 900.0;
        for (int c = 0; c < 2; c++) {
            assertEquals(scaled, points(pageTable.getColumn(c).getWidth()), 0.001);
            assertEquals(scaled, points(pageTable.getHeadersColumn(c).getWidth()), 0.001);
        }
        // The last column takes the rest less 1 pt: 536 - 357.333 - 1 = 177.667 pt.
        assertEquals(536 - 2 * scaled - 1, points(pageTable.getColumn(2).getWidth()), 0.001);
        assertEquals(536 - 2 * scaled - 1, points(pageTable.getHeadersColumn(2).getWidth()), 0.001);
    }

    // A page exported as HTML writes each of its images to a file of its own, however quickly they
    // follow one another.
    @Test
    public void everyImageOfAnHtmlPageGetsItsOwnFile() throws Exception {
        File images = dir.newFolder("images");
        ByteArrayOutputStream html = new ByteArrayOutputStream();
        HtmlGraphics g = new HtmlGraphics(html, images.getPath());
        // Twenty images drawn back to back, each 10 pt lower than the last.
        for (int i = 0; i < 20; i++)
            g.drawImage(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), 0, 10 * i, null);

        // One file for each image drawn.
        assertEquals(20, images.list().length);
        // No image tag may point at a file name that was never set.
        assertEquals(-1, html.toString().indexOf("src=\"null\""));
    }
}
