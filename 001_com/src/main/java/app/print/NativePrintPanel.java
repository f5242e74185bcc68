/*
 * Base panel for printing through the native route. setupConfig seeds a shared Properties object
 * with default header, paper size, margins and orientation under a key prefix, then wraps it in a
 * PageSetupPanel. setupPageFormat and initializeOnShow then hand work to that panel. Until
 * setupConfig has run, config is null and both methods do nothing.
 */
package app.print;

import app.pagesetup.PageSetupPanel;
import com.dorritix.module.AbstractPrintPanel;

import java.awt.print.PageFormat;
import java.util.Properties;

public abstract class NativePrintPanel extends AbstractPrintPanel {

    protected PageSetupPanel config;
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
        // Margins and landscape are written only when PaperSize is missing, so stored page
        // settings stay together and defaults never overwrite them.
        if (properties.getProperty(prefix + ".PaperSize") == null) {
            properties.setProperty(prefix + ".PaperSize", paperSize);
            properties.setProperty(prefix + ".MarginTop", Double.toString(marginTop));
            properties.setProperty(prefix + ".MarginBottom", Double.toString(marginBottom));
            properties.setProperty(prefix + ".MarginLeft", Double.toString(marginLeft));
            properties.setProperty(prefix + ".MarginRight", Double.toString(marginRight));
            // When landscape is false no Landscape key is written at all.
            if (landscape) {
                properties.setProperty(prefix + ".Landscape", "true");
            }
        }

        config = new PageSetupPanel(properties, prefix, defaultHeader);
    }


    protected void initializeOnShow() {
        if (config != null) {
            config.saveSettings();
        }
    }

    @Override
    public void setupPageFormat(PageFormat pageFormat) {
        if (config != null) {
            // The true flag is what sets this apart from TemplatePrintPanel, which passes false.
            config.applyToPageFormat(pageFormat, true);
        }
    }


    @Override
    public boolean isUsingNativePrint() {
        return true;
    }


    @Override
    public boolean isOutputFormatSupported(int outputFormat) {
        // Accepts every format code of 1 or below, negatives included.
        return outputFormat <= 1;
    }
}
