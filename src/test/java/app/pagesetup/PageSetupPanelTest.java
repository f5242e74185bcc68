package app.pagesetup;

import static org.junit.Assert.assertEquals;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.Properties;

import org.junit.Test;

/**
 * Page setup (the panel a print panel keeps its paper, orientation and margins in, as stored
 * settings) applied to the page format of native printing: the paper chosen by its stored name,
 * margins in inches bound the printable area, with the panel's limits on margins.
 */
public class PageSetupPanelTest {

    /**
     * Margins are in inches. Each call also checks that the stored landscape flag sets the
     * orientation.
     */
    private static Paper apply(String paperSize, boolean landscape, double top, double bottom, double left, double right) {
        Properties settings = new Properties();
        settings.setProperty("Print.PaperSize", paperSize);
        settings.setProperty("Print.Landscape", Boolean.toString(landscape));
        settings.setProperty("Print.MarginTop", Double.toString(top));
        settings.setProperty("Print.MarginBottom", Double.toString(bottom));
        settings.setProperty("Print.MarginLeft", Double.toString(left));
        settings.setProperty("Print.MarginRight", Double.toString(right));
        PageFormat format = new PageFormat();
        new PageSetupPanel(settings, "Print", true).applyToPageFormat(format, true);
        assertEquals(landscape ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT, format.getOrientation());
        return format.getPaper();
    }

    // A4 is 595.3 x 841.9 pt; 1 in top, 0.5 in sides; a portrait page keeps at least 0.25 in at the bottom.
    @Test
    public void storedPaperAndMarginsBoundThePrintableArea() {
        Paper a4 = apply("A4", false, 1, 0, 0.5, 0.5);
        assertEquals(595.3, a4.getWidth(), 0.001);
        assertEquals(841.9, a4.getHeight(), 0.001);
        // The 0.5 in side margin is 36 pt; the 1 in top margin is 72 pt.
        assertEquals(36, a4.getImageableX(), 0.001);
        assertEquals(72, a4.getImageableY(), 0.001);
        assertEquals(595.3 - 72, a4.getImageableWidth(), 0.001);
        // The bottom margin of 0 is raised to 0.25 in = 18 pt.
        assertEquals(841.9 - 72 - 18, a4.getImageableHeight(), 0.001);
    }

    // Landscape keeps at least 0.25 in left and right instead (the bottom may be 0).
    @Test
    public void landscapeKeepsSideMargins() {
        Paper letter = apply("Letter", true, 0.5, 0, 0, 0.1);
        // Left 0 and right 0.1 in are both raised to 0.25 in = 18 pt, so the width is 612 − 36.
        assertEquals(18, letter.getImageableX(), 0.001);
        assertEquals(612 - 36, letter.getImageableWidth(), 0.001);
        // The paper stays 612 × 792 upright. The height loses only the 0.5 in top margin, 36 pt,
        // because the bottom may stay 0.
        assertEquals(792 - 36, letter.getImageableHeight(), 0.001);
    }

    // Without margins a landscape page may use the whole paper, which stays upright.
    @Test
    public void landscapeWithoutMarginsUsesTheWholePaper() {
        Properties settings = new Properties();
        settings.setProperty("Print.Landscape", "true");
        PageFormat format = new PageFormat();
        // No paper size is stored here, and the result is Letter, 612 × 792 pt.
        new PageSetupPanel(settings, "Print", true).applyToPageFormat(format, false);
        assertEquals(612, format.getPaper().getImageableWidth(), 0.001);
        assertEquals(792, format.getPaper().getImageableHeight(), 0.001);
    }

    // Margins that leave no paper between them fall back to 0.5 in on both sides.
    @Test
    public void marginsWiderThanThePaperFallBackToHalfAnInch() {
        // Legal is 8.5 × 14 in. Sides of 5 + 4 in and top plus bottom of 8 + 7 in both exceed it,
        // so each pair falls back to 36 pt.
        Paper legal = apply("Legal", false, 8, 7, 5, 4);
        assertEquals(36, legal.getImageableX(), 0.001);
        assertEquals(612 - 72, legal.getImageableWidth(), 0.001);
        assertEquals(36, legal.getImageableY(), 0.001);
        assertEquals(1008 - 72, legal.getImageableHeight(), 0.001);
    }
}
