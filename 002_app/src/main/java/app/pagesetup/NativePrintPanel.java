package app.pagesetup;

import com.dorritix.module.AbstractPrintPanel;

import java.awt.print.PageFormat;
import java.util.Properties;

/**
 * Base class for all <b>native</b> print panels.
 * This abstract class contains the common page setup code
 * for panels that print through the native print API.
 */
public abstract class NativePrintPanel extends AbstractPrintPanel
{
    protected PageSetupPanel pageSetup;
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
        // Seeds defaults in the same way as DocumentPrintPanel.initPageSetup: only missing keys
        // are filled, and header must not be null then.
        if (properties.getProperty(name + ".Header") == null)
            properties.setProperty(name + ".Header", header);
        if (properties.getProperty(name + ".PaperSize") == null)
        {
            properties.setProperty(name + ".PaperSize", paperSize);
            properties.setProperty(name + ".MarginTop", Double.toString(top));
            properties.setProperty(name + ".MarginBottom", Double.toString(bottom));
            properties.setProperty(name + ".MarginLeft", Double.toString(left));
            properties.setProperty(name + ".MarginRight", Double.toString(right));
            if (landscape)
                properties.setProperty(name + ".Landscape", "true");
        }
        pageSetup = new PageSetupPanel(properties, name, showHeader);
    }


    /**
     * Saves the current settings.
     */
    protected void initializeIfNeeded()
    {
        if (pageSetup != null)
            pageSetup.saveSettings();
    }


    /**
     * Applies the current page format setup settings to the given PageFormat.
     */
    @Override
    public void setupPageFormat(PageFormat pageFormat)
    {
        // true makes the margins limit the paper's imageable area. DocumentPrintPanel passes false
        // and lets its template frames apply the margins.
        if (pageSetup != null)
            pageSetup.applyToPageFormat(pageFormat, true);
    }


    /**
     * Returns true if the current print panel uses native print capabilities
     * of the underlying java.awt.print API rather than a composition API.
     */
    @Override
    public boolean isUsingNativePrint()
    {
        // Always true for every subclass unless overridden.
        return true;
    }


    /**
     * Indicates if the given print format is a supported output format.
     *
     * @param format a print format.
     * @return true if the given print format is a supported output format.
     */
    @Override
    public boolean isOutputFormatSupported(int format)
    {
        // Accepts every format code up to 1, negatives included.
        return format <= 1;
    }

}
